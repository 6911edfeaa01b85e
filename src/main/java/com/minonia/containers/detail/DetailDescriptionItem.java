package com.minonia.containers.detail;

import com.minonia.containers.ContentPermission;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DetailFormatter;
import com.minonia.containers.visitors.DetailDescriptionVisitor;

import java.io.Serializable;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * The details of one item for a detail screen: the item itself, its name, title and dates. Each
 * kind hands itself to the matching visit overload of a DetailDescriptionVisitor.
 */
@Getter
@Setter
public abstract class DetailDescriptionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private DescriptionItem descriptionItem;
    private String name;
    private String title;
    private Date lastModified;
    private ContentPermission contentPermission;

    /** The title when one is set, else the name. */
    public String getTitle() {
        return title != null && title.length() > 0 ? title : name;
    }

    /** The date a detail screen shows for the item: its last modification. */
    public Date getDate() {
        return lastModified;
    }

    /** Whether the item has metadata beyond name, date and size. */
    public boolean hasExtraDetail() {
        return false;
    }

    public abstract void accept(DetailFormatter formatter, DetailDescriptionVisitor visitor);

    static boolean isSet(String value) {
        return value != null && value.length() > 0;
    }
}

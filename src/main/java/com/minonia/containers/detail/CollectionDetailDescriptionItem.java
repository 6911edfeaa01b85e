/*
 * Describes a collection for a detail screen. It replaces the base title with the collection name
 * and the base date with the creation date, and it routes itself to the collection overload of the
 * visitor.
 */
package com.minonia.containers.detail;

import com.minonia.containers.DetailFormatter;
import com.minonia.containers.visitors.DetailDescriptionVisitor;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/** Details of a collection (album, timeline group): its name, subtitle, date and size. */
@Getter
@Setter
public class CollectionDetailDescriptionItem extends DetailDescriptionItem {

    private static final long serialVersionUID = 1L;

    private String collectionName;
    private String subtitle;
    private int numberOfElements;
    private Date creationDate;

    @Override
    public String getTitle() {
        // Ignores the base title and name entirely, so a null collectionName gives a null title.
        return collectionName;
    }

    @Override
    public Date getDate() {
        return creationDate;
    }

    public int getFileCount() {
        return numberOfElements;
    }

    @Override
    public void accept(DetailFormatter formatter, DetailDescriptionVisitor visitor) {
        visitor.visit(formatter, this);
    }
}

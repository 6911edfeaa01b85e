/*
 * A movie item that adds a thumbnail bitmap held only in memory. Its file type is MOVIE, its shown
 * title is the plain title, and acceptVisitor passes the item itself to the visitor's visit
 * method.
 */
package com.minonia.containers;

import android.graphics.Bitmap;

import com.minonia.containers.visitors.DescriptionVisitor;

public class MovieDescriptionItem extends MediaDescriptionItem {

    public static final String TYPE = "MOVIE";
    private static final long serialVersionUID = 6146287452950387102L;
    /**
     * Transient, so the bitmap is not serialized.
     */
    private transient Bitmap thumbNailBitmap;

    @Override
    public String getDisplayedTitle() {
        return getTitle();
    }

    @Override
    public String getFileType() {
        return TYPE;
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitorItem, ContainersViewHolder viewHolder) {
        visitorItem.visit(this, viewHolder);
    }

    public void setThumbNailBitmap(Bitmap thumbNailBitmap) {
        this.thumbNailBitmap = thumbNailBitmap;
    }

    /**
     * This is null until it is set, and null again on any deserialized copy because the field is
     * transient.
     */
    public Bitmap getThumbNailBitmap() {
        return thumbNailBitmap;
    }
}

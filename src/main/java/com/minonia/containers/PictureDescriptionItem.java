/*
 * Describes a single picture. Beyond the base media data it holds a resolution string, sort info
 * and an in-memory thumbnail bitmap. It shows its raw title, reports the "PICTURE" file type, and
 * builds its size-and-resolution text through a DetailFormatter supplied by the caller.
 */
package com.minonia.containers;

import android.graphics.Bitmap;

import com.minonia.containers.visitors.DescriptionVisitor;

public class PictureDescriptionItem extends MediaDescriptionItem {

    public static final String TYPE = "PICTURE";
    private static final long serialVersionUID = -3909462340379309609L;
    private String mResolution;
    private SortInfo mSortInfo;
    /**
     * Transient, so the bitmap is not serialized; after deserialization it is null until
     * setThumbNailBitmap is called again.
     */
    private transient Bitmap thumbNailBitmap;

    public String getResolution() {
        return mResolution;
    }

    public void setResolution(String resolution) {
        this.mResolution = resolution;
    }

    public String getFormattedSizeAndResolution(DetailFormatter detailFormatter) {
        // Reads size, width and height from the inherited getters rather than from mResolution, so
        // the stored resolution string plays no part in this text.
        return detailFormatter.formatSizeAndResolution(getSize(), getWidth(), getHeight());
    }

    @Override
    public void setSortInfo(SortInfo sortInfo) {
        this.mSortInfo = sortInfo;
    }

    @Override
    public SortInfo getSortInfo() {
        return mSortInfo;
    }

    @Override
    public String getDisplayedTitle() {
        return getTitle();
    }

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

    public Bitmap getThumbNailBitmap(){
        return thumbNailBitmap;
    }

}

package com.minonia.containers;

/**
 * Base for pictures and movies: items with a width and a height in pixels (0 when unknown).
 */
public abstract class MediaDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 4633190574125867301L;
    private int mWidth;
    private int mHeight;

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public String getFormattedSizeAndResolution(DetailFormatter detailFormatter) {
        return detailFormatter.formatSizeAndResolution(getSize(), getWidth(), getHeight());
    }
}

package com.minonia.containers;

/**
 * Base for pictures and movies: items with a width and a height in pixels (0 when unknown).
 */
public abstract class MediaDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 4633190574125867301L;
    private int mWidth;
    private int mHeight;
    /** Rotation in degrees, as text (MediaStore's orientation; "0" when unknown). */
    private String mOrientation;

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

    public String getOrientation() {
        return mOrientation;
    }

    public void setOrientation(String orientation) {
        this.mOrientation = orientation;
    }
}

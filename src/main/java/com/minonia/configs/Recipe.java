package com.minonia.configs;

import java.io.Serializable;

/**
 * Holder class for a content recipe: name, mime type and optional dimensions.
 */
public class Recipe implements Serializable {

    private static final long serialVersionUID = -2428921544148981092L;

    private final String mName;

    private final String mMimeType;
    /** width. */
    private Integer mWidth;
    /** height. */
    private Integer mHeight;

    /**
     * Constructor.
     *
     * @param name     the recipe name
     * @param mimeType the recipe mime type
     */
    public Recipe(final String name, final String mimeType) {
        // Name and mime type are fixed after construction. Width and height stay null until set,
        // and Config.findRecipe skips recipes that lack either.
        this.mName = name;
        this.mMimeType = mimeType;
    }

    /**
     * Returns the name of the recipe.
     *
     * @return the recipe name.
     */
    public String getName() {
        return this.mName;
    }

    /**
     * Returns the mime type of the recipe.
     *
     * @return the mime type.
     */
    public String getMimeType() {
        return this.mMimeType;
    }

    /**
     * The description of the object.
     *
     * @return concatenated string representation of the object
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("name = ").append(this.mName).append(",");
        sb.append("mimeType = ").append(this.mMimeType).append(",");
        // Width and height are printed only when set. Every part, the last included, ends with a
        // comma.
        if (this.mWidth != null) {
            sb.append("width = ").append(this.mWidth).append(",");
        }
        if (this.mHeight != null) {
            sb.append("height = ").append(this.mHeight).append(",");
        }
        return sb.toString();
    }

    /**
     * sets the width.
     *
     * @param width the width.
     */
    public void setWidth(final Integer width) {
        // Passing null clears the width, and the recipe then no longer matches a dimensional
        // lookup.
        this.mWidth = width;
    }

    /**
     * returns the width.
     *
     * @return the width.
     */
    public Integer getWidth() {
        return mWidth;
    }

    /**
     * sets the height.
     *
     * @param height the height.
     */
    public void setHeight(final Integer height) {
        this.mHeight = height;
    }

    /**
     * returns the height.
     *
     * @return the height.
     */
    public Integer getHeight() {
        return mHeight;
    }


}

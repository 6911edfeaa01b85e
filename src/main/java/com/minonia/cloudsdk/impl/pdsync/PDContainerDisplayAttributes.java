package com.minonia.cloudsdk.impl.pdsync;

import android.graphics.Bitmap;

import com.minonia.cloudsdk.api.pdsync.IPDContainerDisplayAttributes;

/**
 * PD Container display attributes Implementation.
 */
public class PDContainerDisplayAttributes implements IPDContainerDisplayAttributes {

    /**
     * There are no setters here, so these keep their defaults, null and 0, unless set by code
     * outside this class.
     */
    private String displayName;
    private Bitmap image;
    private int color;


    /**
     * Gets the display name.
     * 
     * @return the display name
     */
    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Gets the image.
     * 
     * @return the image
     */
    @Override
    public Bitmap getImage() {
        return this.image;
    }

    /**
     * Gets the color.
     * 
     * @return the color
     */
    @Override
    public int getColor() {
        return this.color;
    }
}

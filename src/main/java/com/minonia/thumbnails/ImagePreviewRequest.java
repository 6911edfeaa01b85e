/*
 * Describes one preview job and carries its result: a source path or a ready bitmap, the sample
 * and target sizes, rotation and fitting flags, plus a cancelled flag set from another thread.
 * ImagePreviewLoader fills in sampleWidth, sampleHeight and bitmap while it works. It also relies
 * on equals and hashCode to keep equal requests from running at once.
 */
package com.minonia.thumbnails;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class ImagePreviewRequest {
    final String path;
    /**
     * Defaults to -1, but the only constructor always overwrites it.
     */
    private int fvIndex = -1;
    /**
     * Serves as input or output: an incoming bitmap skips decoding, and the loader replaces it
     * with the final image and clears it after the listener calls.
     */
    Bitmap bitmap;
    /**
     * Zero means use the target size; the loader overwrites both sample fields with the fitted
     * size.
     */
    int sampleWidth;
    int sampleHeight;
    final boolean keepAspect;
    final boolean forceExact;
    final int rotation;
    final int targetWidth;
    final int targetHeight;
    
    /**
     * volatile because enqueue's pruning writes it on one thread while the worker thread reads it.
     */
    volatile boolean cancelled;
    
    public ImagePreviewRequest(final int fvIndex, final String path, 
            final Bitmap bitmap, final int sampleWidth, final int sampleHeight, 
            final int targetWidth, final int targetHeight,  final int rotation,
            final boolean forceExact, final boolean keepAspect) {
        this.fvIndex = fvIndex;
        this.bitmap = bitmap;
        this.path = path;
        this.sampleWidth = sampleWidth;
        this.sampleHeight = sampleHeight;
        this.keepAspect = keepAspect;
        this.forceExact = forceExact;
        this.rotation = rotation;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    /**
     * @return the path
     */
    public final String getPath() {
        return path;
    }

    /**
     * @return the fvIndex
     */
    public final int getFvIndex() {
        return fvIndex;
    }

    /**
     * @return the bitmap
     */
    public final Bitmap getBitmap() {
        return bitmap;
    }

    
    /**
     * @return the keepAspect
     */
    public final boolean getKeepAspect() {
        return keepAspect;
    }

    /**
     * @return the forceExact
     */
    public final boolean getForceExact() {
        return forceExact;
    }

    
    /**
     * Leaves out bitmap, rotation and cancelled, so requests that differ only in rotation count as
     * equal. TextUtils.equals treats two null paths as equal, and an object of any other type
     * compares unequal.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean equal = false;
        if (obj instanceof ImagePreviewRequest) {
            ImagePreviewRequest other = (ImagePreviewRequest) obj;
            equal =  ( (fvIndex == other.fvIndex)
                && TextUtils.equals(path, other.path)
                && (sampleWidth == other.sampleWidth)
                && (sampleHeight == other.sampleHeight)
                && (keepAspect == other.keepAspect)
                && (forceExact == other.forceExact)
                && (targetHeight == other.targetHeight)
                && (targetWidth == other.targetWidth)
            );
            
        } else {
            equal = super.equals(obj);
        }
        return equal;
    }
    
    /**
     * Joins the fields used by equals into one string, for example
     * 3&&100&&75&&false&&true&&100&&200&&/a.jpg, so equal requests hash alike; a null or empty
     * path adds nothing.
     */
    @Override
    public int hashCode() {
        StringBuilder builder = new StringBuilder();
        builder.append(fvIndex + "&&");
        builder.append(sampleWidth + "&&");
        builder.append(sampleHeight + "&&");
        builder.append(forceExact + "&&");
        builder.append(keepAspect + "&&");
        builder.append(targetHeight + "&&");
        builder.append(targetWidth + "&&");
        if (!TextUtils.isEmpty(path)) {
            builder.append(path);
        }
        return builder.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "[" + path + "], {sw, sh}: {" + sampleWidth + ", " + sampleHeight + "}, fVIndex:" + fvIndex;
    }
}

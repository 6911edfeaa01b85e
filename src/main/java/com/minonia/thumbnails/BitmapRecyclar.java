package com.minonia.thumbnails;

import android.graphics.Bitmap;

/** Keeps bitmaps that are no longer shown so that later decodes can reuse their memory. */
interface BitmapRecyclar {
    /** A kept bitmap to decode into, or null when none is kept. */
    Bitmap pollRecycled();

    /** Keeps the bitmap for reuse (when mutable and of the thumbnail width). */
    void addRecycled(Bitmap bitmap);

    /** The width of the bitmaps that are kept. */
    int getBitmapWidth();

    default void recycle(Bitmap bitmap) {
        addRecycled(bitmap);
    }
}

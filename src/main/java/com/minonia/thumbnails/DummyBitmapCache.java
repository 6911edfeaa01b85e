package com.minonia.thumbnails;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The cache of the stand-alone mode: it keeps nothing, so every thumbnail is loaded again, and put
 * only wraps the bitmap in a drawable for the listener.
 */
class DummyBitmapCache implements BitmapCache, BitmapRecyclar {

    @Override
    public final boolean contains(String key) {
        return false;
    }

    @Override
    public final void clear(boolean entryFiles, boolean removeBitmaps) {
    }

    @Override
    public final BitmapDrawable getDrawable(String key) {
        return null;
    }

    @Override
    public final BitmapDrawable getOrLoad(String key, boolean reusable, float desiredSizeBytes) {
        return null;
    }

    @Override
    public final BitmapDrawable put(String key, Bitmap bitmap, long lastModifiedDate, boolean reusable) {
        return bitmap == null ? null : new RecyclingBitmapDrawable(null, null, bitmap, this);
    }

    @Override
    public final void preload(String key) {
    }

    @Override
    public final void putBitmap(int key, Bitmap bitmap) {
    }

    @Override
    public final Bitmap getBitmap(int key) {
        return null;
    }

    @Override
    public final void requestClear() {
    }

    @Override
    public final Bitmap pollRecycled() {
        return null;
    }

    @Override
    public final void addRecycled(Bitmap bitmap) {
        // nothing is kept for reuse: the bitmap is left to the garbage collector
    }

    @Override
    public final int getBitmapWidth() {
        return 0;
    }
}

package com.minonia.thumbnails;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Memory cache of thumbnail drawables by string key (backed by a disk cache), plus a small table
 * of bitmaps by int key. The default methods are the names the manager and the download manager
 * call.
 */
interface BitmapCache {
    boolean contains(String key);

    /** Drops the entries; entryFiles also clears the disk cache, removeBitmaps the int-keyed table. */
    void clear(boolean entryFiles, boolean removeBitmaps);

    /** The drawable when it is in memory, else null. */
    BitmapDrawable getDrawable(String key);

    /** From memory, else decoded from the disk cache and kept in memory; null when in neither. */
    BitmapDrawable getOrLoad(String key, boolean reusable, float desiredSizeBytes);

    /** Keeps the bitmap in memory and on disk; returns the drawable that shows it. */
    BitmapDrawable put(String key, Bitmap bitmap, long lastModifiedDate, boolean reusable);

    /** Reads the entry from disk into memory ahead of its use. */
    void preload(String key);

    void putBitmap(int key, Bitmap bitmap);

    Bitmap getBitmap(int key);

    /** Clears the int-keyed bitmaps at the next eviction. */
    void requestClear();

    default BitmapDrawable get(String key, boolean reusable, float desiredSizeBytes) {
        return getOrLoad(key, reusable, desiredSizeBytes);
    }

    default BitmapDrawable lookup(String key, boolean reusable, float desiredSizeBytes) {
        return getOrLoad(key, reusable, desiredSizeBytes);
    }

    default BitmapDrawable cacheBitmap(String key, Bitmap bitmap, long lastModifiedDate, boolean reusable) {
        return put(key, bitmap, lastModifiedDate, reusable);
    }

    default void put(int key, Bitmap bitmap) {
        putBitmap(key, bitmap);
    }

    default Bitmap get(int key) {
        return getBitmap(key);
    }

    default void swapOut(String key) {
        preload(key);
    }

    default void flush() {
        requestClear();
    }
}

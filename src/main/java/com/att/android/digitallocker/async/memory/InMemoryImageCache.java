package com.att.android.digitallocker.async.memory;

import android.graphics.Bitmap;
import android.util.Log;

import com.att.android.digitallocker.async.ImageCache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory image cache, that utilizes an LRU policy.  Once the cache limits are reached,
 * the least recently used images will be removed.
 */
public class InMemoryImageCache implements ImageCache {
    private static final String TAG = "DigitalLocker.InMemoryImageCache";

    // the default maximum number of images that can be stored in the cache
    private static final int DEFAULT_CACHE_MAX_CAPACITY = 50;
    private int cacheMaxCapacity = DEFAULT_CACHE_MAX_CAPACITY;

    // the maximum number of adjustments to the cache size that will be performed
    private static final int MAX_CAPACITY_ADJUSTMENT = 2;
    private int mCapacityAdjustment = 0;

    // the size threshold to trigger an increase in the capacity of the cache
    private static final long INCREMENT_TRIGGER_SIZE = 10000L; // 10KB
    // the size threshold , above which, the cache capacity will be decreased
    private static final long DECREMENT_TRIGGER_SIZE = INCREMENT_TRIGGER_SIZE * 12; // 120KB
    // the initial capacity of the cache
    private static final int CACHE_INIT_CAPACITY = 5;


    /**
     * Sets the maximum number of images that can be cached in memory.
     * @param maxCapacity
     */
    public void setCacheMaxCapacity(int maxCapacity) {
        cacheMaxCapacity = maxCapacity;
    }

    // define a LinkedHashMap that automatically evicts the LRU cache entry once
    // cache capacity is exceeded.  The cache entries are maintained such that
    // the access-order is from LRU to MRU
    @SuppressWarnings("serial")
    private final LinkedHashMap<String, Bitmap> mCache =
            new LinkedHashMap<String, Bitmap>(CACHE_INIT_CAPACITY, .75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            // The effective limit is the max capacity minus the current adjustment, e.g. 50 - 2 =
            // 48 entries. Each put drops at most one eldest entry, so a smaller limit is reached
            // gradually over later inserts.
            return (size() > (cacheMaxCapacity - mCapacityAdjustment));
        }
    };


    @Override public Bitmap getBitmapFromCache(String url) {
        Bitmap bitmap;
        synchronized (mCache) {
            bitmap = mCache.get(url);
            if (bitmap != null) {
                // re-insert a successfully-accessed entry so it is marked as MRU
                mCache.remove(url);
                mCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Remove (or invalidate) bitmap in the cache
     *
     */
    public void removeBitmapFromCache(String url) {
        Bitmap bitmap;
        synchronized (mCache) {
            bitmap = mCache.get(url);
            if (bitmap != null) {
                mCache.remove(url);

            }
        }
    }

    @Override
    public void addImageToCache(String url, Bitmap bitmap, byte[] buffer) {
        synchronized (mCache) {
            // Putting an existing key replaces its bitmap. The buffer argument is not stored.
            mCache.put(url, bitmap);
        }
    }

    public void updateImageId(String fileId, String blobId) {
        if (mCache!=null) {
            synchronized (mCache) {
                // The entry is rekeyed from fileId to blobId and becomes the newest. Any bitmap
                // already stored under blobId is replaced.
                Bitmap bitmap = mCache.get(fileId);
                if (bitmap != null) {
                    mCache.remove(fileId);
                    mCache.put(blobId, bitmap);
                }
            }
        }
        return;
    }

    /**
     * Each full or partial 120KB step beyond 120KB adds one adjustment, capped at 2. E.g. 300000:
     * 180000 left, so it becomes 1 with 60000 left, then 2. Content under 10KB gives back one step
     * per call. Sizes from 10KB to 120KB change nothing.
     */
    @Override public void adjustCacheCapacity(long contentLength) {
        if (contentLength > DECREMENT_TRIGGER_SIZE) {
            long tmpSize = contentLength - DECREMENT_TRIGGER_SIZE;
            while ((mCapacityAdjustment < MAX_CAPACITY_ADJUSTMENT) && (tmpSize > 0)) {
                ++mCapacityAdjustment;
                tmpSize -= DECREMENT_TRIGGER_SIZE;
                Log.d(TAG, "decreasing image cache size, adjustment=" + mCapacityAdjustment);
            }
        }
        else if ((contentLength < INCREMENT_TRIGGER_SIZE) && (mCapacityAdjustment > 0)) {
            --mCapacityAdjustment;
            Log.d(TAG, "increasing image cache size, adjustment=" + mCapacityAdjustment);
        }
    }
}

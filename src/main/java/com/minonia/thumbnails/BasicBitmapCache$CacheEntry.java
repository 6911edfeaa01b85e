/*
 * Pooled holder that pairs a cached drawable with its last access time; entries are acquired from
 * a shared pool and, when asked, are filled with a spare bitmap from the cache's recycled queue.
 */
package com.minonia.thumbnails;

import android.graphics.Bitmap;

import com.minonia.util.Log;

class BasicBitmapCache$CacheEntry implements Poolable<BasicBitmapCache$CacheEntry> {
	public RecyclingBitmapDrawable drawable;
	public boolean reusable = true;
	public long lastAccess;
	private final Log log;
	static ObjectPoolFactory<BasicBitmapCache$CacheEntry> pool = new ObjectPoolFactory<BasicBitmapCache$CacheEntry>("CE");

	private BasicBitmapCache$CacheEntry(Log log) {
		this.log = log;
	}

	/**
	 * Only reusable entries are reset and returned to the pool; others are simply dropped. Setting
	 * reusable back to true prepares a pooled entry for its next owner.
	 */
	public static void recycle(BasicBitmapCache$CacheEntry entry) {
		if (entry.reusable) {
			entry.drawable = null;
			entry.reusable = true;
			entry.lastAccess = 0;
			pool.release(entry);
		}
	}

	/**
	 * Relies on the cache's static instance and resources, which the cache constructor sets. If no
	 * spare bitmap is queued, the drawable stays null.
	 */
	static BasicBitmapCache$CacheEntry obtain(Log log, boolean withBitmap) {
		synchronized (pool) {
			BasicBitmapCache$CacheEntry entry = pool.acquire(log);
			if (entry == null) {
				entry = new BasicBitmapCache$CacheEntry(log);
			}
			if (withBitmap) {
				Bitmap bitmap = BasicBitmapCache.instance.pollRecycled();
				if (bitmap != null) {
					entry.drawable = new RecyclingBitmapDrawable(log, BasicBitmapCache.resources, bitmap, BasicBitmapCache.instance);
				}
			}
			return entry;
		}
	}
}

package com.att.android.digitallocker.async;

import android.graphics.Bitmap;

/** 
 * Callback interface for communicating between an image downloader task
 * and the cache.
 */
public interface ImageCache {

	public Bitmap getBitmapFromCache(String fileId);

	public void addImageToCache(String fileId, Bitmap image, byte[] bytes);
	
	/**
	 * Called with the downloaded length just before addImageToCache.
	 */
	public void adjustCacheCapacity(long contentLength);

}

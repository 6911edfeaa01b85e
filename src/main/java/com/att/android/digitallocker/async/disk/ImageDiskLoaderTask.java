/*
 * Task that fills the inherited bitmap by asking its parent cache, the on-disk image cache, for
 * the image stored under the file id.
 */
package com.att.android.digitallocker.async.disk;

import com.att.android.digitallocker.async.ImageDownloaderTaskQueue;
import com.att.android.digitallocker.async.ImageLoaderTask;
import com.att.android.digitallocker.async.ImageRetrievalManager;

public class ImageDiskLoaderTask extends ImageLoaderTask {
	public static final String TAG = "DigitalLocker.ImageDiskLoaderTask";
	
	public ImageDiskLoaderTask(String fileId, String url,
			ImageRetrievalManager.DownloadListener listener, OnDiskImageCache cache,
			ImageDownloaderTaskQueue queue) {
		super(fileId, url, listener, cache, queue);
	}

	@Override
	protected void loadImage() {
		// A null cache, or a cache that is not an OnDiskImageCache, fails this check and leaves
		// the bitmap unset.
		if(parentCache instanceof OnDiskImageCache) {
			bitmap = ((OnDiskImageCache)parentCache).retrieveBitmapFromCache(mFileId);
		}
	}

}

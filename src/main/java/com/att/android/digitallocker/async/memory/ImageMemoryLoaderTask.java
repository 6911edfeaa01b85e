/*
 * Loads the bitmap for a file id from the in-memory cache passed to the constructor, and stores it
 * in the inherited bitmap field, which is null when the cache has no entry.
 */
package com.att.android.digitallocker.async.memory;

import com.att.android.digitallocker.async.ImageDownloaderTaskQueue;
import com.att.android.digitallocker.async.ImageLoaderTask;
import com.att.android.digitallocker.async.ImageRetrievalManager;

/**
 * Image loader task that loads the image from the in-memory cache.
 */
public class ImageMemoryLoaderTask extends ImageLoaderTask {
    public static final String TAG = "DigitalLocker.ImageMemoryLoaderTask";


    public ImageMemoryLoaderTask(String FileId, String url, ImageRetrievalManager.DownloadListener listener,
                                 InMemoryImageCache cache, ImageDownloaderTaskQueue TaskQueue) {
        super(FileId, url, listener, cache, TaskQueue);
    }

    @Override protected void loadImage() {
        if (parentCache instanceof InMemoryImageCache) {
            // The lookup key is the file id rather than the url; a hit also moves the entry to
            // most recently used in the cache.
            bitmap = ((InMemoryImageCache) parentCache).getBitmapFromCache(mFileId);
        }
    }
}

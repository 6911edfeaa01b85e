/*
 * Resolves images in three size classes (thumbnail, timeline, full size) by building a chain of
 * loader tasks for each request and putting the head of that chain on one shared
 * ImageDownloaderTaskQueue. Each chain starts at the in-memory cache for its type and links onward
 * to device, on-disk and network loaders, each link set as the next loader of the one before it.
 * Memory caches are always created, while disk caches exist only if external storage was mounted
 * when the manager was built. Precache requests reuse the same chain shapes with a null listener
 * and low priority, and helper methods feed them from a customer's timeline and media lists. The
 * id-update and removal methods keep cache keys and model ids in step.
 */
package com.att.android.digitallocker.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.disk.DiskCachedImages;
import com.att.android.digitallocker.async.disk.ImageDeviceLoaderTask;
import com.att.android.digitallocker.async.disk.ImageDiskLoaderTask;
import com.att.android.digitallocker.async.disk.OnDiskImageCache;
import com.att.android.digitallocker.async.memory.ImageMemoryLoaderTask;
import com.att.android.digitallocker.async.memory.InMemoryImageCache;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.StreamItem;
import com.att.android.digitallocker.utils.ConfigurationManager;
import com.att.eds.digitallocker.bsca.model.Media;

import java.util.List;

public class ImageRetrievalManager {

	private static final String TAG = "DigitalLocker.ImageRetrievalManager";
	private Context context;
	/**
	 * One queue shared by every chain this manager builds; each loader task in a chain receives
	 * it.
	 */
	private ImageDownloaderTaskQueue taskQueue;

	/**
	 * The disk cache fields stay null when storage is unmounted; clearCache and
	 * removeMemoryCachedImage check for null, but the loader chains receive the field as it is.
	 */
	private OnDiskImageCache thumbDiskCache;
	private InMemoryImageCache thumbMemCache;
	private OnDiskImageCache timelineDiskCache;
	private InMemoryImageCache timelineMemCache;
	private OnDiskImageCache fullSizeDiskCache;
	private InMemoryImageCache fullSizeMemCache;


	/**
	 * Item counts passed to setCacheMaxCapacity; the timeline disk cache holds far fewer entries
	 * than the thumbnail or full-size disk caches.
	 */
	private static final int DISK_TIMELINE_CACHE_COUNT = 30;
	private static final int DISK_THUMB_CACHE_COUNT = 1600;
	private static final int DISK_FULLSIZE_CACHE_COUNT = 1600;



	/**
	 * Target size handed to the device loader in timeline chains; full-size chains use the display
	 * size instead.
	 */
	public static final int TIMELINE_HEIGHT = 190;
	public static final int TIMELINE_WIDTH = 190;

	private static final int MEMORY_TIMELINE_CACHE_COUNT = 11;
	private static final int MEMORY_FULLSIZE_CACHE_COUNT = 3;

	/**
	 * Read once when the class loads; the constructor copies it into the thumbnail memory cache,
	 * so setMemoryThumbCacheCount only affects managers created afterwards.
	 */
	private static int mMemoryThumbCacheCount = ConfigurationManager.getMaxMemCachedThumbs();

	public enum ImageType
	{
		THUMBNAIL,
		TIMELINE,
		FULLSIZE
	}

	public interface DownloadListener
	{
		public void onDownloadStart(String imageId);
		public void onDownloadComplete(String imageId, Bitmap bmp);
	}

	/**
	 * Creates all three memory caches with their capacities first, then the disk caches only if
	 * storage allows.
	 */
	public ImageRetrievalManager(Context ctx)
	{
		this.context = ctx;

		taskQueue = new ImageDownloaderTaskQueue();
		thumbDiskCache = null;
		thumbMemCache = null;
		timelineDiskCache = null;
		timelineMemCache = null;
		fullSizeDiskCache = null;
		fullSizeMemCache = null;

		thumbMemCache = new InMemoryImageCache();
		thumbMemCache.setCacheMaxCapacity(mMemoryThumbCacheCount);

		timelineMemCache = new InMemoryImageCache();
		timelineMemCache.setCacheMaxCapacity(MEMORY_TIMELINE_CACHE_COUNT);

		fullSizeMemCache = new InMemoryImageCache();
		fullSizeMemCache.setCacheMaxCapacity(MEMORY_FULLSIZE_CACHE_COUNT);

		// External storage state is checked only here, so if storage is mounted later, this
		// instance keeps its disk caches null.
		if( android.os.Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
		{
			thumbDiskCache = new OnDiskImageCache(ctx, DiskCachedImages.CachedImageType.THUMBNAIL);
			thumbDiskCache.setCacheMaxCapacity(DISK_THUMB_CACHE_COUNT);

			timelineDiskCache = new OnDiskImageCache(ctx, DiskCachedImages.CachedImageType.TIMELINE);
			timelineDiskCache.setCacheMaxCapacity(DISK_TIMELINE_CACHE_COUNT);

			fullSizeDiskCache = new OnDiskImageCache(ctx, DiskCachedImages.CachedImageType.FULLSIZE);
			fullSizeDiskCache.setCacheMaxCapacity(DISK_FULLSIZE_CACHE_COUNT);
		}
		else
		{
			thumbDiskCache = null;
			timelineDiskCache = null;
			fullSizeDiskCache = null;
		}
	}

	/**
	 * Removes the stored file-path records and deletes each disk cache that exists; the in-memory
	 * caches keep their bitmaps.
	 */
	public void clearCache()
	{
		DiskCachedImages.deleteAllCachedFilePaths(context);

		if( thumbDiskCache != null )
			thumbDiskCache.deleteCache();
		if( timelineDiskCache != null )
			timelineDiskCache.deleteCache();
		if( fullSizeDiskCache != null )
			fullSizeDiskCache.deleteCache();
	}

	public static int getMemoryThumbCacheCount() {
		return mMemoryThumbCacheCount;
	}

	public static void setMemoryThumbCacheCount(int iMemoryThumbCacheCount) {
		ImageRetrievalManager.mMemoryThumbCacheCount = iMemoryThumbCacheCount;
	}


	/**
	 * Builds the chain back to front: the downloader is created first, then each earlier loader is
	 * given the previous one as its next link, and the memory loader is returned as the head.
	 * Thumbnail order is memory, disk, download; timeline and full size add a device loader
	 * between memory and disk. A null type throws at the switch.
	 */
	private ImageLoaderTask createLoaderTask(ImageType type, String imageId, String url, ImageRetrievalManager.DownloadListener listener, ImageDownloaderTaskQueue taskQueue)
	{
		ImageLoaderTask firstTask = null;
		ImageLoaderTask curTask = null;
		ImageLoaderTask nextTask = null;

		switch (type)
		{
		case THUMBNAIL:
			// The downloader is the last link and is given a null cache argument.
			nextTask = new ImageDownloaderTask(imageId, url, listener, null, taskQueue);

			curTask = new ImageDiskLoaderTask(imageId, url, listener, thumbDiskCache, taskQueue);
			curTask.setNextLoaderInChain(nextTask);

			nextTask = curTask;
			curTask = new ImageMemoryLoaderTask(imageId, url, listener, thumbMemCache, taskQueue);
			curTask.setNextLoaderInChain(nextTask);

			firstTask = curTask;
			break;
		case TIMELINE:
			nextTask = new ImageDownloaderTask(imageId, url, listener, null, taskQueue);

			curTask = new ImageDiskLoaderTask(imageId, url, listener, timelineDiskCache, taskQueue);
			curTask.setNextLoaderInChain(nextTask);
			nextTask = curTask;

			curTask = new ImageDeviceLoaderTask(TIMELINE_WIDTH, TIMELINE_HEIGHT, imageId, url, listener, taskQueue, context);
			curTask.setNextLoaderInChain(nextTask);
			nextTask = curTask;

			curTask = new ImageMemoryLoaderTask(imageId, url, listener, timelineMemCache, taskQueue);
			curTask.setNextLoaderInChain(nextTask);

			firstTask = curTask;
			break;

		case FULLSIZE:
			// The full-size target is the default display's width and height in pixels, read on
			// each request, so a rotation changes the size asked for.
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			int displayWidth = display.getWidth();
			int displayHeight = display.getHeight();

			nextTask = new ImageDownloaderTask(imageId, url, listener, null, taskQueue);

			curTask = new ImageDiskLoaderTask(imageId, url, listener, fullSizeDiskCache, taskQueue);
			curTask.setNextLoaderInChain(nextTask);
			nextTask = curTask;

			curTask = new ImageDeviceLoaderTask(displayWidth, displayHeight, imageId, url, listener, taskQueue, context);
			curTask.setNextLoaderInChain(nextTask);
			nextTask = curTask;

			curTask = new ImageMemoryLoaderTask(imageId, url, listener, fullSizeMemCache, taskQueue);
			curTask.setNextLoaderInChain(nextTask);

			firstTask = curTask;
			break;
		}

		return firstTask;
	}

	/**
	 * Same chain shapes as createLoaderTask, but every task gets a null listener, and the
	 * full-size chain has no downloader.
	 */
	private ImageLoaderTask createPreCacheLoaderTask(ImageType type, String imageId, String url, ImageDownloaderTaskQueue taskQueue)
	{
		Log.d(TAG, "createPreCacheLoaderTask() for fileId:" + imageId + ", url:" + url + ", type:" + type);

		ImageLoaderTask firstTask = null;
		ImageLoaderTask curTask = null;
		ImageLoaderTask nextTask = null;

		switch (type)
		{
		case THUMBNAIL:
			nextTask = new ImageDownloaderTask(imageId, url, null, null, taskQueue);

			curTask = new ImageDiskLoaderTask(imageId, url, null, thumbDiskCache, taskQueue);
			curTask.setNextLoaderInChain(nextTask);

			nextTask = curTask;
			curTask = new ImageMemoryLoaderTask(imageId, url, null, thumbMemCache, taskQueue);
			curTask.setNextLoaderInChain(nextTask);

			firstTask = curTask;
			break;
			
		case TIMELINE:
			nextTask = new ImageDownloaderTask(imageId, url, null, null, taskQueue);

			curTask = new ImageDiskLoaderTask(imageId, url, null, timelineDiskCache, taskQueue);
			curTask.setNextLoaderInChain(nextTask);
			nextTask = curTask;

			curTask = new ImageDeviceLoaderTask(TIMELINE_WIDTH, TIMELINE_HEIGHT, imageId, url, null, taskQueue, context);
			curTask.setNextLoaderInChain(nextTask);
			nextTask = curTask;

			curTask = new ImageMemoryLoaderTask(imageId, url, null, timelineMemCache, taskQueue);
			curTask.setNextLoaderInChain(nextTask);

			firstTask = curTask;
			break;

		case FULLSIZE:
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			int displayWidth = display.getWidth();
			int displayHeight = display.getHeight();

			// Full-size precaching never downloads; the disk loader ends the chain
			ImageDiskLoaderTask tmp = new ImageDiskLoaderTask(imageId, url, null, fullSizeDiskCache, taskQueue);

			// The device loader sits between memory and disk, and the disk loader gets no next
			// link of its own.
			curTask = new ImageDeviceLoaderTask(displayWidth, displayHeight, imageId, url, null, taskQueue, context);
			curTask.setNextLoaderInChain(tmp);
			nextTask = curTask;

			
			curTask = new ImageMemoryLoaderTask(imageId, url, null, fullSizeMemCache, taskQueue);
			curTask.setNextLoaderInChain(nextTask);

			firstTask = curTask;
			break;
		}

		return firstTask;
	}

	/**
	 * Also deletes the entry from the matching disk cache when that cache exists; the disk
	 * deletion sits inside the memory-cache check, which passes whenever the constructor has run.
	 */
	public void removeMemoryCachedImage(String imageId, ImageType type)
	{
		switch (type)
		{
		case THUMBNAIL:
			if( thumbMemCache != null )
			{
				thumbMemCache.removeBitmapFromCache(imageId);
				if( thumbDiskCache != null )
					thumbDiskCache.deleteItemFromCache(imageId);
			}
			break;
		case TIMELINE:
			if( timelineMemCache != null )
			{
				timelineMemCache.removeBitmapFromCache(imageId);
				if( timelineDiskCache != null )
					timelineDiskCache.deleteItemFromCache(imageId);
			}
			break;
		case FULLSIZE:
			if( fullSizeMemCache != null )
			{
				fullSizeMemCache.removeBitmapFromCache(imageId);
				if( fullSizeDiskCache != null )
					fullSizeDiskCache.deleteItemFromCache(imageId);
			}
			break;
		}
	}

	/**
	 * Looks only in the memory cache for the given type and returns null on a miss; it never
	 * reaches disk or network.
	 */
	public Bitmap getMemoryCachedImage(String imageId, ImageType type)
	{
		Bitmap bmp = null;

		switch (type)
		{
		case THUMBNAIL:
			if( thumbMemCache != null )
				bmp = thumbMemCache.getBitmapFromCache(imageId);
			break;
		case TIMELINE:
			if( timelineMemCache != null )
				bmp = timelineMemCache.getBitmapFromCache(imageId);
			break;
		case FULLSIZE:
			if( fullSizeMemCache != null )
				bmp = fullSizeMemCache.getBitmapFromCache(imageId);
			break;
		}

		return bmp;
	}

	/**
	 * Tries full size, then timeline, then thumbnail and returns the first hit, so the largest
	 * cached version wins; returns null when no cache holds the id.
	 */
	public Bitmap getMemoryCachedImage(String imageId)
	{
		Bitmap bmp = getMemoryCachedImage(imageId, ImageType.FULLSIZE);

		if( bmp == null )
			bmp = getMemoryCachedImage(imageId, ImageType.TIMELINE);

		if( bmp == null )
			bmp = getMemoryCachedImage(imageId, ImageType.THUMBNAIL);

		return bmp;
	}

	public void retrieveImage(String imageId, String url, ImageRetrievalManager.ImageType type, ImageRetrievalManager.DownloadListener listener)
	{
		retrieveImage(imageId, url, type, listener, false);
	}

	/**
	 * Builds a full fetch chain carrying the caller's listener and queues it at normal priority.
	 */
	public void retrieveImage(String imageId, String url, ImageRetrievalManager.ImageType type, ImageRetrievalManager.DownloadListener listener,  boolean downloadNext)
	{
		if( DigitalLockerApplication.DEBUG )
			Log.d(TAG, "retrieval requested for " + url);

		ImageLoaderTask loaderTask = createLoaderTask(type, imageId, url, listener, taskQueue);
		taskQueue.enqueueTask(loaderTask);
	}


	public void preCacheImage(String imageId, String url, ImageRetrievalManager.ImageType type)
	{
		// Only precache if it is not already cached
		if( getMemoryCachedImage(imageId, type) != null )
			return;

		// The cached check looks only at memory, so an image held only on disk still gets a chain
		// queued.
		ImageLoaderTask loaderTask = createPreCacheLoaderTask(type, imageId, url, taskQueue);
		loaderTask.setLowPriority(true);

		taskQueue.enqueueTask(loaderTask);
	}

	public static final int INITIAL_PRECACHE_SIZE = 100;
	public static final int PRECACHE_DELTA = 30;

	/**
	 * Walks the stream items from the start and stops at numToPrecache or the end of the list,
	 * whichever comes first; for example, a limit of 100 with 40 items queues 40 timeline
	 * precaches using each item's medium preview URL. A null customer does nothing.
	 */
	public void preCacheTimelineImages(Customer customer, int numToPrecache)
	{
		if (customer != null) {
			List<StreamItem> timeline = customer.getStreamItems();

			Log.d(TAG, "Precaching timeline media...");

			for(int i = 0; i < numToPrecache && i < timeline.size(); i++)
			{
				StreamItem curItem = timeline.get(i);
				Log.d(TAG, "\tPrecaching " + curItem.getId());
				String imgUrl = MediaCursor.getMediumPreviewUrl(curItem.getBscaFile());

				preCacheImage(curItem.getId(), imgUrl, ImageType.TIMELINE);
			}
		}
	}

	/**
	 * Precaches every stream item by passing the full list size as the limit.
	 */
	public void preCacheTimelineImages(Customer customer)
	{
		if (customer != null)
			preCacheTimelineImages(customer, customer.getStreamItems().size());
	}

	/**
	 * Precaches up to max(100, configured memory thumb limit) entries of the customer's cached
	 * media list. For example, a limit of 60 with 250 media gives precacheSize 100 and
	 * thumbsToPrecache 100, queueing indices 99 down to 0, while 30 media queues 29 down to 0.
	 * Returns early when the list is null.
	 */
	public void preCacheMediaThumbs(Customer customer)
	{
		if(customer != null)
		{
			List<Media> allMedia = customer.getCachedAllMedia();
			if( allMedia == null )
				return;

			int maxCacheCount = ConfigurationManager.getMaxMemCachedThumbs();
			int precacheSize = Math.max( 100, maxCacheCount );
			int thumbsToPrecache = Math.min( allMedia.size(), precacheSize );

			Log.d(TAG, "Precaching the first " + thumbsToPrecache + " AllMedia...");

			// Walk the selected range from its last entry back to the first
			for(int i = thumbsToPrecache - 1; i >= 0; --i)
			{
				String imgId = allMedia.get(i).getId();
				String imgUrl = MediaCursor.getSmallPreviewUrl(allMedia.get(i));

				preCacheImage(imgId, imgUrl, ImageType.THUMBNAIL);
			}
		}
	}

	/**
	 * Re-keys an image after its id changes. Full-size and thumbnail memory entries are renamed
	 * unconditionally, while the timeline entry and the stream item, its file and its media item
	 * are renamed only when the customer has a stream item with oldId. Disk caches are left as
	 * they are, and a null id on either side makes the call do nothing.
	 */
	public void updateCachedImageId( Customer customer, String oldId, String newId )
	{
		if( oldId == null || newId == null )
			return;
		
		if( fullSizeMemCache != null )
			fullSizeMemCache.updateImageId(oldId, newId);
		if( thumbMemCache != null )
			thumbMemCache.updateImageId(oldId, newId);

		if(customer != null
				&& timelineMemCache != null
				&& customer.getStreamItemByStreamItemId(oldId) != null)
		{
			StreamItem streamItem = customer.getStreamItemByStreamItemId( oldId );

			// The item is renamed after it is found by oldId; the timeline cache key is switched
			// last.
			streamItem.setId( newId );
			if( streamItem.getBscaFile() != null )
				streamItem.getBscaFile().setId( newId );
			if( streamItem.getMediaItem() != null )
				streamItem.getMediaItem().setId( newId );
			timelineMemCache.updateImageId(oldId, newId);
		}
	}

	/**
	 * Returns the live cache object, so callers share its state with the loader chains.
	 */
	public InMemoryImageCache getFullSizeMemCache()
	{
		return fullSizeMemCache;
	}

	public InMemoryImageCache getThumbMemCache()
	{
		return thumbMemCache;
	}

	/**
	 * Returns null when external storage was not mounted at construction.
	 */
	public OnDiskImageCache getThumbDiskCache()
	{
		return thumbDiskCache;
	}
}

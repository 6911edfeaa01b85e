/*
 * This helper fills one ImageView with a thumbnail for a cloud item, or with a type-specific
 * default icon. load records the item details in fields and asks the thumbnail cache manager for a
 * drawable synchronously. If the result is null, or anything throws, the view gets the default
 * icon. The cache can also deliver a drawable later through responseListener, which posts it to
 * the activity's UI thread. Each load overwrites the fields that loadThumbnail and showDefaultIcon
 * read, so one helper serves one view.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.thumbnails.ThumbnailCachingConfig;
import com.minonia.util.Log;

import javax.inject.Inject;

public class ThumbnailHelper {

	private final Log log;
    private final ThumbnailCacheManagerProvider cacheManagerProvider;

	final ImageView imageView;
    final Activity activity;
    /**
     * Computed once from the caching config and the thumbnail_size dimension, and used as both the
     * width and the height of every request.
     */
    private final int thumbnailSize;
    private String itemId;
    private String contentId;
    private String mimeType;
    private String itemType;
    private int thumbWidth;
	private int thumbHeight;

    @Inject
	public ThumbnailHelper(Log log, ThumbnailCacheManagerProvider cacheManagerProvider,
			ThumbnailCachingConfig thumbnailCachingConfig,
			Activity activity,
			ImageView imageView) {
		this.log = log;
        this.cacheManagerProvider = cacheManagerProvider;
		this.activity = activity;
		this.imageView = imageView;
        thumbnailSize = thumbnailCachingConfig.getThumbnailSize(this.activity.getApplicationContext(),
                R.dimen.thumbnail_size);
	}
	
	/**
	 * Touches the ImageView directly, so it must be called on the UI thread.
	 */
	public final void load(String itemId, String contentId, String mimeType,
			String itemType, int thbWidth, int thbHeight) {
		this.itemId = itemId;
		this.contentId = contentId;
		this.mimeType = mimeType;
		this.itemType = itemType;
		thumbWidth = thbWidth;
		thumbHeight = thbHeight;
		try {
			Drawable thumbnail = loadThumbnail();
			if (thumbnail != null) {
				imageView.setImageDrawable(thumbnail);
		    } else {
		    	showDefaultIcon();
		    }
		} catch(Exception e) {
			log.d("ThumbnailHelper", "Load failed", e);
			showDefaultIcon();
		}
	}
		
    private Drawable loadThumbnail() {

        // Without both ids there is nothing to request, and load falls back to the default icon.
        if (itemId == null || contentId == null) {
            return null;
        }

        ThumbnailCacheManagerImpl.CloudLoadRequest loadRequest;

        loadRequest = ThumbnailCacheManagerImpl.CloudLoadRequest.obtain(log);

        // obtain can return null, in which case no request is made and the default icon is shown.
        if(loadRequest == null) {
            return null;
        }

        try {
            // The request asks for a square of thumbnailSize, then receives the item's own
            // dimensions separately through setDimensions.
            loadRequest.init(itemId, contentId, null,
                    thumbnailSize, thumbnailSize,
                    responseListener);
            loadRequest.setDimensions(thumbWidth, thumbHeight);

            ThumbnailCacheManager cacheManager = cacheManagerProvider.getThumbnailCacheManager();

            Drawable drawable = cacheManager.load(loadRequest);			    

            return drawable;
        }
        catch (Exception e) {
            return null;
        }
	}
	
	/**
	 * An item type that matches none of these branches leaves the view unchanged, so any image it
	 * showed before stays.
	 */
	private void showDefaultIcon() {
		if ("SONG".equals(itemType)) {
            imageView.setImageResource(
                    SyncDrive.getExtensionIcon(mimeType, R.drawable.default_song_icon));
        }
		else if ("PICTURE".equals(itemType) || "GALLERY".equals(itemType)) {
            imageView.setImageResource(
                	SyncDrive.getExtensionIcon(mimeType, R.drawable.default_picture_icon));
		}
		else if ("DOCUMENT".equals(itemType)) {
            imageView.setImageResource(SyncDrive.getExtensionIcon(mimeType, R.drawable.default_document_icon));
        }
		else if ("MOVIE".equals(itemType)) {
            imageView.setImageResource(SyncDrive.getExtensionIcon(mimeType, R.drawable.default_movie_icon));
        }
	}

    private ThumbnailCacheManager.OnLoadResponseListener responseListener = new ThumbnailCacheManager.OnLoadResponseListener() {

        // Returns the drawable unchanged, so the cache stores and delivers exactly what it loaded.
        @Override
        public final Drawable processDrawable(Drawable drawable, ThumbnailCacheManager.LoadRequest request) {
            return drawable;
        }

        @Override
        public final void onValueLoaded(ThumbnailCacheManager.LoadRequest source, String url) {

        }

        @Override
        public final void onLoadFailed(ThumbnailCacheManager.LoadRequest source, Throwable throwable) {
            if (source instanceof ThumbnailCacheManagerImpl.ValueLoadRequest) {
                log.d("ThumbnailHelper", "Thumbnail load failed: "
                        + ((ThumbnailCacheManagerImpl.ValueLoadRequest) source).getKey());
            }
        }

        // Handles drawables that arrive after load has returned. The view update is posted to the
        // UI thread, and a null drawable is ignored so the default icon stays.
        @Override
        public final void onDrawableLoaded(final ThumbnailCacheManager.LoadRequest source, final Drawable drawable) {
            if (drawable != null) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageDrawable(drawable);
                        }
                    });
                }
            }
        }
    };
}

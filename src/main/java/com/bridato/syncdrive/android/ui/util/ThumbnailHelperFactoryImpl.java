/*
 * A singleton factory that pairs its injected logger, cache-manager provider and caching
 * configuration with a caller's activity and image view. Each call builds a fresh ThumbnailHelper,
 * and the factory itself stores no activity or view.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.minonia.thumbnails.ThumbnailCachingConfig;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThumbnailHelperFactoryImpl implements ThumbnailHelperFactory {
    private final Log log;
    private final ThumbnailCacheManagerProvider cacheManagerProvider;
    private final ThumbnailCachingConfig thumbnailCachingConfig;

    @Inject
    public ThumbnailHelperFactoryImpl(Log log, ThumbnailCacheManagerProvider cacheManagerProvider,
            ThumbnailCachingConfig thumbnailCachingConfig) {
        this.log = log;
        this.cacheManagerProvider = cacheManagerProvider;
        this.thumbnailCachingConfig = thumbnailCachingConfig;
    }

    @Override
    public ThumbnailHelper create(Activity activity, ImageView imageView) {
        // Each call returns a new helper bound to the given view and activity.
        return new ThumbnailHelper(log, cacheManagerProvider, thumbnailCachingConfig, activity, imageView);
    }
}

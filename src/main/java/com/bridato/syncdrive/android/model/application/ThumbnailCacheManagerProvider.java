/*
 * Supplies a ThumbnailCacheManager to callers through a single getter.
 */
package com.bridato.syncdrive.android.model.application;

import com.minonia.thumbnails.ThumbnailCacheManager;

public interface ThumbnailCacheManagerProvider {
    ThumbnailCacheManager getThumbnailCacheManager();
}

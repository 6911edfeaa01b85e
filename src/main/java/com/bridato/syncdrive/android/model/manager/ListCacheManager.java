/*
 * Declares a cache of description containers keyed by a query object, with calls to shrink it when
 * memory runs low, to invalidate it and to close it.
 */
package com.bridato.syncdrive.android.model.manager;

import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;

/**
 * Implemented by ListCacheManagerImpl.
 */
public interface ListCacheManager {

    DescriptionContainer<DescriptionItem> getDescriptionContainer(Object query);

    void putDescriptionContainer(Object query, DescriptionContainer<DescriptionItem> cont);

    void onLowMemory();

    void onTrimMemory();

    void close2();

    void invalidate();
}

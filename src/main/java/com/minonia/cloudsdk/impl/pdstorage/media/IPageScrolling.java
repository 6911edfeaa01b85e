package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;

/**
 * Interface for fetching pages of paginated lists
 *
 * @param <K> Key type for paginated items
 * @param <T> Item type for the items elements of this paginated list
 */
public interface IPageScrolling<K extends IPDKey, T extends IPDItem<K>> {

    /**
     * Fetches a page from a paginated list
     *
     * @param path     Path to the paginated list to process
     * @param pageSize The page size
     * @param page     Page to fetch
     * @param callback Will be called with the fetched page
     * @return Fetching operation id
     */
    String fetchPage(String path, int pageSize, IPage page, IPDPaginatedListCallback callback);
}

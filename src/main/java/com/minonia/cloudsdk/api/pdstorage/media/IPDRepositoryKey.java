package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDKey;

/**
 * key used to query an item from the Repository Storage Manager.
 */
public interface IPDRepositoryKey extends IPDKey{

    /**
     * Repository name. createKey builds a key from this name alone.
     */
    String getName();
}

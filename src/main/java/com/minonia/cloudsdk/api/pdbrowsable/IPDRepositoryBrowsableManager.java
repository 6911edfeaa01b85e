package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

/**
 * The repository manager.
 *
 */
public interface  IPDRepositoryBrowsableManager extends IPDBrowsableManager<IPDRepositoryKey, IPDRepositoryItem> {

    /**
     * <Br> This is the callback you must implement to interact with the SDK asynchronous responses and notifications.
     *
     */
    public interface IPDRepositoryBrowsableCallback extends IPDBrowsableManager.IPDBrowsableCallback<IPDRepositoryKey, IPDRepositoryItem> {

    }
}

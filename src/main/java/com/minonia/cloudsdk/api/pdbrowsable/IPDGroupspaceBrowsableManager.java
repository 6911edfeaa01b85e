package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;

/**
 * Manager for the groupspaces.
 */
public interface IPDGroupspaceBrowsableManager extends IPDBrowsableManager<IPDGroupspaceKey, IPDGroupspaceItem> {

    /**
     * <Br> This is the callback you must implement to interact with the SDK asynchronous responses and notifications.
     *
     */
    public interface IPDGroupspaceBrowsableCallback extends IPDBrowsableManager.IPDBrowsableCallback<IPDGroupspaceKey, IPDGroupspaceItem> {

    }
}

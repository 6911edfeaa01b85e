package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;

/**
 * The folder manager.
 * 
 */
public interface IPDFolderBrowsableManager extends IPDBrowsableManager<IPDFolderKey, IPDFolderItem> {

    /**
     * <Br> This is the callback you must implement to interact with the SDK asynchronous responses and notifications.
     *
     */
    public interface IPDFolderBrowsableCallback extends IPDBrowsableManager.IPDBrowsableCallback<IPDFolderKey, IPDFolderItem> {

    }
}

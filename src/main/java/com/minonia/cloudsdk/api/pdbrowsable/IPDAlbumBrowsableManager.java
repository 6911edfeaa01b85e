package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;

/**
 * Manager for the albums. It provides the command to get the list of content of an album.
 * 
 */
public interface IPDAlbumBrowsableManager extends IPDBrowsableManager<IPDAlbumKey, IPDAlbumItem> {

    /**
     * <Br> This is the callback you must implement to interact with the SDK asynchronous responses and notifications.
     *
     */
    public interface IPDAlbumBrowsableCallback extends IPDBrowsableManager.IPDBrowsableCallback<IPDAlbumKey, IPDAlbumItem> {

    }
}

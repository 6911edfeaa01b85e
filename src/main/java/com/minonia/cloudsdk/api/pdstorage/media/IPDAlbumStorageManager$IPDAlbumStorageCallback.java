package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager$IPDStorageCallback;

/**
 * Callback interface to handle the results of async album storage
 * operations.
 * 
 */
public interface IPDAlbumStorageManager$IPDAlbumStorageCallback 
        extends IPDStorageManager$IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> {
}

package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager$IPDStorageCallback;

/**
 * Callback interface to create, update operations on IPDFolderStorageManager.
 * Inherits all lifecycle methods from IPDStorageCallback.<p>
 *
 */
public interface IPDFolderStorageManager$IPDFolderStorageCallback
        extends IPDStorageManager$IPDStorageCallback<IPDFolderKey, IPDFolderItem> {

}

package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager$IPDStreamCallback;

/**
 * Callback interface to download folder operation (Folder Stream) of IPDFolderStorageManager.
 * It inherits all life cycle methods from IPDStreamCallback.<p>
 *
 */
public interface IPDFolderStorageManager$IPDFolderStreamCallback
        extends IPDStorageManager$IPDStreamCallback<IPDFolderKey> {

}

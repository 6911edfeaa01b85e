package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager$IPDStreamCallback;

/**
 * Callback interface to download file operation of IPDFileStorageManager.
 * Inherits all life cycle methods from IPDStreamCallback.<p>
 *
 */
public interface IPDFileStorageManager$IPDFileStreamCallback
        extends IPDStorageManager$IPDStreamCallback<IPDFileKey> {

}

package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager$IPDStorageCallback;

/**
 * Callback interface to create, update operations on IPDFileStorageManager.
 * Inherits all lifecycle methods from IPDStorageCallback.<p>
 *
 */
public interface IPDFileStorageManager$IPDFileStorageCallback
        extends IPDStorageManager$IPDStorageCallback<IPDFileKey, IPDFileItem> {

}

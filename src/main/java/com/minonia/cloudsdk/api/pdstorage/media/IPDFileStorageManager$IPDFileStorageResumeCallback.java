package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager$IPDStorageResumeCallback;

/**
 * Callback interface to resume feature operation of IPDFileStorageManager.
 * Inherits all life cycle methods from IPDStorageResumeCallback.<p>
 *
 */
public interface IPDFileStorageManager$IPDFileStorageResumeCallback
        extends IPDStorageManager$IPDStorageResumeCallback<IPDFileKey, IPDFileItem> {

}

package com.minonia.cloudsdk.api.pdstorage.media;

/**
 * Specialized version of the IPDStorageContentCallback callback interface.
 */
public interface IPDFileStorageManager$IPDFileContentCallback extends IPDFileStorageManager$IPDStorageContentCallback {

}

package com.minonia.cloudsdk.api.pdstorage;

/**
 * This is the callback you must implement to get information about storage status.
 *
 */
public interface IPDStorageManager$IPDStorageInfoCallback {

    /**
     * This method will be called when the task has finished in success.
     * 
     * @param storage informations like {@link IPDStorageInfo#getTotal()}, {@link IPDStorageInfo#getAvailable()}, {@link IPDStorageInfo#getFilesCount()}, {@link IPDStorageInfo#getFoldersCount()}
     */
    void onEnd(IPDStorageInfo storage);

    /**
     * This method will be called when the task has failed.
     *  
     * @param error the error
     */
    void onError(PDStorageManagerException error);
}

package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

import java.io.File;

/**
 * Callback interface to receive the lifecycle of a file content
 * retrieval into local storage.<p>
 *
 */
public interface IPDFileStorageManager$IPDStorageContentCallback {
    /**
     * Every call carries the operation id and file key, so one callback can serve several
     * retrievals.
     */
    void onStart(String operationId, IPDFileKey fileKey);

    void onProgress(String operationId, IPDFileKey fileKey, IPDStorageProgressInfo progress);

    /**
     * onEnd hands over the local file, and onError carries the storage exception instead.
     */
    void onEnd(String operationId, IPDFileKey fileKey, File localFile);

    void onError(String operationId, IPDFileKey fileKey, PDStorageManagerException exception);
}

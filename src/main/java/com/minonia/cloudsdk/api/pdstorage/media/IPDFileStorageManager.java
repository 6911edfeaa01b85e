package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

import java.io.File;
import java.util.List;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;

/**
 * This interface provides access to file storage CRUD operations.
 * 
 */
public interface IPDFileStorageManager extends IPDStorageManager<IPDFileKey, IPDFileItem, IPDMediaKey, IPDStoragePreferences> {

    IPDFileKey createFileKey(IPDRepositoryKey repositoryKey, String name);

    IPDFileItem createItem(File file, String name, long size);

    /**
     * Only move declares PDStorageManagerException. The other operations here declare no checked
     * exception.
     */
    String move (IPDFileKey sourceFileKey, IPDFileKey destinationFileKey, IPDStorageManager.IPDStorageCallback<IPDFileKey, 
            IPDFileItem> callback) throws PDStorageManagerException;

    String retrieveStream(IPDFileKey fileKey, IPDStorageManager.IPDStreamCallback<IPDFileKey> callback);
    /**
     * Unlike retrieveStream, this delivers the result to onEnd as a local File.
     */
    String retrieveContent(IPDFileKey fileKey, IPDFileStorageManager.IPDStorageContentCallback callback);

    /**
     * Takes a list, so several files go through one call and one callback.
     */
    String expunge(List<IPDFileKey> item, IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> callback);

    /**
     * Specialized version of the IPDStorageContentCallback callback interface.
     */
    public interface IPDFileContentCallback extends IPDFileStorageManager.IPDStorageContentCallback {

    }

    /**
     * Callback interface to create, update operations on IPDFileStorageManager.
     * Inherits all lifecycle methods from IPDStorageCallback.<p>
     *
     */
    public interface IPDFileStorageCallback
            extends IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> {

    }

    /**
     * Callback interface to resume feature operation of IPDFileStorageManager.
     * Inherits all life cycle methods from IPDStorageResumeCallback.<p>
     *
     */
    public interface IPDFileStorageResumeCallback
            extends IPDStorageManager.IPDStorageResumeCallback<IPDFileKey, IPDFileItem> {

    }

    /**
     * Callback interface to download file operation of IPDFileStorageManager.
     * Inherits all life cycle methods from IPDStreamCallback.<p>
     *
     */
    public interface IPDFileStreamCallback
            extends IPDStorageManager.IPDStreamCallback<IPDFileKey> {

    }

    /**
     * Callback interface to receive the lifecycle of a file content
     * retrieval into local storage.<p>
     *
     */
    public interface IPDStorageContentCallback {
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
}

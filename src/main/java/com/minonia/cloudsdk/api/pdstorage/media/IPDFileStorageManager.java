package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager$IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager$IPDStreamCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

import java.io.File;
import java.util.List;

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
    String move (IPDFileKey sourceFileKey, IPDFileKey destinationFileKey, IPDStorageManager$IPDStorageCallback<IPDFileKey, 
            IPDFileItem> callback) throws PDStorageManagerException;

    String retrieveStream(IPDFileKey fileKey, IPDStorageManager$IPDStreamCallback<IPDFileKey> callback);
    /**
     * Unlike retrieveStream, this delivers the result to onEnd as a local File.
     */
    String retrieveContent(IPDFileKey fileKey, IPDFileStorageManager$IPDStorageContentCallback callback);

    /**
     * Takes a list, so several files go through one call and one callback.
     */
    String expunge(List<IPDFileKey> item, IPDStorageManager$IPDStorageCallback<IPDFileKey, IPDFileItem> callback);
}

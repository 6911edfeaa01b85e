/*
 * Declares the folder manager, which both browses folder items and runs storage operations on
 * them, with IPDMediaKey as the parent key type. Keys are built from a repository key and a name,
 * or from a list of names for media keys. Items are built from a name with optional metadata, and
 * default and device folder keys come ready-made. Copy, move, remove and add declare
 * PDStorageManagerException and, like expunge, return a String and report through a callback. The
 * nested callbacks fix the generic types for folders.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

import java.util.List;
import java.util.Map;

/**
 * This interface provides access to folder storage CRUD operations.
 * 
 */

public interface IPDFolderStorageManager extends IPDBrowsableManager<IPDFolderKey, IPDFolderItem>, IPDStorageManager<IPDFolderKey, IPDFolderItem, IPDMediaKey, IPDStoragePreferences> {
    IPDFolderKey createFolderKey(IPDRepositoryKey repositoryKey, String name);
    List<IPDMediaKey> createFileKeys(IPDRepositoryKey repositoryKey, List<String>names);

    IPDFolderItem createItem(String name);
    IPDFolderItem createItem(String name, Map<String, String> metadata);
    
    IPDFolderKey getDefaultFolder();
    IPDFolderKey getDeviceFolderKey();
    
    /**
     * Copy results are typed as IPDMediaItem<IPDFolderKey> rather than IPDFolderItem. The list
     * overload below takes the same overwrite flag and callback for several media keys at once.
     */
    String copy(IPDFolderKey destinationKey, 
            IPDMediaKey mediaKey, 
            boolean overwrite,
            IPDStorageManager.IPDStorageCallback<IPDFolderKey,IPDMediaItem<IPDFolderKey>> callback) throws PDStorageManagerException;

    String copy(IPDFolderKey destinationKey, 
            final List<IPDMediaKey> mediaKey, 
            boolean overwrite,
            IPDStorageManager.IPDStorageCallback<IPDFolderKey,IPDMediaItem<IPDFolderKey>> callback) throws PDStorageManagerException;
    
    String move(IPDFolderKey destinationKey, 
                List<IPDMediaKey> fileKey, 
                IPDStorageManager.IPDStorageCallback<IPDFolderKey,IPDMediaItem<IPDFolderKey>> callback)  throws PDStorageManagerException;

    /**
     * Expunge takes only folder keys and, unlike remove, declares no checked exception.
     */
    String expunge(List<IPDFolderKey> items, IPDStorageManager.IPDStorageCallback<IPDFolderKey, IPDFolderItem> callback);

    /**
     * Remove and add type both keys and the callback on IPDMediaKey, so their results carry no
     * folder-specific types.
     */
    String remove (IPDMediaKey parentKey, IPDMediaKey fileKey, IPDStorageManager.IPDStorageCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback) throws PDStorageManagerException;

    String add    (IPDMediaKey parentKey, IPDMediaKey fileKey, IPDStorageManager.IPDStorageCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback) throws PDStorageManagerException;

    public interface IPDFolderBrowsableCallback
            extends IPDBrowsableManager.IPDBrowsableCallback<IPDFolderKey, IPDFolderItem> {
    }

    /**
     * Callback interface to create, update operations on IPDFolderStorageManager.
     * Inherits all lifecycle methods from IPDStorageCallback.<p>
     *
     */
    public interface IPDFolderStorageCallback
            extends IPDStorageManager.IPDStorageCallback<IPDFolderKey, IPDFolderItem> {

    }

    /**
     * Callback interface to download folder operation (Folder Stream) of IPDFolderStorageManager.
     * It inherits all life cycle methods from IPDStreamCallback.<p>
     *
     */
    public interface IPDFolderStreamCallback
            extends IPDStorageManager.IPDStreamCallback<IPDFolderKey> {

    }
}

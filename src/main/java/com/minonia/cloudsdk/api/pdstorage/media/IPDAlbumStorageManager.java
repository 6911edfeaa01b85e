/*
 * Declares the album manager, which both browses and stores album items keyed by IPDAlbumKey, with
 * IPDMediaKey as the parent key type. Album keys come from a repository id and an album id, and
 * new items from a repository id. Add and remove take a parent key and a media key, return a
 * String and report to an album storage callback. The nested callbacks fix the generic browse,
 * storage and stream callbacks to album types.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;

public interface IPDAlbumStorageManager extends IPDBrowsableManager<IPDAlbumKey, IPDAlbumItem>, IPDStorageManager<IPDAlbumKey, IPDAlbumItem, IPDMediaKey, IPDStoragePreferences> {

    static final String FILTER_ISTHUMB = "FILTER_ISTHUMB";
    
    IPDAlbumKey  createAlbumKey(String repositoryId, String albumId);
    IPDAlbumItem createItem(String repositoryId);
    
    String remove(IPDMediaKey parentKey, IPDMediaKey              albumKey, IPDAlbumStorageManager.IPDAlbumStorageCallback callback);
    String add   (IPDMediaKey parentKey, IPDMediaKey fileKey, IPDAlbumStorageManager.IPDAlbumStorageCallback callback);

    public interface IPDAlbumBrowsableCallback
            extends IPDBrowsableManager.IPDBrowsableCallback<IPDAlbumKey, IPDAlbumItem> {
    }

    /**
     * Callback interface to handle the results of async album storage
     * operations.
     * 
     */
    public interface IPDAlbumStorageCallback 
            extends IPDStorageManager.IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> {
    }

    public interface IPDAlbumStreamCallback 
    extends IPDStorageManager.IPDStreamCallback<IPDAlbumKey> {    

    }
}

package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;

/**
 * <p>Provide an abstraction for Playlist Storage operations.</p>
 */
public interface IPDPlaylistStorageManager extends IPDStorageManager<IPDPlaylistKey, IPDPlaylistItem, IPDMediaKey, IPDStoragePreferences>, IPDBrowsableManager<IPDPlaylistKey, IPDPlaylistItem> {

    /**
     * Filter name string whose value equals the constant's own name.
     */
    String FILTER_ISTHUMB = "FILTER_ISTHUMB";


    /**
     * Adds the given media to the playlist.
     *
     * @param filesKey the key of the media
     * @param listKey the key of the playlist
     * @param userCallback the callback notified during the operation
     * @return the tag associated to this request instance
     */
    String add(final IPDMediaKey filesKey, final IPDMediaKey listKey, final IPDPlaylistStorageManager.IPDPlaylistStorageCallback userCallback);

    /**
     * Removes the given media from the playlist.
     *
     * @param filesKey the key of the media
     * @param listKey the key of the playlist
     * @param userCallback the callback notified during the operation
     * @return the tag associated to this request instance
     */
    String remove(final IPDMediaKey filesKey, final IPDMediaKey listKey, final IPDPlaylistStorageManager.IPDPlaylistStorageCallback userCallback);

    /**
     * Builds a playlist item from a path alone, with no name.
     */
    IPDPlaylistItem createItem(String path);

    /**
     * Builds a key from a name and a path. add and remove accept any IPDMediaKey, not only
     * playlist keys.
     */
    IPDPlaylistKey createPlaylistKey(String name, String path);

    /**
     * Binds the generic browsable callback to playlist keys and items.
     */
    public interface IPDPlaylistBrowsableCallback extends IPDBrowsableManager.IPDBrowsableCallback<IPDPlaylistKey, IPDPlaylistItem> {
    }

    /**
     * Interface used as optional argument of the provided storage operations.
     * <p/>
     * This interface defines a set of callbacks that will be called during the execution of the requested operation.
     * The returned item may not be completed by the caller since the operation may not be completed aware this object
     * is returned.
     * <p/>
     * The requestTag is returned when the callbacks are called to make linking between the returned item and the
     * callbacks.
     *
     */
    public interface IPDPlaylistStorageCallback extends IPDStorageManager.IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> {
    }

    /**
     * Interface used as optional argument of the provided playlist stream operations.
     * <p/>
     * This interface defines a set of callbacks that will be called during the execution of the requested operation.
     * The returned item may not be completed by the caller since the operation may not be completed aware this object
     * is returned.
     * <p/>
     * The requestTag is returned when the callbacks are called to make linking between the returned item and the
     * callbacks.
     *
     */
    public interface IPDPlaylistStreamCallback extends IPDStorageManager.IPDStreamCallback<IPDPlaylistKey> {

    }
}

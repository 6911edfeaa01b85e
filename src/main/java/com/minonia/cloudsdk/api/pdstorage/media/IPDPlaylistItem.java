package com.minonia.cloudsdk.api.pdstorage.media;

/**
 * Playlist item related to {@link IPDPlaylistStorageManager} browsable manager.
 *
 * This interface gives access to the item's properties.
 *
 */
public interface IPDPlaylistItem extends IPDMediaItem<IPDPlaylistKey> {

    /**
     * Reports whether the playlist is marked as shared.
     */
    boolean isShared();

    String getPath();

}

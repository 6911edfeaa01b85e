package com.minonia.cloudsdk.api.pdstorage.media;

/**
 * key used to query an item from the Playlist Storage Manager.
 */
public interface IPDPlaylistKey extends IPDMediaKey {
}

/*
 * Playlist entry built on PDMediaItem and keyed by an IPDPlaylistKey; it always reports itself as
 * not shared.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;

public class PDPlaylistItem extends PDMediaItem<IPDPlaylistKey> implements IPDPlaylistItem {

    private String mPath;

    @Override
    public String getPath() {
        return mPath;
    }

    public PDPlaylistItem(IPDPlaylistKey playlistKey) {
        super(playlistKey);
    }

    @Override
    public String toString() {
        return String.format("<PLAYLIST> %s", super.toString());
    }

    @Override
    public boolean isShared() {
        return false;
    }

}

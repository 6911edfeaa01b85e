/*
 * Media key that reports its type as PLAYLIST; it adds no state to PDMediaKey.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;

import java.io.Serializable;

public class PDPlaylistKey extends PDMediaKey implements IPDPlaylistKey, Serializable {

    private static final long serialVersionUID = 0L;

    public PDPlaylistKey(String id, String path) {
        super(id, path);
    }

    public PDPlaylistKey(String path) {
        // For a playlist known only by its path, the id passed to PDKey is null.
        super(null, path);
    }

    @Override
    public EPDItemType getType() {
        return EPDItemType.PLAYLIST;
    }
}

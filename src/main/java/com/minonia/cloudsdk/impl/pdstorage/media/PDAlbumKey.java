package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;

import java.io.Serializable;

/**
 * The Key Album Class
 */
public class PDAlbumKey extends PDMediaKey implements IPDAlbumKey, Serializable {

    /**
     * Generated serial version
     */
    private static final long serialVersionUID = 0L;

    /**
     * Creates a new key given the details
     *
     * @param parentId    - Parent id of the item
     * @param path - Path of the item
     */
    public PDAlbumKey(String parentId, String path) {
        super(parentId, path);
    }

    /**
     * Keys built from a path alone have a null parent id.
     */
    public PDAlbumKey(String path) {
        super(null, path);
    }

    @Override
    public EPDItemType getType() {
        // The type is fixed, so every album key reports ALBUM regardless of its path.
        return EPDItemType.ALBUM;
    }
}

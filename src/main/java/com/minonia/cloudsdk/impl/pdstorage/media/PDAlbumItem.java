package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;

/**
 * The Album Item class
 */
public class PDAlbumItem extends PDMediaItem<IPDAlbumKey> implements IPDAlbumItem {

    /**
     * The path of this object
     */
    private String mPath;


    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Construct a new instance of this object
     *
     * @param key the key {@link IPDAlbumKey}
     */
    public PDAlbumItem(PDAlbumKey key) {
        super(key);

        // A null key leaves the path null. setPath changes only this item's path, not the key's.
        if (null != key) {
            mPath = key.getPath();
        }
    }

    @Override
    public String toString() {
        // The ALBUM tag is prefixed to the parent class's text.
        return String.format("<ALBUM> %s", super.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isShared() {
        // Albums always report themselves as not shared, whatever their contents.
        return false;
    }
}

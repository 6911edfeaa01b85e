/*
 * Base key for media entries: an id passed to PDKey, plus a path, a size and a repository key.
 * toString puts the path before PDKey's own text.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.api.PDKey;

import java.io.Serializable;

public abstract class PDMediaKey extends PDKey implements IPDMediaKey, Serializable {

    private static final long serialVersionUID = 0L;

    protected static final long SIZE_UNKNOWN = -1;

    private String mPath;
    protected long mSize;
    /**
     * Each key gets its own repository key object, and setRepository changes that object in place.
     */
    protected PDRepositoryKey mRepositoryKey = new PDRepositoryKey("");

    protected PDMediaKey(String id, String path) {
        super(id);
        mPath = path;
    }

    @Override
    public String toString() {
        return String.format("%s, %s", mPath, super.toString());
    }

    @Override
    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getRepository() {
        return ((mRepositoryKey != null) ? mRepositoryKey.getId() : null);
    }

    /**
     * The same string becomes both the id and the name of the repository key.
     */
    public void setRepository(String repository) {
        mRepositoryKey.setId(repository);
        mRepositoryKey.setName(repository);
    }

    public IPDRepositoryKey getRepositoryKey() {
        return mRepositoryKey;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

}

/*
 * Serializable pair of a content type string and a size, with a chunked flag that the constructor
 * leaves false and that changes only through setChunked.
 */
package com.minonia.cloudsdk.utils;

import java.io.Serializable;

public class ContentType  implements Serializable {

    protected String mType;
    protected long mSize;
    protected boolean mIsChunked= false;

    public ContentType(String type, long size) {
        mType = type;
        mSize = size;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setChunked(boolean isChunked) {
        mIsChunked = isChunked;
    }

    public boolean isChunked() {
        return mIsChunked;
    }
}

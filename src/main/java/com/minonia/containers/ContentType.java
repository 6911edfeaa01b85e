/*
 * Serializable holder of a content's MIME type string, its size as a long and a chunked flag; the
 * constructor sets type and size, and chunked stays false until setChunked is called.
 */
package com.minonia.containers;

import java.io.Serializable;

public class ContentType implements Serializable {
    
    private static final long serialVersionUID = -6191762094330106746L;
    private String mType;
    private long mSize;
    private boolean mIsChunked;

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

/*
 * Holds one repository entry's name, size and content type, plus a string attribute map that is
 * created with the object and never replaced, so the attribute methods never work on a null map.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

import java.util.HashMap;

/**
 * The Class RepositoryItem.
 */
public class RepositoryItem {

    /** The attributes. */
    private final HashMap<String, String> attributes = new HashMap<String, String>();

    private String name;

    private long size;

    private String contentType;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final String getContentType() {
        return contentType;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value; hasAttribute
     * tells those two cases apart.
     */
    public final String getAttribute(String key) {
        return attributes.get(key);
    }

    public final boolean hasAttribute(String key) {
        return attributes.containsKey(key);
    }

    public final void putAttribute(String key, String value) {
        attributes.put(key, value);
    }
}

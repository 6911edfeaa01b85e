package com.minonia.p2p.containers;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Represents storage space 
 */
public class StorageSpace implements Serializable {
    
    public static final String TOTAL = "total";
    public static final String USED = "used"; 
    
    public StorageSpace(long total, long used) {
    }
    
    public StorageSpace(JSONObject json)
    {
        // A missing key, or a value that cannot be read as a number, becomes 0. A null json throws
        // NullPointerException.
        this(json.optLong(TOTAL, 0), json.optLong(USED, 0));
    }

    public JSONObject asJson() {
        return null;
    }

    /**
     * Return total space 
     * @return
     */
    public long getTotal() {
        return -1;
    }

    /**
     * Return used space in bytes
     * @return
     */
    public long getUsed() {
        return -1;
    }

    /**
     * Return available space in bytes
     * @return
     */
    public long getAvailable() {
        return -1;
    }
}

/*
 * Holds the common state of a stored item: its key, owner, shared flag, display name and two
 * timestamps kept as longs. The constructor takes the key and, when it is a PDKey, seeds the name
 * from the key's identifier. The getters and setters then read and write these fields directly,
 * and toString and getId read the identifier back through the same PDKey cast.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;

import java.io.Serializable;

/**
 * The PDItem class
 * 
 * @param <K>
 *            the PD key
 */
public abstract class PDItem<K extends IPDKey> implements IPDItem<K>, Serializable {
    
    protected K mKey;
    protected String mOwner;
    protected boolean mShared = false;
    protected String mName;
    
    private long mCreationDate;
    private long mLastModifiedDate;
    
    
    /**
     * Constructor.
     * 
     * @param key
     *            the unique key of the PD item
     */
    protected PDItem(K key) {
        // A null key leaves both mKey and mName null, so getKey, getId and getName all return null
        // until setName is called.
        if (key != null) {
            // default name is the key identifier
            if (key instanceof PDKey) {
                mName = ((PDKey) key).getId();
            }
            mKey = key;
        }
    }
    
    @Override
    public String toString() {
        // Example: with no PDKey and name "a" this gives "id=null name=a"; with a key whose id is
        // "42" it becomes "id=42 name=a".
        String info = String.format("id=%s name=%s", null, mName);
        if (mKey != null && mKey instanceof PDKey) {
            info = String.format("id=%s name=%s", ((PDKey) mKey).getId(), mName);
        }
        return info;
    }
    
    /**
     * Casts the key to PDKey, so a non-null key of any other IPDKey type throws ClassCastException
     * here; a null key gives null.
     */
    public String getId() {
        return (getKey() != null) ? ((PDKey) getKey()).getId() : null;
    }
    
    @Override
    public String getName() {
        return mName;
    }
    
    @Override
    public boolean isShareItem() {
        return this.mShared;
    }
    
    @Override
    public String getOwner() {
        return this.mOwner;
    }
    
    @Override
    public K getKey() {
        return this.mKey;
    }
    
    
    @Override
    public void setShareItem(boolean share) {
        this.mShared = share;
    }

    @Override
    public void setName(String name) {
        this.mName = name;
    }
    
    @Override
    public long getCreationDate() {
        return this.mCreationDate;
    }
    
    @Override
    public long getLastModifiedDate() {
        return this.mLastModifiedDate;
    }
    
    public void setCreationDate(long date) {
        this.mCreationDate = date;
    }
    
    public void setLastModifiedDate(long date) {
        this.mLastModifiedDate = date;
    }
}

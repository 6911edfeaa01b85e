package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.IPDKey;

import java.io.Serializable;

/**
 * PDKey abstract class.
 */
public abstract class PDKey implements IPDKey, Serializable {
	
    /* serialVersionUID */
    private static final long serialVersionUID = 0;    
    
    /**
     * The identifier.
     */
    private String mId;
    
	/**
     * Returns a string representation of the unique key.
     */
    @Override
    public String toString() {
        // "%s" turns a null id into the text "null", so this never returns null.
        return String.format("%s", mId);
    }
    
    /**
     * Constructor.
     *
     * @param id
     *            the unique ID of the item in the device
     */
    protected PDKey(String id) {
        // The id is stored without any check, and null is accepted.
        mId = id;
    }
    
    /**
     * Returns the identifier (id) of the item.
     *
     * @return the identifier (id) of the item
     */
    public String getId() {
        return mId;
    }
    
    /**
     * Sets the identifier {@link #getId() id} of the PD item.
     *
     * @param id
     *            the identifier {@link #getId() id} of the PD item
     */
    public void setId(String id) {
        // The id can change after construction. PDItem.getId and toString then report the new
        // value for items holding this key.
        mId = id;
    }
    
    
    @Override
    public abstract EPDItemType getType();
}

package com.minonia.containers;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of every item a container holds. The selected, deleted and loadedFromCache flags are
 * transient, so a deserialized item always has them false; only the content token, title and
 * creation date travel with it.
 */
public abstract class AbstractDescriptionItem implements Serializable {

    private static final long serialVersionUID = -7074131173840072372L;

    /**
     * Selection status
     */
    private transient boolean selected;
    
    /**
     * Is this item already deleted?
     */
    private transient boolean deleted;

    /**
     * Content Token
     */
    private String mContentToken;
    
    /**
     * Whether this item was loaded from the cache
     */
    private transient boolean loadedFromCache;
    
    /**
     * title general to all subclasses
     */
    private String mTitle = "";
    
    /**
     * the date that the item was created
     */
    private Date mCreationDate;

    protected AbstractDescriptionItem() { }

    public boolean isSelected() {
        return selected;
    }
    
    public void setSelected(boolean value) {
        selected = value;
    }
    
    /**
     * @return true if this item is already deleted, false if not deleted yet
     */
    public boolean isDeleted() {
        return deleted;
    }
    
    public void setDeleted(boolean value) {
        deleted = value;
    }

    /**
     * Subclasses decide this; DescriptionItem returns null.
     */
    public abstract Date getLastModifiedDate();

    public String getContentToken() { return mContentToken;}
    public void setContentToken(String token) { mContentToken = token;}

    public void setLoadedFromCache(boolean mLoadedFromCache) {
        this.loadedFromCache = mLoadedFromCache;
    }


    public boolean isLoadedFromCache() { return loadedFromCache; }
    
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
    
    public void setCreationDate(Date date) {
        this.mCreationDate = date; 
    }
    
    public Date getCreationDate() {
        return mCreationDate;
    }
}

/*
 * Holds the parameters for loading a list of shares: a since/until window, a count, a previous
 * uid, a filter string, a moving-towards-top flag, a filter uid and a LoadingType. The deprecated
 * direction accessors and the filter accessors read and write one field, so a write through either
 * pair shows through the other. Being Serializable, it carries all these fields as standard Java
 * serialization.
 */
package com.minonia.cloudshare.api;

import java.io.Serializable;
import java.util.Date;

public class ShareDefinitionParameters implements Serializable
{
    /**
     * Fixed so that serialized instances still deserialize after compatible changes to the class.
     */
    private static final long serialVersionUID = 2954496618104303942L;
    private Date mSince;
    private Date mUntil;
    private String mPrevUid;
    /**
     * Defaults to 0 until setCount is called; the reference fields default to null and the flag to
     * false.
     */
    private int mCount;
    /**
     * Backs both getDirection/setDirection and getFilter/setFilter.
     */
    private String mDirection;
    private boolean mMovingTowardsTop;
    private String mFilterUid;
    private LoadingType mLoadingType;
    public static final String IN_BOUND_DIRECTION = "inbound";
    public static final String OUT_BOUND_DIRECTION = "outbound";
    public static final String INBOUND_OUTBOUND = "inbound_outbound";
    public static final String GROUPSPACE = "groupspace";
    public static final String REFERRAL = "referral";
    public static final String UNVIEWED_IN_BOUND_DIRECTION = "unviewed";
    
    public void setLoadingType(final LoadingType mLoadingType) {
        this.mLoadingType = mLoadingType;
    }
    
    public LoadingType getLoadingType() {
        return this.mLoadingType;
    }
    
    @Deprecated
    public String getDirection() {
        return this.mDirection;
    }
    
    @Deprecated
    public void setDirection(final String direction) {
        this.mDirection = direction;
    }
    
    /**
     * Same field as getDirection, so setFilter("inbound") makes getDirection return "inbound" too.
     */
    public String getFilter() {
        return this.mDirection;
    }
    
    public void setFilter(final String direction) {
        this.mDirection = direction;
    }
    
    public Date getSince() {
        return this.mSince;
    }
    
    public void setSince(final Date since) {
        // The Date is stored as given, not copied, so later changes to that Date object show
        // through getSince; setUntil works the same way.
        this.mSince = since;
    }
    
    public Date getUntil() {
        return this.mUntil;
    }
    
    public void setUntil(final Date until) {
        this.mUntil = until;
    }
    
    public void setCount(final int count) {
        this.mCount = count;
    }
    
    public int getCount() {
        return this.mCount;
    }
    
    public void setPrevUid(final String prevUid) {
        this.mPrevUid = prevUid;
    }
    
    public String getPrevUid() {
        return this.mPrevUid;
    }
    
    public void setMovingTowardsTop(final boolean movingTowardsTop) {
        this.mMovingTowardsTop = movingTowardsTop;
    }
    
    public boolean isMovingTowardsTop() {
        return this.mMovingTowardsTop;
    }
    
    public void setFilterUid(final String filterUid) {
        this.mFilterUid = filterUid;
    }
    
    public String getFilterUid() {
        return this.mFilterUid;
    }

    /** How a share list is loaded. */
    public enum LoadingType {
        /** Everything is marked dirty, so open loaders refresh at once. */
        MARK_ALL_DIRTY,
        /** Only what is cached. */
        CACHE_ONLY,
        /** The current page again when it is stale. */
        RELOAD_CURRENT_PAGE_IF_REQUIRED
    }
}

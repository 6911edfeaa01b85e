package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api;

import java.io.Serializable;
import java.util.Date;

/**
 * An instance of this class holds parameters used when making share api requests.
 */
public class ShareDefinitionParameters implements Serializable {

    private static final long serialVersionUID = 2954496618104303942L;

    public static final String IN_BOUND_DIRECTION = "inbound";

    public static final String OUT_BOUND_DIRECTION = "outbound";

    /**
     * Specifies to load unviewed inbound shares.
     */
    public static final String UNVIEWED_IN_BOUND_DIRECTION = "unviewed";

    public static final String GROUP_SPACE = "groupspace";

    private int mCount;

    private String mFilter;

    private String mFilterName;

    private String mFilterUid;

    private ShareDefinitionParameters$LoadingType mLoadingType;

    private boolean mMovingTowardsTop;

    private int mOffsetPosition = 0;

    private String mPrevUid;

    private Date mSince;

    private String mSortOrder;

    private Date mUntil;

    /**
     * Use to tell the loaders what to do.
     * 
     * @param loadingType
     *            -- the loading type
     */
    public void setLoadingType(ShareDefinitionParameters$LoadingType loadingType) {
        this.mLoadingType = loadingType;
    }

    /**
     * Gets the loading type set by
     * {@link #setLoadingType(ShareDefinitionParameters$LoadingType) setLoadingType}
     * 
     * @return the loading type
     */
    public ShareDefinitionParameters$LoadingType getLoadingType() {
        return mLoadingType;
    }

    /**
     * Gets the filter that was last set
     * 
     * @return the filter
     */
    public String getFilter() {
        return mFilter;
    }

    /**
     * @param mFilter
     *            the filter to set
     */
    public void setFilter(String mFilter) {
        this.mFilter = mFilter;
    }

    /**
     * @return the date
     */
    public Date getSince() {
        return mSince;
    }

    /**
     * @param since
     *            the date to set
     */
    public void setSince(Date since) {
        mSince = since;
    }

    /**
     * @return the date
     */
    public Date getUntil() {
        return mUntil;
    }

    /**
     * @param mUntil
     *            the date to set
     */
    public void setUntil(Date mUntil) {
        this.mUntil = mUntil;
    }

    /**
     * Specifies the number of results that are returned by a request.
     * 
     * @param count
     *            -- the number of results
     */
    public void setCount(int count) {
        this.mCount = count;
    }

    /**
     * Specifies the number of results that are returned by a request.
     * 
     * @return the number of results returned
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Gets the previous uid that was set by {@link #setPrevUid(String) setPrevUID}
     * 
     * @return the previous uid
     */
    public String getPrevUid() {
        return mPrevUid;
    }

    /**
     * Specifies a uid in the future so that you can get a list of shares before that share.
     * 
     * @param mPrevUid
     *            the previous uid
     */
    public void setPrevUid(String mPrevUid) {
        this.mPrevUid = mPrevUid;
    }

    /**
     * Used to indicate if the next request, will load more data or is just a refresh
     * 
     * @param pIsMoving
     *            if next request will load more data.
     */
    public void setMovingTowardsTop(boolean pIsMoving) {
        mMovingTowardsTop = pIsMoving;
    }

    /**
     * Used to indicate if the next request, will load more data or is just a refresh
     */
    public boolean isMovingTowardsTop() {
        return mMovingTowardsTop;
    }

    /**
     * Specifies if the loader should use the filter uid and load before this uid (if available
     * applicable).
     * 
     * @param pUuid
     */
    public void setFilterUid(String pUuid) {
        mFilterUid = pUuid;
    }

    /**
     * Gets the filter uid that was set by {@link #setFilterUid(String)}
     */
    public String getFilterUid() {
        return mFilterUid;
    }

    /**
     * Specifies the name of the share
     * 
     * @param pName
     */
    public void setFilterName(String pName) {
        mFilterName = pName;
    }

    /**
     * Gets the name of the share set by {@link #setFilterName(String)}
     */
    public String getFilterName() {
        return mFilterName;
    }

    /**
     * Used when loading data from the cache. Tells where in the middle of the cached pages the
     * first item in the page should be.
     * 
     * @param pPosition
     */
    public void setOffsetPosition(int pPosition) {
        mOffsetPosition = pPosition;
    }

    /**
     * Gets the offset position that was set by {@link #setOffsetPosition(int)}
     */
    public int getOffsetPosition() {
        return mOffsetPosition;
    }

    /**
     * @return the mSortOrder
     */
    public String getSortOrder() {
        return mSortOrder;
    }

    /**
     * @param sortOrder
     *            the mSortOrder to set
     */
    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }
}

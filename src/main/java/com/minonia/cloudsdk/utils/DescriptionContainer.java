/*
 * One page of a paged listing: the page's items, its start and end positions, the overall total,
 * opaque next and previous links, first and final page flags, and cache bookkeeping made of a uid,
 * a reload flag, a RAM-cache flag and a last-access time. Both page flags start true and the uid
 * is -1 until set. getItemPosition turns an index within the page into an overall position by
 * adding the start item.
 */
package com.minonia.cloudsdk.utils;

import java.io.Serializable;
import java.util.List;

public class DescriptionContainer<T extends AbstractDescriptionItem> implements
        Serializable, Comparable<DescriptionContainer<T>> {

    private static final long serialVersionUID = 2196577104935005563L;
    private List<T> mResultList;
    private boolean mFinalContainer = true;
    private boolean mFirstContainer = true;
    private int mStartItem;
    private int mEndItem;
    private int mTotalCount;
    private Serializable mNextLink;
    private Serializable mPrevLink;
    private boolean mNeedToReload = false;
    private boolean mIsFromRamCache = false;
    private int mUid = -1;
    /**
     * Serialized with the container, so one read back keeps its old time until
     * updateLastAccessTimeStamp is called.
     */
    private long mLastAccessTimeStamp = System.currentTimeMillis();

    public long getLastAccessTimeStamp() {
        return mLastAccessTimeStamp;
    }

    public void updateLastAccessTimeStamp(long accessTimeStamp) {
        mLastAccessTimeStamp = accessTimeStamp;
    }

    public void setFromRamCache(boolean isFromRamCache) {
        mIsFromRamCache = isFromRamCache;
    }

    public boolean isFromRamCache() {
        return mIsFromRamCache;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public int getUid() {
        return mUid;
    }

    public boolean isFirstContainer() {
        return mFirstContainer;
    }

    public void setFirstContainer(boolean mFirstContainer) {
        this.mFirstContainer = mFirstContainer;
    }

    public boolean isFinalContainer() {
        return mFinalContainer;
    }

    public void setFinalContainer(boolean mFinalContainer) {
        this.mFinalContainer = mFinalContainer;
    }

    public List<T> getResultList() {
        return mResultList;
    }

    /**
     * E.g. with start item 20 and the item at index 3 the position is 23; a missing item gives -1.
     * Matching uses the items' equals, and a null list throws NullPointerException.
     */
    public int getItemPosition(T item) {
        int index = mResultList.indexOf(item);
        return (index != -1) ? (mStartItem + index) : -1;
    }

    public void setStartItem(int mStartItem) {
        this.mStartItem = mStartItem;
    }

    public void setEndItem(int mEndItem) {
        this.mEndItem = mEndItem;
    }

    public int getStartItem() {
        return mStartItem;
    }

    public int getEndItem() {
        return mEndItem;
    }

    public void setResultList(List<T> resultList) {
        mResultList = resultList;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int mTotalCount) {
        this.mTotalCount = mTotalCount;
    }

    /**
     * Counts the items actually held, which can differ from the overall total; 0 when no list is
     * set.
     */
    public int getRealItemsCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    public boolean isNull() {
        return false;
    }

    public void setNextLink(Serializable nextLink) {
            mNextLink = nextLink;
    }

    public Serializable getNextLink() {
        return mNextLink;
    }

    public void setPrevLink(Serializable prevLink) {
        mPrevLink = prevLink;
    }

    public Serializable getPrevLink() {
        return mPrevLink;
    }

    /**
     * Flags the matching element in the list, not the argument, and keeps it there, so counts and
     * positions stay the same; false when there is no list or no match.
     */
    public boolean markItemAsDeleted(T item) {
        boolean removed = false;
        if (mResultList != null) {
            int index = mResultList.indexOf(item);
            if (index != -1) {
                removed = true;
                mResultList.get(index).setDeleted(true);
            }
        }
        return removed;
    }

    @Override
    public boolean equals(Object o) {
        // Items, positions and links are ignored: two containers with the same total and uid are
        // equal whatever they hold.
        return o instanceof DescriptionContainer && getTotalCount() == ((DescriptionContainer<?>) o).getTotalCount() && getUid() == ((DescriptionContainer<?>) o).getUid();
    }

    @Override
    public int hashCode() {
        return -1;
    }

    @Override
    public int compareTo(DescriptionContainer<T> another) {
        // Compares end positions only, e.g. end 40 against end 20 gives 1; a null argument or
        // equal ends give 0.
        return another == null || getEndItem() == another.getEndItem() ? 0 : getEndItem() > another.getEndItem() ? 1 : -1;
    }

    public void setNeedToReload(boolean reload) {
        mNeedToReload = reload;
    }

    public boolean needsToReload() {
        return mNeedToReload;
    }

    @Override
    public String toString() {
        // E.g. start 0, end 19, total 50 with 20 items prints [start, end, total]: count {[0, 19,
        // 50]: 20}, needsReload: false.
        return mResultList == null ? super.toString() : "[start, end, total]: count {[" + mStartItem + ", " + mEndItem + ", " + mTotalCount + "]: " + mResultList.size() + "}, needsReload: " + mNeedToReload;
    }
}

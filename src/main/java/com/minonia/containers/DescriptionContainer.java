/*
 * Holds one page of items from a larger result set: the item list, the start and end positions it
 * covers, the overall total, first and final page flags, and opaque next and previous links for
 * fetching neighbouring pages. Pages are ordered by end position. A last-access timestamp, set at
 * construction and then updated by callers, records when the page was last used, and a reload flag
 * marks pages that must be fetched again. Item lookups rely on the items' own equals.
 */
package com.minonia.containers;

import java.io.Serializable;
import java.util.List;

public class DescriptionContainer <T extends AbstractDescriptionItem> implements Serializable, Comparable<DescriptionContainer<T>> {

    private static final long serialVersionUID = 2196577104935005563L;

    private List<T> mResultList;
    
    /**
     * Both flags default to true, so a freshly built container counts as a single complete page
     * until a loader clears them.
     */
    private boolean mFinalContainer = true;
    
    private boolean mFirstContainer = true;
    
    private int mStartItem;
    private int mEndItem;
    private int mTotalCount;

    private boolean mIsFromRamCache;

    /**
     * The unique identifier of this container
     */
    private int mUid = -1;

    /**
     * Starts at construction time; afterwards only updateLastAccessTimeStamp changes it, to
     * whatever value the caller passes.
     */
    private long mLastAccessTimeStamp = System.currentTimeMillis();

    private boolean mNeedToReload;

    /**
     * Opaque serializable tokens for the neighbouring pages; the container stores them without
     * interpreting them.
     */
    private Serializable mNextLink;

    private Serializable mPrevLink;

    public DescriptionContainer() { }

    public long getLastAccessTimeStamp() {
        return mLastAccessTimeStamp;
    }

    public void updateLastAccessTimeStamp(long lastAccessTimeStamp) {
        mLastAccessTimeStamp = lastAccessTimeStamp;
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
    
    public void setFirstContainer(boolean isFirstContainer) {
        mFirstContainer = isFirstContainer;
    }

    public boolean isFinalContainer() {
        return mFinalContainer;
    }

    public void setFinalContainer(boolean isFinalContainer) {
        mFinalContainer = isFinalContainer;
    }

    public List<T> getResultList() {
        return mResultList;
    }

    /**
     * Converts a list index into an absolute position by adding the page's start, e.g. start 40
     * and index 3 give 43; the result is -1 if the item is absent. Throws if the result list was
     * never set.
     */
    public int getItemPosition(T item) {
        int offset = mResultList.indexOf(item);
        return offset!=-1 ? mStartItem + offset : -1;        
    }

    public void setStartItem(int startItem) {
        mStartItem = startItem;
    }

    public void setEndItem(int endItem) {
        mEndItem = endItem;
    }
    public int getStartItem() {
        return mStartItem;
    }
    public int getEndItem() {
        return mEndItem;
    }

    public void setResultList(List<T> resultList) {
        this.mResultList = resultList;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }
    
    /**
     * Unlike getTotalCount, this counts only the items held here, and gives 0 when no list is set.
     */
    public int getRealItemsCount() {
        return mResultList==null ? 0 : mResultList.size();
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
     * @param itemToDelete item to be marked as deleted
     * @return true if the item was found and marked as deleted, false if the item is not in this container
     */
    public boolean markItemAsDeleted(T itemToDelete) {
        // Finds the container's own instance through equals and flags that one, so the caller may
        // pass a different object with the same identity.
        if (mResultList != null) {
            int positionOfItem = mResultList.indexOf(itemToDelete);
            if (positionOfItem != -1) {
                mResultList.get(positionOfItem).setDeleted(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Method to compare the <code>endItem</code>'s both to define which one
     * that came first. It implements the interface {@link Comparable}
     * 
     * @param o
     * @return 0 if they are equal or o is null, 1 if the current object is bigger, -1 if the
     *         current object is smaller;
     */
    @Override
    public int compareTo(DescriptionContainer<T> o) {
        // Only the end positions are compared, so a page ending at 50 against one ending at 30
        // gives 1; a null argument yields 0 rather than throwing.
        int answer = 0; //They are equals
        if (o!=null && getEndItem()!=o.getEndItem()) {
            answer = getEndItem() > o.getEndItem() ? 1 : -1; 
        }
        return answer;
    }

    public void setNeedToReload(boolean needToReload) {
        mNeedToReload = needToReload;
    }
    
    public boolean needsToReload() {
        return mNeedToReload;
    }
    
    @Override
    public String toString() {
        // [start, end, total]: count
        String value = super.toString();
        // Without a list the default Object form is returned; with one, e.g. start 0, end 19,
        // total 100 and 20 items, the text reads [0, 19, 100]: 20.
        if (mResultList != null) {
            value = "[start, end, total]: count {[" + mStartItem + ", " + mEndItem + ", " + mTotalCount + "]: " + mResultList.size() + "}, needsReload: " + mNeedToReload;
        }     
        return value;
    }
}

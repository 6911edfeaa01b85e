package com.minonia.cloudsdk.impl.pdsync;

import com.minonia.cloudsdk.api.pdsync.IPDSyncProgressInfo;

import java.util.Map;

/**
 * Progress information during synchronization. Object of this class will be passed to
 * {@code IPDSyncCallback} indicating the status of the current synchronization.
 * 
 */
public class PDSyncProgressInfoImpl implements IPDSyncProgressInfo {

    /**
     * The setters do no range checks, so transferred may exceed total, and values may be negative.
     */
    private long itemTotalData = 0;
    private long itemTransferredData = 0;
    private int listIndex;
    private int listTotal;
    private Map<String, Object> additionalInfo;

    /**
     * Get the total data of the item included in the callback.
     * 
     * @return the total data of the item
     */
    @Override
    public long getItemTotalData() {
        return this.itemTotalData;
    }

    /**
     * Set values for the total data of the item included in the callback.
     * 
     * @param itemTotalData the total data of the item
     */
    public final void setItemTotalData(final long itemTotalData) {
        this.itemTotalData = itemTotalData;
    }

    /**
     * Index of the current item in the current operation.
     * 
     * @return the index of the current item
     */
    @Override
    public int getListIndex() {
        return this.listIndex;
    }

    /**
     * Set values for the current item in the current operation.
     * 
     * @param listIndex the index of the current item
     */
    public final void setListIndex(final int listIndex) {
        this.listIndex = listIndex;
    }

    /**
     * Get the total number of items to be transferred.
     * 
     * @return the total number of items
     */
    @Override
    public int getListTotal() {
        return this.listTotal;
    }

    /**
     * Set values for the total number of items to be transferred.
     * 
     * @param listTotal the total number of items
     */
    public final void setListTotal(final int listTotal) {
        this.listTotal = listTotal;
    }

    /**
     * Get the total number of data transferred about the current item in the callback.
     * 
     * @return the data transferred
     */
    @Override
    public long getItemTransferredData() {
        return this.itemTransferredData;
    }

    /**
     * Set values for the total number of data transferred about the current item in the callback.
     * 
     * @param itemTransferredData the data transferred
     */
    public final void setItemTransferredData(final long itemTransferredData) {
        this.itemTransferredData = itemTransferredData;
    }

    /**
     * Default constructor.
     */
    public PDSyncProgressInfoImpl() {
        this(0L, 0L);
    }

    /**
     * Constructor taking starting values; the values are not used.
     * 
     * @param transferredData starting transferred data
     * @param totalData starting total data
     */
    private PDSyncProgressInfoImpl(final long transferredData, final long totalData) {
        
    }

    /**
     * To string method.
     * 
     * @return the progress as text
     */
    @Override
    public String toString() {
        // listIndex is printed as the count of items transferred. For example, listIndex 3,
        // listTotal 10, 512 of 2048 bytes gives "items transferred=3 over total=10, bytes
        // transferred=512 over total=2048". The prefix comes from Object.toString.
        return String
                .format("%s: items transferred=%d over total=%d, bytes transferred=%d over total=%d",
                        super.toString(), this.listIndex, this.listTotal,
                        this.itemTransferredData, this.itemTotalData);
    }

    /**
     * This method will provide the additional Information.
     * 
     * @return a Map&lt;String,Object&gt; of additionalInformation
     */
    @Override
    public Map<String, Object> getAdditionalInfo() {
        // Nothing in this class sets additionalInfo, so it returns null unless code outside this
        // class assigns it.
        return this.additionalInfo;
    }
}

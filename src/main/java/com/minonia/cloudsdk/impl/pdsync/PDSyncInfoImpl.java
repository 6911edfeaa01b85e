package com.minonia.cloudsdk.impl.pdsync;

import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncInfo;

import java.util.Date;
import java.util.List;

/**
 * PD Sync information Implementation.
 */
public class PDSyncInfoImpl implements IPDSyncInfo {

    /**
     * No setters exist here, so every field keeps its default of 0, null or an empty value unless
     * code outside this class sets it.
     */
    private long lastSyncSuccessTime;
    private EPDSyncResultCode lastSyncStatus;
    private int totalServerCount;
    private int totalCountToRestore;
    private int totalSyncedCount;
    private int pendingCount;
    private int lastSyncNewItems;
    private List<Object> syncAdditionalInfo;

    /**
     * Gets the last sync success time.
     * 
     * @return the last sync success time
     */
    @Override
    public long getLastSyncSuccessTime() {
        return this.lastSyncSuccessTime;
    }

    /**
     * Gets the last sync status.
     * 
     * @return the last sync status
     */
    @Override
    public EPDSyncResultCode getLastSyncStatus() {
        return this.lastSyncStatus;
    }

    /**
     * Gets the pending count.
     * 
     * @return the pending count
     */
    @Override
    public int getPendingCount() {
        return this.pendingCount;
    }

    /**
     * Gets the total Server Count.
     * 
     * @return the total Server Count
     */
    @Override
    public int getTotalServerCount() {
        return this.totalServerCount;
    }

    /**
     * Gets the count of items to restore.
     * 
     * @return the count
     */
    @Override
    public int getTotalCountToRestore() {
        return this.totalCountToRestore;
    }

    /**
     * Gets the total Synced Count.
     * 
     * @return the total Synced Count
     */
    @Override
    public int getTotalSyncedCount() {
        return this.totalSyncedCount;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public int getLastSyncNewItems() {
        return this.lastSyncNewItems;
    }

    /**
     * Gets the sync additional information.
     * 
     * @return the sync additional information
     */
    @Override
    public List<Object> getSyncAdditionalInfo() {
        // Returns the stored list itself, which may be null.
        return this.syncAdditionalInfo;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String toString() {
        // The time is read as epoch milliseconds, so 0 prints the epoch start. totalCountToRestore
        // and syncAdditionalInfo are not printed.
        final StringBuilder sb = new StringBuilder();
        sb.append("LastSyncSuccessTime = ").append(new Date(lastSyncSuccessTime));
        sb.append(" - LastSyncStatus = ").append(lastSyncStatus);
        sb.append(" - PendingCount = ").append(pendingCount);
        sb.append(" - TotalServerCount = ").append(totalServerCount);
        sb.append(" - TotalSyncedCount = ").append(totalSyncedCount);
        sb.append(" - LastSyncNewItems = ").append(lastSyncNewItems);
        return sb.toString();
    }

}

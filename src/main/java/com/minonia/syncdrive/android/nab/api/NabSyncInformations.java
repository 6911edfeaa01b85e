/*
 * Plain serializable holder for what synchronizations left: the end time of the last good one, its
 * new contact count and accounts, the status of the last run, and the server-side counts. Each
 * setter stores its value as given and each getter returns it, with no checks.
 */
package com.minonia.syncdrive.android.nab.api;

import com.bridato.syncdrive.android.model.nab.NabErrors;

import java.io.Serializable;
import java.util.List;

/**
 * What the last synchronizations left: when the last good one ended, its counts and accounts, the
 * state of the last one, and the counts on the server.
 */
public class NabSyncInformations implements Serializable {

    /**
     * Unset fields keep Java defaults: zero for the numbers and null for the status and the
     * account list.
     */
    private long lastSyncSuccessTime;
    private int lastSyncNewContacts;
    private int totalSyncedCount;
    private int totalServerCount;
    private int totalContactCountToRestore;
    private int pendingCount;
    /**
     * Writing this object throws unless the status object is serializable too.
     */
    private NabErrors lastSyncStatus;
    /**
     * The list is stored by reference, so later changes to it show through the getter. The list
     * and its accounts must be serializable for this object to be written.
     */
    private List<NabAccount> listNabAccount;

    public long getLastSyncSuccessTime() {
        return lastSyncSuccessTime;
    }

    public void setLastSyncSuccessTime(long lastSyncSuccessTime) {
        this.lastSyncSuccessTime = lastSyncSuccessTime;
    }

    public int getLastSyncNewContacts() {
        return lastSyncNewContacts;
    }

    public void setLastSyncNewContacts(int lastSyncNewContacts) {
        this.lastSyncNewContacts = lastSyncNewContacts;
    }

    public int getTotalSyncedCount() {
        return totalSyncedCount;
    }

    public void setTotalSyncedCount(int totalSyncedCount) {
        this.totalSyncedCount = totalSyncedCount;
    }

    public int getTotalServerCount() {
        return totalServerCount;
    }

    public void setTotalServerCount(int totalServerCount) {
        this.totalServerCount = totalServerCount;
    }

    public int getTotalContactCountToRestore() {
        return totalContactCountToRestore;
    }

    public void setTotalContactCountToRestore(int totalContactCountToRestore) {
        this.totalContactCountToRestore = totalContactCountToRestore;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public NabErrors getLastSyncStatus() {
        return lastSyncStatus;
    }

    public void setLastSyncStatus(NabErrors lastSyncStatus) {
        this.lastSyncStatus = lastSyncStatus;
    }

    public List<NabAccount> getListNabAccount() {
        return listNabAccount;
    }

    public void setListNabAccount(List<NabAccount> listNabAccount) {
        this.listNabAccount = listNabAccount;
    }
}

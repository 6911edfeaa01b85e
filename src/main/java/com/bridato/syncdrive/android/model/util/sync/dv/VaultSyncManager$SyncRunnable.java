/*
 * Holds the one delayed sync request that VaultSyncManager posts on its main-looper handler. It
 * turns the pending request type into a ContentResolver sync request unless the debounce rule
 * below holds it back. scheduleSync writes requestType before posting this runnable. run then
 * reads the manager's lastRequestTimestamp and writes its lastRunTimestamp.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

class VaultSyncManager$SyncRunnable implements Runnable {
    final VaultSyncManager manager;
    /**
     * Volatile because scheduleSync may set it from a thread other than the main thread, where run
     * executes.
     */
    volatile VaultSyncManager.RequestSyncType requestType;
    /**
     * Type handled by the previous run, used to debounce back-to-back refreshes.
     */
    private VaultSyncManager.RequestSyncType lastRequestType;

    private VaultSyncManager$SyncRunnable(VaultSyncManager manager) {
        this.manager = manager;
        this.requestType = VaultSyncManager.RequestSyncType.UNKNOWN;
        this.lastRequestType = VaultSyncManager.RequestSyncType.UNKNOWN;
    }

    VaultSyncManager$SyncRunnable(VaultSyncManager manager, byte marker) {
        this(manager);
    }

    @Override  // java.lang.Runnable
    public void run() {
        // Only DATA_CHANGED and PULL_TO_REFRESH count here; any other pending type never leads to
        // requestSync below and only moves into lastRequestType.
        boolean current = this.requestType != VaultSyncManager.RequestSyncType.DATA_CHANGED && this.requestType != VaultSyncManager.RequestSyncType.PULL_TO_REFRESH ? false : true;
        boolean previous = this.lastRequestType == VaultSyncManager.RequestSyncType.DATA_CHANGED || this.lastRequestType == VaultSyncManager.RequestSyncType.PULL_TO_REFRESH;
        long duration = System.currentTimeMillis() - this.manager.lastRequestTimestamp;
        if(current) {
            this.manager.lastRunTimestamp = System.currentTimeMillis();
        }

        // Debounce: skip when the last sync request was made too recently.
        boolean skip = current ? previous && duration <= 1250 : previous ? duration <= 60000 : duration <= 30000;
        if(!skip && current) {
            this.manager.requestSync(this.requestType);
        }

        this.lastRequestType = this.requestType;
        // Cleared so that a later run with no new scheduleSync call requests nothing.
        this.requestType = VaultSyncManager.RequestSyncType.UNKNOWN;
    }
}

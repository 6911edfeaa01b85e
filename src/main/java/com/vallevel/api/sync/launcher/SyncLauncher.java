/*
 * Contract for a sync launcher: getters and setters for parameters, databases and accounts, a
 * start and stop pair for syncs, and observer registration. The results of asynchronous work, such
 * as a sync or a pending count, reach the caller as SyncState callbacks to the registered
 * SyncObservers, not as return values.
 */
package com.vallevel.api.sync.launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sync launcher API: configures and runs the SyncML syncs of the databases.
 */
public interface SyncLauncher {

    void setAccountFilePath(String path) throws SyncException;

    Map<SyncConfigKey, Object> getSyncParameters() throws SyncException;

    void setSyncParameters(Map<SyncConfigKey, Object> parameters) throws SyncException;

    Map<SyncDatabaseConfigKey, Object> getDataBaseConfiguration(SyncDatabase database) throws SyncException;

    void registerDatabase(SyncDatabase database, Map<SyncDatabaseConfigKey, Object> configuration) throws SyncException;

    void setHttpHeaders(Map<String, String> headers);

    List<SyncAccount> getContactSyncAccounts();

    void setContactSyncAccounts(ArrayList<SyncAccount> accounts) throws SyncException;

    /**
     * Returns at once. Progress and the end of the sync arrive as states sent to the registered
     * observers.
     */
    void startSync(SyncProfile profile, SyncDatabase[] databases, SyncType type) throws SyncException;

    void resumeLastSync() throws SyncException;

    void stopSync(boolean suspend) throws SyncException;

    boolean isSyncing();

    /** The number of changes waiting; it arrives as a GET_PENDING_COUNT state. */
    void getPendingCount(SyncDatabase[] databases) throws SyncException;

    SyncHistoryList getHistory();

    void registerSyncObserver(SyncObserver observer) throws SyncException;

    void unregisterSyncObserver(SyncObserver observer) throws SyncException;

    void registerServiceObserver(ServiceObserver observer) throws SyncException;
}

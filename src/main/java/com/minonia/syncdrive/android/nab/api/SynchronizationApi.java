package com.minonia.syncdrive.android.nab.api;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

import java.util.List;
import java.util.Map;

/**
 * Synchronization part of the synchronization service.
 */
public interface SynchronizationApi {

    /** Blocks until the service is reached; true when it is. */
    boolean tryToConnect() throws NabException;

    OperationResult initiateSyncNow(Map<String, Object> params, ISyncProgressListener listener, IOperationObserver observer);

    void cancelOngoingSyncOp();

    List<NabAccount> getSyncAccounts();

    OperationResult setSyncAccounts(List<NabAccount> accounts, IOperationObserver observer);

    /**
     * The result's extras hold the NabSyncInformations under "nab_sync_informations".
     */
    void retrieveSyncInformations(IOperationObserver observer, boolean withPendingCount) throws NabException;

    void setNetWork(boolean wifiOnly) throws NabException;

    void setAutoSync(boolean autoSync, IOperationObserver observer) throws NabException;

    boolean isAutoSyncEnabled() throws NabException;

    boolean isSyncing();

    void setAllowRoaming(boolean allow) throws NabException;
}

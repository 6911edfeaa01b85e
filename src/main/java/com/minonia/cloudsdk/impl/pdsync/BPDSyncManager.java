/*
 * Base for sync managers built on BPDManager's operation threads. init creates an observer list
 * and one relay callback, and each sync event the relay receives goes first to every registered
 * observer and then to the callback held by the PDSyncOperationThread stored under ID_THREAD, if
 * there is one. startSync checks the profile and, optionally, the access error before a sync.
 * startSyncThread wraps a task in a PDSyncOperationThread that carries the per-call callback.
 * isSynchronizing scans the operation threads for a SYNC one that has left NOT_STARTED. init must
 * run before registerObserver, unregisterObserver or the relay are used, since both callbackList
 * and callback are created there.
 */
package com.minonia.cloudsdk.impl.pdsync;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdsync.EPDSyncProfile;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager.IPDSyncCallback;
import com.minonia.cloudsdk.api.pdsync.IPDSyncPreferences;
import com.minonia.cloudsdk.api.pdsync.IPDSyncProgressInfo;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;
import com.minonia.cloudsdk.impl.BPDManager;

/**
 * Abstract PDSyncManager implementation on which all PDSyncManager implementations are based.
 */
public abstract class BPDSyncManager<K extends IPDKey, T extends IPDItem<K>, P extends IPDSyncPreferences, S extends PDSyncParameter> extends
        BPDManager<K, T> {

    /**
     * The relay callback that sync code reports to; null until init runs.
     */
    public IPDSyncManager.IPDSyncCallback<K, T> callback;
    /**
     * Observers added through registerObserver; created in init.
     */
    protected PDSyncCallbackObserverList<K, T> callbackList;

    /**
     * Initializes the manager and the observer list.
     */
    @Override
    protected void init(final Context context, final String accountId) {
        // The superclass is initialised first, and the observer list below is then built with
        // this.log.
        super.init(context, accountId);

        this.callbackList = new PDSyncCallbackObserverList<K, T>(this.log);
        this.callback = new IPDSyncCallback<K, T>() {
            @Override
            public void onStart() {
                // Observers are notified before the per-thread callback. The list swallows
                // observer exceptions, so a failing observer cannot keep the thread's callback
                // from running, but an exception from the thread's callback itself propagates to
                // the caller of onStart.
                BPDSyncManager.this.callbackList.notifyStart();
                IPDSyncManager.IPDSyncCallback<K, T> currentMiPDSyncCallback = null;
                // The lookup uses the fixed key ID_THREAD, which every PDSyncOperationThread
                // returns as its id. A missing key or a null entry both leave
                // currentMiPDSyncCallback null, so only the observers hear the event.
                if (BPDSyncManager.this.operationThreads.containsKey(PDSyncOperationThread.ID_THREAD)) {
                    final PDSyncOperationThread pdSyncOperationThread = (PDSyncOperationThread) BPDSyncManager.this.operationThreads.get(PDSyncOperationThread.ID_THREAD);
                    if (pdSyncOperationThread != null) {
                        // miPDSyncCallback may itself be null, for example when startSyncThread
                        // was given a null callback; the check below covers that case.
                        currentMiPDSyncCallback = ((PDSyncOperationThread<K, T>) pdSyncOperationThread).miPDSyncCallback;
                    }
                }
                if (currentMiPDSyncCallback != null) {
                    currentMiPDSyncCallback.onStart();
                }
            }

            // Same two-stage relay as onStart: observers first, then the current sync thread's
            // callback with the same item and progress object.
            @Override
            public void onProgress(final T item, final IPDSyncProgressInfo progressInfo) {
                BPDSyncManager.this.callbackList.notifyProgress(item, progressInfo);

                IPDSyncManager.IPDSyncCallback<K, T> currentMiPDSyncCallback = null;
                if (BPDSyncManager.this.operationThreads.containsKey(PDSyncOperationThread.ID_THREAD)) {
                    final PDSyncOperationThread pdSyncOperationThread = (PDSyncOperationThread) BPDSyncManager.this.operationThreads.get(PDSyncOperationThread.ID_THREAD);
                    if (pdSyncOperationThread != null) {
                        currentMiPDSyncCallback = ((PDSyncOperationThread<K, T>) pdSyncOperationThread).miPDSyncCallback;
                    }
                }
                if (currentMiPDSyncCallback != null) {
                    currentMiPDSyncCallback.onProgress(item, progressInfo);
                }
            }

            // Same relay order; the same exception instance reaches every observer and the
            // thread's callback.
            @Override
            public void onError(final PDSyncManagerException exception) {
                BPDSyncManager.this.callbackList.notifyError(exception);

                IPDSyncManager.IPDSyncCallback<K, T> currentMiPDSyncCallback = null;
                if (BPDSyncManager.this.operationThreads.containsKey(PDSyncOperationThread.ID_THREAD)) {
                    final PDSyncOperationThread pdSyncOperationThread = (PDSyncOperationThread) BPDSyncManager.this.operationThreads.get(PDSyncOperationThread.ID_THREAD);
                    if (pdSyncOperationThread != null) {
                        currentMiPDSyncCallback = ((PDSyncOperationThread<K, T>) pdSyncOperationThread).miPDSyncCallback;
                    }
                }
                if (currentMiPDSyncCallback != null) {
                    currentMiPDSyncCallback.onError(exception);
                }
            }

            // Same relay order, for an error tied to one item.
            @Override
            public void onItemError(final T item, final PDSyncManagerException exception) {
                BPDSyncManager.this.callbackList.notifyItemError(item, exception);

                IPDSyncManager.IPDSyncCallback<K, T> currentMiPDSyncCallback = null;
                if (BPDSyncManager.this.operationThreads.containsKey(PDSyncOperationThread.ID_THREAD)) {
                    final PDSyncOperationThread pdSyncOperationThread = (PDSyncOperationThread) BPDSyncManager.this.operationThreads.get(PDSyncOperationThread.ID_THREAD);
                    if (pdSyncOperationThread != null) {
                        currentMiPDSyncCallback = ((PDSyncOperationThread<K, T>) pdSyncOperationThread).miPDSyncCallback;
                    }
                }
                if (currentMiPDSyncCallback != null) {
                    currentMiPDSyncCallback.onItemError(item, exception);
                }
            }

            // Same relay order. The thread entry is looked up after the observers run, so the
            // callback used is the one stored under ID_THREAD at that moment.
            @Override
            public void onEnd(final EPDSyncResultCode syncResult) {
                BPDSyncManager.this.callbackList.notifyEnd(syncResult);

                IPDSyncManager.IPDSyncCallback<K, T> currentMiPDSyncCallback = null;
                if (BPDSyncManager.this.operationThreads.containsKey(PDSyncOperationThread.ID_THREAD)) {
                    final PDSyncOperationThread pdSyncOperationThread = (PDSyncOperationThread) BPDSyncManager.this.operationThreads.get(PDSyncOperationThread.ID_THREAD);
                    if (pdSyncOperationThread != null) {
                        currentMiPDSyncCallback = ((PDSyncOperationThread<K, T>) pdSyncOperationThread).miPDSyncCallback;
                    }
                }
                if (currentMiPDSyncCallback != null) {
                    currentMiPDSyncCallback.onEnd(syncResult);
                }
            }
        };
    }

    /**
     * Releases the manager.
     */
    @Override
    public void release() {
        super.release();
    }

    /**
     * Indicates if a sync operation has been started.
     */
    public boolean isSynchronizing() {

        // A null or empty operationThreads map means no sync is running, so the method returns
        // false.
        if (this.operationThreads != null && !this.operationThreads.isEmpty()) {
            for (final BPDManager.BPDOperationThread operationThread : this.operationThreads.values()) {
                // Only threads of type SYNC count, and any state other than NOT_STARTED counts as
                // synchronizing.
                if (operationThread != null && 
                        operationThread.getType() == EPDOperationType.SYNC &&
                        operationThread.getStateOperation() != EPDOperationState.NOT_STARTED) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Register a callback to catch and monitor sync events.
     * @param callback the callback to register
     * @throws PDSyncManagerException if the callback is null
     */
    public void registerObserver(final IPDSyncCallback<K, T> callback) throws PDSyncManagerException {
        // A null callback is rejected with INVALID_PARAMETER, and nothing is added.
        if (callback == null) {
            throw new PDSyncManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        // Requires init to have run, since callbackList is created there.
        this.callbackList.addListener(callback);
    }

    /**
     * Unregister callback
     * @param callback the callback to unregister
     * @throws PDSyncManagerException if the callback is null
     */
    public void unregisterObserver(final IPDSyncCallback<K, T> callback) throws PDSyncManagerException {
        if (callback == null) {
            throw new PDSyncManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        this.callbackList.removeListener(callback);
    }

    /**
     * Common check before a sync starts.
     *
     * @param profile sync profile
     * @param getErrorTime whether to check for an access error first
     * @param callback notified of errors, may be null
     * @return true if the sync may start
     * @throws PDSyncManagerException if the profile and the callback are both null
     */
    public final boolean startSync(final EPDSyncProfile profile, final boolean getErrorTime,
                                      final IPDSyncManager.IPDSyncCallback<K, T> callback) throws PDSyncManagerException {
        boolean isStarted = false;

        // Cases: profile and callback both null throws; a null profile with a callback reports
        // INVALID_PARAMETER through onError and returns false. A profile with getErrorTime true
        // and a non-null getAccessError() reports that error, if there is a callback, and returns
        // false. Any other profile returns true.
        if (profile == null) {
            if (callback == null) {
                throw new PDSyncManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
            } else {
                callback.onError(new PDSyncManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
            }
        } else {
            // The access-error check runs only when getErrorTime is true; otherwise any non-null
            // profile is allowed.
            if (getErrorTime) {
                final CloudSDKException error = getAccessError();
                if (error != null) {
                    if (callback != null) {
                        callback.onError(new PDSyncManagerException(error));
                    }
                    // Returns false here, with the error reported only through the callback;
                    // nothing is thrown.
                    return isStarted;
                }
            }
            isStarted = true;
        }
        return isStarted;
    }

    /**
     * add a new PDSyncOperationThread to BPDManager background sync
     * @param operationType the operation type
     * @param item not used
     * @param callback the callback of this sync
     * @param operationTask the task to run
     * @return the OperationThread id
     */
    protected final String startSyncThread(final EPDOperationType operationType, final K item,
                                           final IPDSyncCallback<K, T> callback, final BPDManager.OperationTask operationTask) {

        // The thread is created with a null item, whatever item the caller passed, and holds the
        // callback that the relay in init forwards events to.
        final PDSyncOperationThread pdSyncOperationThread = new PDSyncOperationThread<K, T>(operationType, null, operationTask, callback);
        // Returns whatever id startOperation gives back for this thread.
        return startOperation(operationTask, pdSyncOperationThread);
    }

    /**
     * OperationThread implementation for synchronization
     */
    public static class PDSyncOperationThread<K extends IPDKey, T extends IPDItem<K>> extends
            BPDManager.BPDOperationThread {

        /**
         * All sync threads share this id, so the relay in init finds the sync thread under this
         * single key.
         */
        public static final String ID_THREAD = "1";
        /**
         * transient keeps the callback out of Java serialization of the thread.
         */
        protected transient IPDSyncCallback<K, T> miPDSyncCallback;

        public PDSyncOperationThread(final EPDOperationType operationType, final IPDKey item,
                                     final OperationTask operationTask, final IPDSyncCallback<K, T> miPDSyncCallback) {
            super(operationType, item, operationTask);

            this.miPDSyncCallback = miPDSyncCallback;
        }

        /**
         * Get the operationThread id
         *
         * @return the operation id
         */
        @Override
        public String getIdOperation() {
            // A constant, not a per-instance id, so two sync threads cannot be told apart by it.
            return ID_THREAD;
        }
    }
}

/*
 * Abstract base for managers that run storage operations on their own threads and keep a registry
 * of them, keyed by operation id, in a private file. init sets up the context, account and shared
 * objects and then loads that registry, so it must run before any other method, because the map
 * and context start out null. startOperation registers a BPDOperationThread as ONGOING, runs its
 * OperationTask's init and starts the thread; pause, resume, cancel and state changes then update
 * the same map under its lock, and all of them except resume rewrite the whole file. Only PAUSED
 * operations are restored on load, together with their IPausedData, so pausing is what lets an
 * operation outlive the process. Helpers also check access prerequisites, fetch the account's
 * token and access info, and wrap item lists into single-page paginated lists.
 */
package com.minonia.cloudsdk.impl;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.api.PDOperationImpl;
import com.minonia.cloudsdk.impl.api.PageImpl;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDContentsItem;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.minonia.cloudsdk.api.EPDOperationType;
import java.io.Serializable;

/**
 * IPDStoreManager implementation
 */
public abstract class BPDManager<K extends IPDKey, T extends IPDItem<K>> implements IPDManagerEx {

    /** Shared Log helper. */
    protected Log log;
    /** Api config manager */
    public ApiConfigManager apiConfigManager;

    /** Config manager. */
    public CloudSDKConfigurationManager configManager;

    /** Shared Object */
    public ICloudSDKShareObject shareObject;

    /** CloudSDK key account Id. */
    public String accountId = null;

    /** The context for the CloudSDK library */
    public Context context;

    /* Map for tasks management (CRUD) */
    public Map<String, BPDManager.BPDOperationThread> operationThreads; // key = operation id

    /**
     * Restores the registry from the store file; IOExceptions from opening or reading go to init,
     * which then tries a save to recreate the file.
     */
    private void loadOperations() throws IOException {
        /* check of the previous store file */
        File file = context.getFileStreamPath(getStoreFileName());
        // No store file yet means nothing to restore, and the empty map built by init stays in
        // place.
        if (file == null || !file.exists()) {
            return;
        }
        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = context.openFileInput(getStoreFileName());
            is = new ObjectInputStream(fis);
            Object o = null;
            // A stored class that cannot be resolved, or a field whose type no longer matches its
            // cast in readObject, ends the load quietly with the map left empty.
            try {
                o = is.readObject();
            } catch (ClassNotFoundException e) {
                return;
            } catch (ClassCastException e) {
                return;
            }
            // Any stored object other than a Map is ignored.
            if (o instanceof Map<?, ?>) {
                synchronized (operationThreads) {
                    // A fresh map is filled so that only paused entries come back; for example, a
                    // stored {"7": PAUSED, "9": ONGOING} restores only "7".
                    operationThreads = new HashMap<String, BPDManager.BPDOperationThread>();
                    // only paused operations are restored
                    for (Map.Entry<String, BPDManager.BPDOperationThread> entry : ((Map<String, BPDManager.BPDOperationThread>) o).entrySet()) {
                        final BPDManager.BPDOperationThread op = entry.getValue();
                        if (op.getStateOperation() == EPDOperationState.PAUSED) {
                            operationThreads.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Writes the whole map to the store file under the map lock; write failures are swallowed
     * inside, so callers' catch blocks only see failures from the final closes.
     */
    private void saveOperations() throws IOException {

        ObjectOutputStream os = null;
        FileOutputStream fos = null;
        File f = context.getFileStreamPath(getStoreFileName());
        if (f != null) {
            try {
                /* writing operations to a local file */
                if (!f.exists()) {
                    f.createNewFile();
                }
                synchronized (operationThreads) {
                    // MODE_PRIVATE replaces the file's contents, so each save leaves exactly the
                    // current map on disk rather than appending to earlier saves.
                    fos = context.openFileOutput(getStoreFileName(), Context.MODE_PRIVATE);
                    os = new ObjectOutputStream(fos);
                    os.reset();
                    os.writeObject(operationThreads);
                    os.close();
                    fos.close();
                }
            } catch (IOException ex) {
                // write errors are ignored
            } finally {
                if (os != null) {
                    os.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        }
    }

    /**
     * Initialize the Store manager
     */
    protected void init(Context ctx, String cloudKeyAccountId) {
        // Order matters: log comes from shareObject, and context and accountId must be set before
        // loadOperations, because getStoreFileName reads both.
        shareObject = CloudSDKShareObjectImpl.getInstance();
        this.context = ctx;
        this.accountId = cloudKeyAccountId;
        log = shareObject.getLog();
        // An empty map exists before loading, so loadOperations has an object to lock and every
        // later call has a map even when nothing is restored.
        operationThreads = new HashMap<String, BPDManager.BPDOperationThread>();

        configManager = (CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager();
        apiConfigManager = configManager.getConfigManager();

        try {
            loadOperations();
        } catch (IOException ex) {
            // try to recreate the file by a save
            try {
                // A save after a failed load creates the file again and overwrites an unreadable
                // one with the current map.
                saveOperations();
            } catch (IOException ex2) {
                // ignored
            }
        }
    }

    /**
     * No resources are held at this level, so releasing does nothing.
     */
    @Override
    public void release() {

    }

    /**
     * Returns the operations currently registered.
     */
    public List<IPDOperation> getPendingOperations() {
        // Builds a snapshot: each entry becomes a PDOperationImpl holding its id, key, type and
        // state, so later changes to the threads do not show in the returned list.
        final List<IPDOperation> pendingOperations = new ArrayList<IPDOperation>();

        if (operationThreads == null || operationThreads.isEmpty()) {
            return pendingOperations;
        }
        synchronized (operationThreads) {
            for (BPDManager.BPDOperationThread operationThread : operationThreads.values()) {
                if (operationThread != null) {
                    pendingOperations.add(new PDOperationImpl(operationThread.getIdOperation(), operationThread.getPDKey(), operationThread
                            .getType(), operationThread.getStateOperation()));
                }
            }
        }
        return pendingOperations;

    }

    /**
     * Reads under the map lock. Returns null for an unknown id or a null entry.
     */
    public final IPDOperation getOperation(String idOperation) {
        synchronized (operationThreads) {
        if (operationThreads.containsKey(idOperation)) {
            BPDManager.BPDOperationThread operationThread = operationThreads.get(idOperation);
            if (operationThread != null) {
                return new PDOperationImpl(operationThread.getIdOperation(), operationThread.getPDKey(), operationThread.getType(),
                        operationThread.getStateOperation());
            }
        }
        }

        return null;
    }

    /**
     * Drops an operation and persists the change unless its state says it must stay registered;
     * unknown ids and null entries are ignored.
     */
    public final void removeOperation(String idOperation) {
        if (operationThreads.containsKey(idOperation)) {
            synchronized (operationThreads) {
                final BPDManager.BPDOperationThread operationThread = operationThreads.get(idOperation);
                if (operationThread == null) {
                    return;
                }
                final EPDOperationState operationState = operationThread.getStateOperation();

                // Entries in PAUSING, PAUSED, CANCELING or RESUMED stay registered, so a paused
                // operation can still be resumed or restored; ONGOING, CANCELED, null and any
                // other state are removed.
                if (operationState == EPDOperationState.PAUSING || operationState == EPDOperationState.PAUSED
                        || operationState == EPDOperationState.CANCELING || operationState == EPDOperationState.RESUMED) {
                    // Pausing operation : return without remove operation
                    return;
                }
                operationThreads.remove(idOperation);

                try {
                    saveOperations();
                } catch (IOException ex) {
                    // ignored
                }
            }
        }
    }

    /**
     * Registers and starts an operation; returns its id, or null if the task's init refuses to
     * start.
     */
    protected final String startOperation(BPDManager.OperationTask task, BPDManager.BPDOperationThread operationThread) {
        /* By default setId with generated id */
        task.setOperationId(operationThread.getIdOperation());

        final String idOperation = operationThread.getIdOperation();
        // An id that is already registered is left as it is, so neither its state nor the file is
        // touched here.
        if (operationThread != null && !operationThreads.containsKey(idOperation)) {
            operationThread.setStateOperation(EPDOperationState.ONGOING);
            synchronized (operationThreads) {
                operationThreads.put(idOperation, operationThread);
                try {
                    saveOperations();
                } catch (IOException ex) {
                    // ignored
                }
            }

        }

        // A refusing task is unregistered again; its state is ONGOING, which removeOperation does
        // not keep, so the entry is removed and the file rewritten.
        if (!task.init()) {
            removeOperation(operationThread.getIdOperation());
            return null;
        }
        // The task is the thread's Runnable, so start runs OperationTask.run on the new thread.
        operationThread.start();

        return operationThread.getIdOperation();
    }

    /**
     * CANCELED is set first so that ensureOperationExists fails even before removal, and because
     * CANCELED is not a state that removeOperation keeps; an unknown id makes both calls no-ops.
     */
    final protected void cancelOperation(String idOperation) {
        setOperationState(idOperation, EPDOperationState.CANCELED);
        removeOperation(idOperation);
    }

    /**
     * Marks the operation as paused and stores its paused data.
     */
    final protected void pauseOperation(String idOperation, IPausedData pausedData) {
        // Storing the paused data and persisting here is what lets loadOperations restore this
        // operation later, since only PAUSED entries are read back.
        synchronized (operationThreads) {
            final BPDManager.BPDOperationThread operationThread = operationThreads.get(idOperation);
            if (operationThread != null) {
                operationThread.setStateOperation(EPDOperationState.PAUSED);
                operationThread.setPausedData(pausedData);
                try {
                    saveOperations();
                } catch (IOException ex) {
                    // ignored
                }
            }
        }
    }

    /** Set the state of the operation */
    public final void setOperationState(String idOperation, EPDOperationState state) {
        // Updates and persists the state under the map lock. Unknown ids are ignored.
        synchronized (operationThreads) {
            final BPDManager.BPDOperationThread operationThread = operationThreads.get(idOperation);
            if (operationThread != null) {
                operationThread.setStateOperation(state);
                try {
                    saveOperations();
                } catch (IOException ex) {
                    // ignored
                }
            }
        }
    }

    /**
     * Throw an exception if the operationId is unknown
     * 
     * @param idOperation
     * @throws PDStorageManagerException
     */
    public final void ensureOperationExists(String idOperation) throws PDStorageManagerException {
        // A map that is still null, an unknown or removed id, and a CANCELED state all raise the
        // same OPERATION_CANCELED error.
        if (operationThreads == null) {
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_CANCELED);
        }

        final BPDManager.BPDOperationThread operationThread;
        synchronized (operationThreads) {
            operationThread = operationThreads.get(idOperation);
        }

        if (operationThread == null) {
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_CANCELED);
        }

        // The state is read after the lock is released, so a state change made at the same moment
        // may or may not be seen.
        if (operationThread.getStateOperation() == EPDOperationState.CANCELED) {
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_CANCELED);
        }
    }

    /**
     * Only a PAUSED operation is moved to RESUMED and returned; any other state or an unknown id
     * yields null, and the new state is not written to the file here.
     */
    final protected BPDManager.BPDOperationThread resumeOperation(String idOperation) {
        synchronized (operationThreads) {
            final BPDManager.BPDOperationThread operationThread = operationThreads.get(idOperation);

            if (operationThread != null) {
                if (operationThread.getStateOperation() == EPDOperationState.PAUSED) {
                    operationThread.setStateOperation(EPDOperationState.RESUMED);
                    return operationThread;
                }
            }

            return null;
        }
    }

    /**
     * Check access error.
     * 
     * @return the exception or null
     */
    public final CloudSDKException getAccessError() {
        // Returns the first problem found, or null when the environment is ready and
        // authentication info exists.
        CloudSDKException ex = null;

        // Check CloudSDK and library init
        if (shareObject != null) {
            ex = shareObject.checkEnvironment();
        }

        // Authentication is checked only when the environment check passed, so an environment
        // error takes precedence.
        if (ex == null) {
            if (CloudSDK.getInstance().getAuthenticationManager() == null) {
                ex = new CloudSDKException(CloudSDKException.ErrorCode.INVALID_ACCESS_INFO);
            } else if (CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo() == null) {
                ex = new CloudSDKException(CloudSDKException.ErrorCode.INVALID_ACCESS_INFO);
            }
        }

        return ex;
    }

    /**
     * Creates an empty paginated list (number of item = 0)
     * 
     * @param pageIndex
     * @return
     */
    protected static PaginatedListImpl createEmptyList(int pageIndex) {
        // One page at the requested index with no item list, reporting one page and zero items in
        // total.
        final PaginatedListImpl paginatedList = new PaginatedListImpl();
        final PageImpl page = new PageImpl();
        page.setIndex(pageIndex);
        paginatedList.setCurrentPage(page);
        paginatedList.setNumberOfPages(1);
        paginatedList.setTotalNumberOfItems(0);
        return paginatedList;
    }

    /**
     * @param cloudSDKList
     * @param pageIndex
     * @return a paginated list with one page with cloudSDKList items.<br/>
     *         If the contents of cloudSDKList are null, empty list is returned.
     */
    public final PaginatedListImpl<K, T> contentsToList(BPDContentsItem cloudSDKList, int pageIndex) {
        // The contents item must not be null; null contents give an empty list through
        // listToPaginated.
        return listToPaginated(cloudSDKList.getContents(), pageIndex);
    }

    /**
     * @param itemList
     * @param pageIndex
     * @return a paginated list with one page with the given list.<br/>
     *         If itemList is null, empty list is returned.
     */
    public final PaginatedListImpl<K, T> listToPaginated(List<T> itemList, int pageIndex) {
        PaginatedListImpl result;
        /* Returned list */

        if (itemList == null) {
            result = createEmptyList(pageIndex);
        } else {
            /* Prepare object to return */
            result = new PaginatedListImpl<K, T>();
            // For a non-null list, only the current page is set here, holding every item at the
            // requested index; an empty list takes this path too, not the createEmptyList one.
            final PageImpl page = new PageImpl();
            page.setIndex(pageIndex);
            page.setItemList(itemList);
            result.setCurrentPage(page);
        }
        return result;
    }

    /**
     * Get authentication token
     * 
     * @return authentication token
     */
    public final String getAuthToken() {
        // The authentication manager is cast to IAuthenticationManagerEx to look up the token
        // stored for this manager's account.
        return ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).getTokenByKey(accountId);
    }

    /**
     * Get access info
     * 
     * @return access info
     */
    public final IAccessInfo getAccessInfo() {
        return ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).getAccessInfo(accountId);
    }


    /**
     * Builds a per-subclass, per-account store file name, so managers of different types or
     * accounts keep separate registries.
     */
    private String getStoreFileName() {
        String fname;
        if (TextUtils.isEmpty(accountId)) {
            fname = "OPS_STORE_" + this.getClass().getSimpleName();
        } else {
            String id = accountId;
            // Each token from the converter's getEscapeChars is removed from the account id; for
            // an id that contains none of them, the name is "OPS_STORE_" plus the class's simple
            // name plus the id unchanged.
            for (String token : shareObject.getConverter().getEscapeChars()) {
                id = id.replace(token, "");
            }
            fname = "OPS_STORE_" + this.getClass().getSimpleName() + id;
        }

        return fname;
    }

    /**
     * A thread that runs one OperationTask and carries the operation's id, type, key, state and
     * paused data; only those five values are serialized, not the Thread itself.
     */
    public static class BPDOperationThread
            extends Thread
            implements Serializable {
        private static final long serialVersionUID = 0L;

        private String mId;
        protected IPausedData mPausedData;
        protected EPDOperationState mOperationState;
        protected BPDManager.OperationTask mOperationTask;
        protected EPDOperationType mOperationType;
        protected IPDKey mKey;

        @Override
        public String toString() {
            // For example "opid=42 type=<type> state=PAUSED key=<key>", using the id getter so
            // that an id is assigned if none exists yet.
            return String.format("opid=%s type=%s state=%s key=%s", new Object[]{getIdOperation(), this.mOperationType, this.mOperationState, this.mKey});
        }

        /**
         * Write order must match readObject: id, key, type, state, paused data.
         */
        private void writeObject(ObjectOutputStream out)
                throws IOException {
            out.writeObject(this.mId);
            out.writeObject(this.mKey);
            out.writeObject(this.mOperationType);
            out.writeObject(this.mOperationState);
            out.writeObject(this.mPausedData);
        }

        /**
         * The task is not read back, so a restored entry has no OperationTask; it is a new Thread
         * with no Runnable.
         */
        private void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {
            this.mId = ((String) in.readObject());
            this.mKey = ((IPDKey) in.readObject());
            this.mOperationType = ((EPDOperationType) in.readObject());
            this.mOperationState = ((EPDOperationState) in.readObject());
            this.mPausedData = ((IPausedData) in.readObject());
        }

        /**
         * The state stays null until startOperation sets it to ONGOING.
         */
        public BPDOperationThread(EPDOperationType operationType, IPDKey key, BPDManager.OperationTask operationTask) {
            super(operationTask);

            this.mOperationType = operationType;
            this.mKey = key;
            this.mOperationTask = operationTask;
        }

        public String getIdOperation() {
            // The first call fixes the id as the thread's numeric id in decimal, for example 42
            // becomes "42"; a restored entry keeps the id read from the file.
            if (this.mId == null) {
                this.mId = String.valueOf(getId());
            }
            return this.mId;
        }

        public EPDOperationType getType() {
            return this.mOperationType;
        }

        public IPDKey getPDKey() {
            return this.mKey;
        }

        public EPDOperationState getStateOperation() {
            return this.mOperationState;
        }

        public void setStateOperation(EPDOperationState stateOperation) {
            this.mOperationState = stateOperation;
        }

        public IPausedData getPausedData() {
            return this.mPausedData;
        }

        public void setPausedData(IPausedData pausedData) {
            this.mPausedData = pausedData;
        }
    }

    /**
     * The work of one operation; run holds the work and init decides whether startOperation may
     * start it.
     */
    public abstract static class OperationTask
            implements Serializable, Runnable {
        private static final long serialVersionUID = 1L;
        private String operationId;

        protected OperationTask() {
        }

        protected void writeObject(ObjectOutputStream out) throws IOException {
            out.writeObject(this.operationId);
        }

        protected void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {
            this.operationId = ((String) in.readObject());
        }

        /**
         * startOperation sets this to the thread's id before calling init.
         */
        public void setOperationId(String id) {
            this.operationId = id;
        }

        public String getOperationId() {
            return this.operationId;
        }

        /**
         * Returning false makes startOperation unregister the operation and return null; this
         * default always allows the start.
         */
        public boolean init() {
            return true;
        }
    }
}

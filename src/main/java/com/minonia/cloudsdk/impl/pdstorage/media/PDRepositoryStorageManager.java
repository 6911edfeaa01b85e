/*
 * Manages repositories in the cloud storage service on top of the generic storage manager base
 * class, implementing key and item creation plus the create and expunge operations. create and
 * expunge each hand an OperationTask to the inherited startOperation and return the string it
 * gives back. When the task runs, it checks the access error, reports onStart, calls the
 * repository controller from PDStorageControllerFactory, reports onEnd or onError, and finally
 * removes the operation from the base class. Callbacks go through the inherited storageCallback
 * field, and the context and access info also come from the base class. Pausing, resuming,
 * cancelling, replacing, retrieving and listing content all throw ERR_NOT_IMPLEMENTED.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryStorageManager;
import com.minonia.cloudsdk.impl.BPDManager.OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.BPDStorageManager;

import java.util.Map;

public class PDRepositoryStorageManager extends BPDStorageManager<IPDRepositoryKey, IPDRepositoryItem,
        IPDMediaKey, IPDStoragePreferences, IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem>,
        IPDStorageResumeCallback<IPDRepositoryKey, IPDRepositoryItem>>
                          implements IPDRepositoryStorageManager {

    /**
     * All setup is delegated to the base class's init, which receives the context.
     */
    public PDRepositoryStorageManager(final Context ctx) {
        super.init(ctx, "1");
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public void pauseOperations() throws PDStorageManagerException {
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public void resumeOperations(IPDStorageResumeCallback<IPDRepositoryKey, IPDRepositoryItem> callback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    /**
     * cancel declares no checked exception, so sneakyThrow lets it throw the checked
     * PDStorageManagerException anyway, and the compiler does not make callers handle it.
     */
    @Override
    public void cancel(final String operationId) {
        throw sneakyThrow(new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED));
    }

    @Override
    public void pause(final String operationId) throws PDStorageManagerException {
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public String resume(final String id, final IPDStorageResumeCallback<IPDRepositoryKey, IPDRepositoryItem> callback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    /**
     * Rejects a null or empty id with INVALID_PARAMETER before wrapping it in a PDRepositoryKey,
     * so every key made here carries a non-empty id.
     */
    @Override
    public IPDRepositoryKey createKey(final String id) throws PDStorageManagerException {
        if (TextUtils.isEmpty(id)) {
            new StringBuilder("createKey invalid parameter ").append(id);
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        return new PDRepositoryKey(id);
    }

    /**
     * Checks the id itself and again through createKey, so an empty id fails with
     * INVALID_PARAMETER before any item exists.
     */
    @Override
    public IPDRepositoryItem createItem(String id, Map<String, String> properties)
            throws PDStorageManagerException {
        if (TextUtils.isEmpty(id)) {
            new StringBuilder("createKey invalid parameter ").append(id);
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        final PDRepositoryItem data = new PDRepositoryItem(this.createKey(id));
        // The properties map becomes the item's client attributes.
        data.setClientAttributes(properties);
        return data;
    }

    /**
     * Starts a CREATE operation keyed by the item's key; the work happens only when the base class
     * runs the task.
     */
    @Override
    public String create(final IPDRepositoryItem item, final IPDMediaKey key,
                         final IPDStorageCallback<IPDRepositoryKey,IPDRepositoryItem> callback ) {
        final IPDRepositoryItem data = item;
        return this.startOperation(EPDOperationType.CREATE, data.getKey(), callback, new OperationTask() {

            @Override
            public void run() {
                try {
                    // An access error held by the base class aborts the task before onStart, so
                    // the callback sees only onError for that operation.
                    final CloudSDKException exception = PDRepositoryStorageManager.this.getAccessError();
                    if (exception != null) {
                        throw new PDStorageManagerException(exception);
                    }

                    if (PDRepositoryStorageManager.this.storageCallback != null) {
                        PDRepositoryStorageManager.this.storageCallback.onStart(getOperationId(),
                                data.getKey());
                    }
                    // The item goes to the controller's updateRepository. The cast means only
                    // PDRepositoryItem instances get this far, because any other implementation
                    // raises ClassCastException, which the catch below does not handle.
                    final PDRepositoryItem out = PDStorageControllerFactory.getRepositoryController(
                            PDRepositoryStorageManager.this.context).updateRepository((PDRepositoryItem) data,
                            PDRepositoryStorageManager.this.storageCallback,
                            PDRepositoryStorageManager.this.getAccessInfo());

                    if (PDRepositoryStorageManager.this.storageCallback != null) {
                        // onEnd receives the item returned by the controller, not the item that
                        // was passed in.
                        PDRepositoryStorageManager.this.storageCallback.onEnd(getOperationId(), out);
                    }
                } catch (PDStorageManagerException e) {
                    if (PDRepositoryStorageManager.this.storageCallback != null) {
                        PDRepositoryStorageManager.this.storageCallback.onError(getOperationId(),
                                data.getKey(), e);
                    }
                } finally {
                    // Runs on success and on failure alike, so a finished operation never stays
                    // registered in the base class.
                    PDRepositoryStorageManager.this.removeOperation(this.getOperationId());
                }
            }

                                });
    }
    @Override
    public String replace(final IPDRepositoryItem item,
                          final IPDStorageCallback<IPDRepositoryKey,IPDRepositoryItem> callback)
                                                                             throws PDStorageManagerException {
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public String retrieve(final IPDRepositoryKey key, final IPDStorageCallback<IPDRepositoryKey,IPDRepositoryItem> callback) throws PDStorageManagerException {
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    /**
     * Starts an EXPUNGE operation for the key, with the same access check, callback order and
     * cleanup as create.
     */
    @Override
    public String expunge(final IPDRepositoryKey key,
                          final IPDStorageCallback<IPDRepositoryKey,IPDRepositoryItem> callback) {
        final IPDRepositoryKey data = key;
        return this.startOperation(EPDOperationType.EXPUNGE, data, callback, new OperationTask() {
            @Override
            public void run() {
                try {
                    final CloudSDKException exception = PDRepositoryStorageManager.this.getAccessError();
                    if (exception != null) {
                        throw new PDStorageManagerException(exception);
                    }
                    if (PDRepositoryStorageManager.this.storageCallback != null) {
                        PDRepositoryStorageManager.this.storageCallback.onStart(getOperationId(),
                                data);
                    }
                    // The cast requires a PDRepositoryKey, such as the keys made by createKey.
                    PDStorageControllerFactory.getRepositoryController(PDRepositoryStorageManager.this.context)
                            .deleteRepository((PDRepositoryKey) data,
                            PDRepositoryStorageManager.this.storageCallback,
                            PDRepositoryStorageManager.this.getAccessInfo());
                    // deleteRepository's result is not used, so onEnd is given a new
                    // PDRepositoryItem built from the deleted key to identify what was removed.
                    if (PDRepositoryStorageManager.this.storageCallback != null) {
                        PDRepositoryStorageManager.this.storageCallback.onEnd(getOperationId(),
                                                                 new PDRepositoryItem(data));
                    }
                } catch (PDStorageManagerException e) {
                    if (PDRepositoryStorageManager.this.storageCallback != null) {
                        PDRepositoryStorageManager.this.storageCallback.onError(getOperationId(),
                                data, e);
                    }
                } finally {
                    PDRepositoryStorageManager.this.removeOperation(this.getOperationId());
                }        }                    });
    }

    @Override
    public String retrieveContentList(IPDRepositoryKey key, String path,
                                          int walDepth, String sortOrder,
                                          IPDBrowsableCallback<IPDRepositoryKey,IPDRepositoryItem> callback)
                                                                throws PDBrowsableManagerException {
        throw new PDBrowsableManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    /** Throws a checked exception from a method that does not declare it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original exception is thrown
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...) so that the compiler accepts the method's end.
        throw (T) thrown;
    }
}

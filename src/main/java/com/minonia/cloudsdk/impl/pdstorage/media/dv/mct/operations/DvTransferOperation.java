/*
 * Runs a resumable file transfer against the Dv service and reports its outcome through the
 * operation's resume, transfer and storage callbacks. transferFile calls the subclass's
 * startTransfer, refreshing the access token and retrying when authentication fails. On success it
 * converts the response with convertResultToFile; on failure it reports and throws the error. It
 * then hands the result, possibly null, to endTransfer. DvTransferCallback is the bridge
 * subclasses use to forward start, progress, end and error events. It reads and clears the
 * callback fields of the operation it wraps.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.IPausedData;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDPausableOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.util.Log;
import com.minonia.cloudsdk.impl.pdstorage.media.PDStorageProgressInfoImpl;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Subclasses supply the actual transfer (startTransfer), the mapping of its response to an item
 * (convertResultToFile) and the post-transfer step (endTransfer); the type parameters are not used
 * in the shown code.
 */
public abstract class DvTransferOperation<K extends IPDFileKey, T extends IPDFileItem> extends
        BPDPausableOperation {

    // ---------------------------------------------
    // Members

    protected transient volatile boolean mIsTransferring = false;

    /**
     * The item being transferred; the callback reads its key for error and progress notifications,
     * so it must be set before any event is forwarded.
     */
    protected PDFileItem _pdItem;

    /**
     * Recreated at the start of every transferFile call, so callOnErrorAndThrow only notifies once
     * a transfer has begun.
     */
    public transient DvTransferOperation.DvTransferCallback _dvCallback;

    /**
     * Set to true only when transferFile finishes without a response.
     */
    protected volatile boolean mCancelled = false;

    // they can not be serialized

    public transient DvConfiguration mDvConfiguration;

    /**
     * Transient like the configuration, so after the operation is restored from paused data these
     * must be set again before transferring.
     */
    public transient DvApi mDvApi;

    // ------------------------------------------------
    // Constructor

    /**
     * Class constructor.
     */
    public DvTransferOperation(Log logger, DvConfiguration dvConfiguration, DvApi api, String id,
            PDFileItem pdItem, IAccessInfo info, DvPDStorageController.OperationManager opManager,
            String previousOperationId, String key,
            IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> storageCb,
            IPDFileStorageManager.IPDStorageContentCallback transferCb,
            IPDStorageManager.IPDStreamCallback<IPDFileKey> callback) {
        // The superclass receives the callbacks and ids that DvTransferCallback later reads
        // through the _resumeCallback, _transferCallback and _storageCallback fields.
        super(logger, opManager, id, previousOperationId, key, info, storageCb, transferCb,
                callback);
        mLog = logger;
        mDvConfiguration = dvConfiguration;
        mDvApi = api;
        _pdItem = pdItem;
    }

    // --------------------------------------------------
    // Overwritable methods

    @Override
    public boolean execute() throws PDStorageManagerException {
        // Reports success only when a non-null item was produced; failures normally surface as the
        // exception thrown from transferFile.
        return transferFile() != null;
    }

    /**
     * Transfers the file, refreshing the access token and retrying on authentication errors.
     *
     * @return the transferred item, or null if nothing was transferred
     * @throws PDStorageManagerException if the transfer fails
     */
    public PDFileItem transferFile() throws PDStorageManagerException {
        PDFileItem result = null;
        boolean success = false;
        Object response = null;
        // Holds the last PDStorageManagerException from startTransfer, which decides how the
        // failure is reported after the loop.
        PDStorageManagerException thrown = null;

        // A fresh callback per run binds events to this operation; callOnErrorAndThrow depends on
        // it being non-null.
        _dvCallback = new DvTransferOperation.DvTransferCallback(this);
        _state = BPDPausableOperation.STATE.RUNNING;

        _perfMeter.reset();
        // Kept true only while the attempt loop runs; the finally below clears it even when an
        // error escapes the loop.
        mIsTransferring = true;
        try {

            // for authentication errors
            for (int i = 0; i < 10; i++) {
                try {
                    // The token is read again on every attempt, so a refresh done in the previous
                    // iteration is picked up; a null response counts as failure without retrying.
                    response = startTransfer(_pdItem, this._accessInfo.getAccessToken());
                    success = response != null;
                    thrown = null;
                    // in case we get here we are good now
                    break;
                } catch (PDStorageManagerException pe) {
                    // Storage errors are not retried, unlike authentication errors.
                    thrown = pe;
                    // no more attempts
                    break;
                } catch (AuthenticationException e) {
                    // Example: if startTransfer throws AuthenticationException twice and then
                    // returns a response, two refreshes run and the third attempt succeeds; after
                    // ten authentication failures the loop ends with success false and thrown
                    // null.
                    try {
                        _perfMeter.startMeasure();
                        ((IAuthenticationManagerEx) CloudSDK.getInstance()
                                .getAuthenticationManager())
                                .refreshAccessToken(_accessInfo.getId(), true, null);
                    } catch (RuntimeException e2) {
                        // if this goes wrong we can not recover
                        callOnErrorAndThrow(new PDStorageManagerException(e2));
                    } finally {
                        // Records the refresh time whether or not the refresh threw.
                        _perfMeter.endNamedMeasure("refreshAccessTokenEx", 0L);
                    }
                }
            }
        } finally {
            // Cleared in finally so the flag is reset even when a refresh failure escapes through
            // callOnErrorAndThrow.
            mIsTransferring = false;
        }

        // When success is false with thrown null (no response, or ten authentication failures) and
        // the state is RUNNING, a generic OPERATION_FAILED error is raised instead.
        if (!success) {
            // Marks the operation cancelled before any error is thrown, so the flag is set even
            // though the method then exits by exception.
            mCancelled = true;
            // we must notify error if still RUNNING
            if (_state == BPDPausableOperation.STATE.RUNNING) {
                if (thrown != null
                        && thrown instanceof PDStorageManagerException) {
                    callOnErrorAndThrow(thrown);
                } else {
                    String msg = "Could not transfer file";
                    if (thrown != null) {
                        msg += ": " + thrown.getMessage();
                    }
                    callOnErrorAndThrow(new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_FAILED, msg));
                }
            } else if (_state == BPDPausableOperation.STATE.PAUSED) {
                // In the PAUSED state only a real storage error is reported; without one the
                // method falls through and calls endTransfer with a null result.
                if (thrown != null
                        && thrown instanceof PDStorageManagerException) {
                    callOnErrorAndThrow(thrown);
                }
            }
        } else {
            // Conversion only happens for a non-null response.
            result = convertResultToFile(response);
        }

        _perfMeter.startMeasure();
        try {
            // Reached on success, and on failure only when no error was thrown (state PAUSED
            // without a storage error, or any state other than RUNNING or PAUSED); any thrown
            // error skips endTransfer.
            endTransfer(_operationId, result);
        } finally {
            _perfMeter.endNamedMeasure("endTransfer", 0L);
        }
        // Flushes the measurements collected for token refreshes and endTransfer.
        _perfMeter.flush();
        return result;
    }

    /**
     * Notifies the error through the transfer callback and throws it.
     *
     * @param thrown the error to report
     */
    protected void callOnErrorAndThrow(PDStorageManagerException thrown)
            throws PDStorageManagerException {
        // The callback may turn IO errors into a pause, but the exception is still thrown to the
        // caller afterwards.
        if (_dvCallback != null) {
            _dvCallback.notifyError(thrown);
        }
        throw thrown;
    }

    // -----------------------------------------------
    // Abstract methods to be implemented

    /**
     * Convert result to file.
     *
     * @param response the response
     * @return the pD file item
     */
    protected abstract PDFileItem convertResultToFile(Object response);

    /**
     * To be triggered before transfer is run.
     *
     * @param fileItem  the item to transfer
     * @param authToken the access token
     * @return the transfer result, or null if nothing was transferred
     * @throws PDStorageManagerException if any Error
     */
    protected abstract Object startTransfer(final PDFileItem fileItem,
            final String authToken) throws PDStorageManagerException, AuthenticationException;

    /**
     * To be triggered after a transfer finishes either success or failed.
     *
     * @param op       the operation id
     * @param fileItem the transferred item, or null on failure
     */
    protected abstract void endTransfer(final String op, final PDFileItem fileItem);

    // ---------------------------------------
    // other methods

    public static DvTransferOperation newFromPausedData(IPausedData p) {
        // Returns null for null input or for paused data that is not a transfer operation; no copy
        // is made.
        return (p != null && p instanceof DvTransferOperation) ? (DvTransferOperation) p : null;
    }

    /**
     * Every callback is invoked with the wrapped operation's id, and resume callbacks also receive
     * the previous operation id.
     */
    public static class DvTransferCallback {

        /**
         * Keeps the last error seen; for IO errors it holds a new ERR_IO exception instead of the
         * original.
         */
        protected Throwable error;

        final DvTransferOperation operation;

        public DvTransferCallback(DvTransferOperation transferoperation) {
            operation = transferoperation;
        }

        /**
         * Unlike error, progress and end, start is sent to both the resume and the storage
         * callback when both are set.
         */
        public final void notifyStart(PDFileItem item) {

            if (operation._resumeCallback != null) {
                operation._resumeCallback.onStart(operation._operationId, operation._pdPreviousOperation, item.getKey());
            }
            if (operation._storageCallback != null) {
                operation._storageCallback.onStart(operation._operationId, item.getKey());
            }
        }

        /**
         * FileNotFoundException is itself an IOException, so it is excluded first to be reported
         * as a failure rather than pausing the operation.
         */
        public final void notifyError(final Throwable t) {
            // IO errors pause the operation instead of failing it
            if (!(t instanceof FileNotFoundException)
                    && (t instanceof SocketException || t instanceof SocketTimeoutException || t instanceof IOException)) {
                try {
                    // On a successful pause no callback is notified and the method returns; if
                    // pausing throws IOException the original error is reported below instead.
                    operation.pause(CloudSDKException.ErrorCode.ERR_IO, true);
                    error = new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO);
                    return;
                } catch (IOException e) {
                    // fall through and report the original error
                }
            }
            error = t;
            // notify third party and mark callback as null
            if (operation._resumeCallback != null) {
                // The resume callback takes precedence, and the transfer callback is notified only
                // when no resume callback is set.
                operation._resumeCallback.onError(operation._operationId, operation._pdPreviousOperation,
                        operation._pdItem.getKey(), operation.createStorageException(error));
                // Clearing the callback makes each listener receive at most one error; later
                // start, progress or end events skip it too.
                operation._resumeCallback = null;
            } else if (operation._transferCallback != null) {
                operation._transferCallback.onError(operation._operationId,
                        operation._pdItem.getKey(), operation.createStorageException(error));
                operation._transferCallback = null;
            }

            if (operation._storageCallback != null) {
                operation._storageCallback.onError(operation._operationId,
                        operation._pdItem.getKey(),
                        operation.createStorageException(error));
                // The storage callback is notified in addition to whichever of the resume or
                // transfer callbacks was used, then cleared in the same way.
                operation._storageCallback = null;
            }
        }

        public final void notifyEnd(PDFileItem item, File file) {
            // Same precedence as notifyError: resume callback first, otherwise the transfer
            // callback.
            if (operation._resumeCallback != null) {
                operation._resumeCallback.onEnd(operation._operationId, operation._pdPreviousOperation, item, file);
            } else if (operation._transferCallback != null) {
                // Guards against a null item here, but notifyStart and the resume path pass the
                // item through unchecked.
                operation._transferCallback.onEnd(operation._operationId, item != null ? item.getKey() : null, file);
            }
            // item can be null if there is an error
            if (operation._storageCallback != null) {
                operation._storageCallback.onEnd(operation._operationId, item);
            }
        }

        /**
         * The on* methods simply forward to the matching notify* method.
         */
        public final void onStart(PDFileItem item) {
            notifyStart(item);
        }

        public final void onError(Throwable t) {
            notifyError(t);
        }

        public final void onProgress(long bytesTransferred, long totalBytes) {
            notifyProgress(bytesTransferred, totalBytes);
        }

        public final void onDownloaded(PDFileItem item, File file) {
            notifyEnd(item, file);
        }

        /**
         * Progress goes to at most one of the resume or transfer callbacks, plus the storage
         * callback, each with a new progress info object.
         */
        public final void notifyProgress(long bytesTransferred, long totalBytes) {
            // Any exception thrown by a listener is swallowed so progress reporting cannot stop
            // the transfer.
            try {
                if (operation._resumeCallback != null) {
                    operation._resumeCallback.onProgress(operation._operationId, operation._pdPreviousOperation,
                            operation._pdItem.getKey(),
                            new PDStorageProgressInfoImpl(bytesTransferred, totalBytes));
                } else if (operation._transferCallback != null) {
                    operation._transferCallback.onProgress(operation._operationId,
                            operation._pdItem.getKey(), new PDStorageProgressInfoImpl(bytesTransferred,
                                    totalBytes));
                }

                if (operation._storageCallback != null) {
                    operation._storageCallback.onProgress(operation._operationId, operation._pdItem.getKey(),
                            new PDStorageProgressInfoImpl(bytesTransferred, totalBytes));
                }
            } catch (Exception e) {
                // progress notification failures are ignored
            }
        }
    }
}

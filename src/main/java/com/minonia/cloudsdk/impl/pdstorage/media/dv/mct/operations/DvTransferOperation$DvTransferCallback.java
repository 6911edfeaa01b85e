package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.CloudSDKException$ErrorCode;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDStorageProgressInfoImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Relays transfer events to the operation's callbacks. The resume callback takes precedence over
 * the transfer callback, and the storage callback is notified in addition.
 */
public class DvTransferOperation$DvTransferCallback {

    /**
     * Holds the last reported error; after a pause it holds an ERR_IO wrapper, not the original.
     */
    protected Throwable error;

    final DvTransferOperation operation;

    public DvTransferOperation$DvTransferCallback(DvTransferOperation transferoperation) {
        operation = transferoperation;
    }

    /**
     * item must not be null. The transfer callback is not told about the start.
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
     * FileNotFoundException is itself an IOException, so it is excluded by name to fail rather
     * than pause. The socket exceptions are IOExceptions too.
     */
    public final void notifyError(final Throwable t) {
        // IO errors pause the operation instead of failing it
        if (!(t instanceof FileNotFoundException)
                && (t instanceof SocketException || t instanceof SocketTimeoutException || t instanceof IOException)) {
            try {
                // A successful pause returns without notifying any error callback.
                operation.pause(CloudSDKException$ErrorCode.ERR_IO, true);
                error = new PDStorageManagerException(CloudSDKException$ErrorCode.ERR_IO);
                return;
            } catch (IOException e) {
                // fall through and report the original error
            }
        }
        // Each callback is cleared after its onError, so it hears of an error at most once and
        // later events skip it.
        error = t;
        // notify third party and mark callback as null
        if (operation._resumeCallback != null) {
            operation._resumeCallback.onError(operation._operationId, operation._pdPreviousOperation,
                    operation._pdItem.getKey(), operation.createStorageException(error));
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
            operation._storageCallback = null;
        }
    }

    /**
     * item may be null on error; the resume callback then receives null, and the transfer callback
     * receives a null key.
     */
    public final void notifyEnd(PDFileItem item, File file) {
        if (operation._resumeCallback != null) {
            operation._resumeCallback.onEnd(operation._operationId, operation._pdPreviousOperation, item, file);
        } else if (operation._transferCallback != null) {
            operation._transferCallback.onEnd(operation._operationId, item != null ? item.getKey() : null, file);
        }
        // item can be null if there is an error
        if (operation._storageCallback != null) {
            operation._storageCallback.onEnd(operation._operationId, item);
        }
    }

    public final void notifyProgress(long bytesTransferred, long totalBytes) {
        // A listener that throws cannot interrupt the transfer. It does, however, skip the
        // listeners after it for this update.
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

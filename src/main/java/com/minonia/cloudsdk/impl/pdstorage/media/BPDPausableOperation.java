/*
 * Abstract base for storage operations that can be paused, stored as a stream, and later resumed
 * or canceled; subclasses supply execute, doCancel, pause and resetCallback. The constructor wires
 * the callbacks, a fresh random transaction id and a performance meter, and takes the repository
 * id from the access info. writeObject and readObject carry only the state, operation id, paused
 * byte payload and transaction id; transient fields such as callbacks, access info and the meter
 * are not carried, so resume rebuilds the meter and re-fetches access info by repository id before
 * calling execute. Failures are turned into PDStorageManagerException by createStorageException,
 * and request headers come from getAdditionalHttpParams.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.bridato.rest.RESTException;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.IPausedData;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.atp.AtpAdditionalHttpParams;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.cloudsdk.utils.Utilities;
import com.minonia.cloudsdk.utils.perf.PerformanceMeter;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Base Class for pausable asynchronous operations
 */
public abstract class BPDPausableOperation implements IPausedData,
        IPausableOperation {

    private static final long serialVersionUID = 0L;

    /**
     * Transient, so it can be null after restoring from a stream; resume creates a replacement
     * named "OSG-Resume" in that case.
     */
    public transient PerformanceMeter _perfMeter;

    /**
     * Volatile so that a state written by cancel on one thread is seen by getState on another
     * without extra locking.
     */
    protected volatile BPDPausableOperation.STATE _state;

    /**
     * Opaque payload kept by subclasses; writeObject stores its length first, and readObject reads
     * the array only when that length is above zero, so null survives a round trip.
     */
    protected byte[] _pausedOperation;

    private final String TAG = "BPDPausableOperation";

    /**
     * The operation id
     */
    public String _operationId;

    public transient IAccessInfo _accessInfo;

    public transient IAccessInfo _attachAccessInfo;

    /**
     * On cancel with notification, this callback is told in addition to whichever of the resume,
     * transfer or stream callbacks is chosen.
     */
    public transient IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> _storageCallback;

    public transient IPDStorageManager.IPDStorageResumeCallback<IPDFileKey, IPDFileItem> _resumeCallback;

    public transient IPDStorageManager.IPDStreamCallback<IPDFileKey> _streamCallback;

    public transient IPDFileStorageManager.IPDStorageContentCallback _transferCallback;

    /**
     * The operation manager for auth manager and config
     */
    public transient DvPDStorageController.OperationManager _operationManager;

    /**
     * Not transient; resume uses it to look up the access info again when _accessInfo was lost.
     */
    protected String _repositoryId;

    /**
     * The previous operation, reported to the resume callback
     */
    public transient IPDOperation _pdPreviousOperation = null;

    /**
     * Logger
     */
    public transient Log mLog;

    /**
     * Random per instance, sent as the x-tx-id request header and written to the stream, so a
     * restored operation keeps the id it had before pausing.
     */
    private String _transactionId;

    /**
     * The meter name is logName plus ":" and the last path segment of fileName, e.g. logName
     * "Upload" and fileName "/a/b/photo.jpg" give "Upload:photo.jpg"; a null fileName gives just
     * logName. _resumeCallback is not set here and starts as null.
     */
    protected BPDPausableOperation(
            Log log,
            DvPDStorageController.OperationManager operationManager,
            String operationId,
            String fileName,
            String logName,
            IAccessInfo accessInfo,
            IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> storageCallback,
            IPDFileStorageManager.IPDStorageContentCallback transferCallback,
            IPDStorageManager.IPDStreamCallback<IPDFileKey> streamCallback) {
        mLog = log;
        _operationId = operationId;
        _state = BPDPausableOperation.STATE.NOT_STARTED;
        _transactionId = UUID.randomUUID().toString();

        _operationManager = operationManager;
        _storageCallback = storageCallback;
        _transferCallback = transferCallback;
        _streamCallback = streamCallback;
        _perfMeter = new PerformanceMeter(mLog, logName
                + (fileName == null ? "" : ":" + Uri.parse(fileName).getLastPathSegment()),
                _operationId);
        _accessInfo = accessInfo;
        // With null access info _repositoryId stays null, so resume cannot recover access info
        // later.
        if (_accessInfo != null) {
            _repositoryId = _accessInfo.getId();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BPDPausableOperation.STATE getState() {
        return _state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPausedData getPausedData() {
        // The operation itself acts as its paused data, so what gets saved is whatever writeObject
        // writes.
        return this;
    }

    /**
     * Serializable object streamer. Allows subclass-specific sequences through
     * the writeObject method, but in that case the subclass should call the base
     * class before or after its own object sequences,
     * writeObject(implementingClassData + baseClassData)
     *
     * @param stream
     *            - The serializable object stream.
     * @throws IOException
     *             - On failure to write or closed stream.
     */
    protected void writeObject(java.io.ObjectOutputStream stream)
            throws IOException {
        // readObject reads these in exactly this order (state, id, length, optional array,
        // transaction id); reordering either method breaks reading of previously written data.
        stream.writeObject(_state);
        stream.writeObject(_operationId);
        stream.writeInt(_pausedOperation == null ? 0 : _pausedOperation.length);
        if (_pausedOperation != null) {
            stream.writeObject(_pausedOperation);
        }
        // writeUTF needs a non-null string; the constructor always assigns one and readObject
        // restores it.
        stream.writeUTF(_transactionId);
    }

    /**
     * Serializable object streamer. Allows subclass-specific sequences through
     * the readObject method, but in that case the subclass should call the
     * base class before or after its own object sequences,
     * readObject(implementingClassData + baseClassData)
     *
     * @param stream
     *            - The serializable object stream.
     * @throws IOException
     *             - On failure to read or closed stream.
     * @throws ClassNotFoundException
     *             On failure to instantiate the class.
     */
    protected void readObject(java.io.ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // Mirrors the write order of writeObject field for field.
        _state = (BPDPausableOperation.STATE) stream.readObject();
        _operationId = (String) stream.readObject();
        int size = stream.readInt();
        if (size > 0) {
            // the paused data is written as an array object by writeObject
            _pausedOperation = (byte[]) stream.readObject();
        }
        // Overwrites the UUID generated at construction with the stored one.
        _transactionId = stream.readUTF();
    }

    /**
     * Rebuilds what is not kept in the stream, then runs execute again; execute's boolean result
     * is discarded here.
     */
    public void resume() throws PDStorageManagerException {
        if (_perfMeter == null) {
            _perfMeter = new PerformanceMeter(mLog, "OSG-Resume", _operationId);
        }

        // attach to authentication manager if have not due to serialization
        if (_accessInfo == null && _repositoryId != null) {
            // Access info is fetched through the static authentication manager, which must
            // implement IAuthenticationManagerEx for this cast to succeed.
            _accessInfo = ((IAuthenticationManagerEx) DvPDStorageController.OperationManager
                    .getAuthenticationManager()).getAccessInfo(_repositoryId);
        }
        execute();
    }

    @Override
    public void cancel(CloudSDKException.ErrorCode errorCode,
            boolean bNotify) {
        new StringBuilder("cancel bNotify ").append(bNotify);
        // Set before doCancel runs, so getState reports CANCELED even if doCancel throws.
        _state = BPDPausableOperation.STATE.CANCELED;

        IPDFileKey item = null;
        // Any exception from doCancel is swallowed; item then stays null and the error callbacks
        // receive a null key.
        try {
            item = doCancel();
        } catch (Exception e) {
            (new Object[1])[0] = e.toString();
        } finally {
            // Only the first non-null of resume, transfer and stream callbacks is told, by that
            // priority; the storage callback is told as well. Each notified callback is cleared so
            // a repeated cancel does not report twice.
            if (bNotify) {
                if (_resumeCallback != null) {
                    _resumeCallback.onError(_operationId, _pdPreviousOperation, item,
                            new PDStorageManagerException(errorCode));
                    _resumeCallback = null;
                } else if (_transferCallback != null) {
                    _transferCallback.onError(_operationId, item, new PDStorageManagerException(
                            errorCode));
                    _transferCallback = null;
                } else if (_streamCallback != null) {
                    _streamCallback.onError(_operationId, item, new PDStorageManagerException(
                            errorCode));
                    _streamCallback = null;
                }
                if (_storageCallback != null) {
                    _storageCallback.onError(_operationId, item, new PDStorageManagerException(
                            errorCode));
                    _storageCallback = null;
                }
            }
        }
    }

    /**
     * Returns the key of the affected file, which cancel passes to the error callbacks; it may be
     * null.
     */
    protected abstract IPDFileKey doCancel();

    public abstract void resetCallback();

    /**
     * Executes the operation
     *
     * @return refer to {@link IPDOperation}
     * @see IPDOperation
     * @throws PDStorageManagerException if an unexpected
     *                                   failure has occur
     */
    public abstract boolean execute() throws PDStorageManagerException;

    /**
     * Copies each header from getAdditionalHttpParams into a fresh AtpAdditionalHttpParams, one
     * addParam call per entry.
     */
    protected AtpAdditionalHttpParams getAtpAdditionalHttpParams() {
        AtpAdditionalHttpParams atpAdditionalHttpParams = new AtpAdditionalHttpParams();
        for (Map.Entry<String, String> item : getAdditionalHttpParams().entrySet()) {
            Object[] logArgs = {item.getKey(), item.getValue()};
            atpAdditionalHttpParams.addParam(item.getKey(), item.getValue());
        }
        return atpAdditionalHttpParams;
    }

    /**
     * Each method called from rest library must pass mandatory additional http
     * params. This is a method to generate the map of those additional http params
     *
     * @return the map of params
     */
    protected Map<String, String> getAdditionalHttpParams() {
        Map<String, String> headers = new HashMap<String, String>(3);
        // The transaction, platform and identifier headers are each omitted when empty or null,
        // while User-Agent is always put, even when the client returns null.
        if (!TextUtils.isEmpty(_transactionId)) {
            headers.put("x-tx-id", _transactionId);
        }
        // The client is read from the shared singleton on every call, so header values follow its
        // current settings.
        Client client = CloudSDKShareObjectImpl.getInstance().getClient();
        String platform = client.getPlatform();
        if (!TextUtils.isEmpty(platform)) {
            headers.put("X-Client-Platform", platform);
        }
        String clientId = client.getIdentifier();
        if (!TextUtils.isEmpty(clientId)) {
            headers.put("X-Client-Identifier", clientId);
        }
        String userAgent = client.getUserAgent();
        headers.put("User-Agent", userAgent);
        return headers;
    }

    /**
     * If the handler claims the REST failure, either passed directly or wrapped inside a
     * PDStorageManagerException, the result is OPERATION_PAUSED with the REST status and sub-code
     * 0; a null handler or an unclaimed failure falls through to the one-argument mapping.
     */
    public PDStorageManagerException createStorageException(Throwable exception,
            ServiceUnavailableHandler serviceUnavailableValidator) {

        if (exception instanceof RESTException) {
            RESTException restException = (RESTException) exception;
            if (serviceUnavailableValidator != null && serviceUnavailableValidator.handleException(
                    _operationId, restException)) {
                return new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_PAUSED,
                        restException.getStatusCode(), 0, "The server is in maintenance mode. A "
                        + "retry is scheduled.");
            }
        }

        if (exception instanceof PDStorageManagerException &&
                (((PDStorageManagerException) exception).getException() != null)) {
            PDStorageManagerException pdStorageManagerException = (PDStorageManagerException) exception;
            Throwable restException = pdStorageManagerException.getException();
            if (restException instanceof RESTException && serviceUnavailableValidator != null &&
                    serviceUnavailableValidator.handleException(_operationId, (RESTException) restException)) {
                return new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_PAUSED,
                        ((RESTException) restException).getStatusCode(), 0, "The server is in " +
                        "maintenance mode. A retry is scheduled.");
            }
        }

        return createStorageException(exception);
    }

    /**
     * An existing PDStorageManagerException is returned as is; a null input gives OTHER_EXCEPTION
     * without message; other non-REST throwables give OTHER_EXCEPTION with their toString. REST
     * failures become OPERATION_FAILED with status and sub-code, e.g. status 409 with header code
     * 116 gives the parallel-upload message plus " (status code 409, error code 116)", and 503
     * gives the server-failure message plus " (status code 503)".
     */
    public PDStorageManagerException createStorageException(Throwable exception) {
        PDStorageManagerException pdStorageManagerException = null;

        if (exception != null) {
            if (exception instanceof PDStorageManagerException) {
                pdStorageManagerException = (PDStorageManagerException) exception;
            } else if (exception instanceof RESTException) {
                CloudSDKException.ErrorCode ec = CloudSDKException.ErrorCode.OPERATION_FAILED;
                int sc = ((RESTException) exception).getStatusCode();
                int subErrorCode = 0;
                String errMsg = null;
                // The sub-code is parsed from the headers only for 4xx statuses, so 5xx and other
                // statuses always carry sub-code 0.
                if (sc >= 400 && sc < 500) {
                    subErrorCode = Utilities.getErrorCode(((RESTException) exception).getHeaders());
                    // error code 116: resume refused as a parallel upload
                    if (sc == 409 && 116 == subErrorCode) {
                        errMsg = "The server considers this short-in-time resume as a "
                                + "parallel upload, and refuses it";
                    } else {
                        errMsg = "The client request failed";
                    }
                } else if (sc >= 500) {
                    errMsg = "The server has failed to respond to the request";
                } else {
                    errMsg = "The client request received an unexpected server response";
                }
                // The error code is appended only when the parsed sub-code is positive.
                if (subErrorCode > 0) {
                    errMsg += " (status code " + sc + ", error code " + subErrorCode + ")";
                } else {
                    errMsg += " (status code " + sc + ")";
                }
                pdStorageManagerException = new PDStorageManagerException(ec, sc, subErrorCode, errMsg);
            } else {
                pdStorageManagerException = new PDStorageManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION,
                        "Unexpected exception " + exception.toString());
            }
        } else {
            pdStorageManagerException = new PDStorageManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION);
        }

        return pdStorageManagerException;
    }

    @Override
    public abstract void pause(CloudSDKException.ErrorCode errorCode,
            boolean bNotify) throws IOException;

    /**
     * Creates a filepath to store the file at client side
     *
     * @param item
     *            Item to get the filename
     * @return the filepath created
     * @throws PDStorageManagerException On failure
     */
    public String generateLocalFilePath(IPDFileKey item) throws PDStorageManagerException {
        // Joins the external storage root, the configured destination folder and the last segment
        // of the item path, adding a slash between them when needed, e.g. "/storage/emulated/0" +
        // "/Download" + "a.jpg" from "/photos/a.jpg". A missing operation manager throws, but any
        // failure while building the path returns null.
        String filePath = null;
        if (_operationManager != null) {
            try {
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                filePath += _operationManager.getConfiguration().getDestinationFolder().getAbsolutePath();
                if (!filePath.endsWith("/")) {
                    filePath += "/";
                }
                filePath += Uri.parse(item.getPath()).getLastPathSegment();
            } catch (Exception exception) {
                filePath = null;
            }
        } else {
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION,
                    "no operation manager for this operation.");
        }
        return filePath;
    }

    /**
     * In this class the constructor assigns NOT_STARTED and cancel assigns CANCELED, apart from
     * restoring a state in readObject; the other values are not assigned here.
     */
    public static enum STATE {
            NOT_STARTED,
            RUNNING,
            CANCELED,
            PAUSED,
            TERMINATED
    }
}

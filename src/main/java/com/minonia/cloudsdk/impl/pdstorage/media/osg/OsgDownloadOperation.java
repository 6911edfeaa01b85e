/*
 * Downloads the content named by a PDFileKey's content token to a temporary local file, and can be
 * paused, resumed and serialized. execute builds a callback object, creates a download either from
 * the bytes saved by pause or from scratch, runs it, and sends progress, success and errors to the
 * resume, transfer or stream callback, in that order of preference. On success, a key with an id
 * gets its file copied to a path made from the key, and the temporary file is deleted. pause stops
 * the running download and keeps its serialized state for the next execute, while doCancel stops
 * it and deletes the temporary file.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.LCCResponse;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDPausableOperation.STATE;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDStorageProgressInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.operations.DownloadOperation;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class OsgDownloadOperation extends OsgTransferOperation {
    /**
     * Define the logger
     * 
     * 
     */
    private final String TAG = "OsgDownloadOperation";
    private static final long serialVersionUID = 0L;
    private PDFileKey _key;

    /**
     * Picked once and then kept across pause and serialization, so a resumed download uses the
     * same temporary file.
     */
    private String _localFilePath;
    /**
     * Not serialized; each execute creates it again.
     */
    transient DownloadOperation downloadOperation;

    public OsgDownloadOperation(Log log, OsgPDStorageController.OsgOperationManager operationManager,
            final String operationId, final PDFileKey key,
            final IPDFileStorageManager.IPDStorageContentCallback callback,
            final IPDStorageManager.IPDStreamCallback<IPDFileKey> streamCallback, final IAccessInfo accessInfo) {
        super(log, operationManager, operationId, key.getPath(), "OSG-Download", accessInfo, null, callback,
                streamCallback);
        _key = key;

    }

    @Override
    protected void writeObject(final ObjectOutputStream out) throws IOException {
        // Must be written in the same order readObject reads it back: base state, then key, then
        // path.
        super.writeObject(out);
        out.writeObject(_key);
        out.writeObject(_localFilePath);
    }

    @Override
    protected void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        super.readObject(in);
        _key = (PDFileKey) in.readObject();
        _localFilePath = (String) in.readObject();
    }

    @Override
    public void resetCallback() {
        // The resume callback is not cleared here.
        _transferCallback = null;
        _streamCallback = null;
    }

    @Override
    public boolean execute() {
        try {
            final PDFileKey key = _key;
            boolean res = false;
            // Generate a temporary local path for the download
            if (_localFilePath == null) {
                // A random UUID resolved by the operation manager gives each new operation its own
                // temporary file; this happens only on the first execute.
                _localFilePath = _operationManager.resolveServerPath(UUID.randomUUID().toString());
            }
            Object[] logArgs = { _localFilePath };
            _perfMeter.reset();
            final String localPath = _localFilePath;
            OsgPDStorageController.MessageLCCCallback lcccallback = new OsgPDStorageController.MessageLCCCallback() {
                @Override
                public final void onError(final Throwable exception) {
                    Throwable lException = exception;
                    // SocketException and SocketTimeoutException are subclasses of IOException, so
                    // any I/O failure pauses the download: with ERR_IO if it was cancelled,
                    // otherwise ERR_IO_RETRY, which sets _mustRetry.
                    if (exception instanceof SocketException || exception instanceof SocketTimeoutException
                            || exception instanceof IOException) {
                        try {
                            pause(downloadOperation.isCancelled() ? ErrorCode.ERR_IO : ErrorCode.ERR_IO_RETRY, true);
                        } catch (IOException e) {
                            // a failed pause still reports the I/O error below
                        }
                        lException = new PDStorageManagerException(ErrorCode.ERR_IO);
                    }
                    super.onError(new PDStorageManagerException(ErrorCode.ERR_IO, (Exception) lException));
                }

                @Override
                public final void onProgress(final long progress, final long total) {
                    super.onProgress(progress, total);
                    // Each progress event also marks the operation as connected.
                    onConnected();
                    if (_resumeCallback != null) {
                        _resumeCallback.onProgress(_operationId, _pdPreviousOperation, key,
                                new PDStorageProgressInfoImpl(progress, total));
                    } else if (_transferCallback != null) {
                        _transferCallback.onProgress(_operationId, key, new PDStorageProgressInfoImpl(progress, total));
                    }

                }

                @Override
                public final void onDownloadProgress(final long processedBytes, final long totalBytes,
                        final LCCResponse response) {
                    // Any status below 300 counts as connected.
                    if (response.getStatusCode() < 300) {
                        Object[] statusLogArgs = { response.getStatusCode() };
                        onConnected();
                    }

                    if (_resumeCallback != null) {
                        super.onProgress(processedBytes, totalBytes);
                        _resumeCallback.onProgress(_operationId, _pdPreviousOperation, key,
                                new PDStorageProgressInfoImpl(processedBytes, totalBytes));
                    } else if (_transferCallback != null) {
                        // The transfer case goes through this object's onProgress, which calls
                        // super and notifies the transfer callback. The resume case calls super
                        // directly and notifies the resume callback itself.
                        onProgress(processedBytes, totalBytes);
                    } else if (_streamCallback != null) {
                        super.onProgress(processedBytes, totalBytes);
                        // Hands over the response stream each time this event fires with a stream
                        // callback set.
                        _streamCallback.onStart(_operationId, key, response.getInputStream());
                    }
                }

                @Override
                public final void onSuccess(final LCCResponse response) {
                    super.onSuccess(response);
                    // With a stream callback, the data has already been handed over, so success
                    // delivers no file.
                    if (_streamCallback == null) {
                        // Without an id, the file stays at the temporary path: the transfer
                        // callback gets a key with a null id and that path, and the resume
                        // callback gets a null key.
                        if (key.getId() == null) {
                            // We do not have an id for the downloaded file. keep
                            // the existing path.
                            File file = null;
                            file = new File(localPath);
                            if (_resumeCallback != null) {
                                _resumeCallback.onEnd(_operationId, _pdPreviousOperation, null, file);
                                _resumeCallback = null;
                            } else if (_transferCallback != null) {
                                _transferCallback.onEnd(_operationId, new PDFileKey(key.getId(), localPath), file);
                                _transferCallback = null;
                            }
                        } else {
                            //
                            // The content has been fully downloaded, use FileUtils
                            // to copy it to a location based on id.
                            //
                            File file = null;
                            String filePath = null;
                            try {
                                filePath = generateLocalFilePath(key);
                                file = new File(filePath);
                                // Any existing file at the target is removed before the copy.
                                if (file.exists()) {
                                    file.delete();
                                }

                                Object[] pathLogArgs = { filePath };

                                // Parent folders are created so the copy can write to a new
                                // id-based path.
                                file.getParentFile().mkdirs();
                                FileUtils.copyFile(new File(localPath), file);
                                if (_resumeCallback != null) {
                                    _resumeCallback.onEnd(_operationId, _pdPreviousOperation, null, file);
                                    _resumeCallback = null;
                                } else if (_transferCallback != null) {
                                    _transferCallback.onEnd(_operationId, new PDFileKey(key.getId(), filePath), file);
                                    _transferCallback = null;

                                }
                            } catch (Exception ioExcp) {
                                Object[] errorLogArgs = { file, ioExcp.getMessage() };
                                // A failed copy goes through onError, where an IOException also
                                // pauses the operation; the finally block still deletes the
                                // temporary file.
                                this.onError(ioExcp);
                            } finally {
                                // Remove the temporary file
                                new File(localPath).delete();
                            }
                        }
                    }

                }
            };

            // A paused operation is rebuilt from the bytes that pause() stored in
            // _pausedOperation.
            if (_state == STATE.PAUSED) {
                Object[] pausedLogArgs = { _localFilePath };
                try {
                    final OsgPDStorageController controller = ((OsgPDStorageController.OsgOperationManager) _operationManager).controller;
                    downloadOperation = controller.operationFactory.createDownloadFromBytes(_pausedOperation, this.getAtpAdditionalHttpParams(), lcccallback);
                } catch (IOException e) {
                    throw new PDStorageManagerException(e);
                }
            } else {
                // Before a fresh download, any file left at the temporary path is deleted.
                if (_localFilePath != null) {
                    final File f = new File(_localFilePath);
                    if (f.exists()) {
                        Object[] deleteLogArgs = { _localFilePath };
                        f.delete();
                    }
                }
                if (_streamCallback != null) {
                    Object[] streamLogArgs = { _localFilePath };
                    final OsgPDStorageController controller = ((OsgPDStorageController.OsgOperationManager) _operationManager).controller;
                    // The last argument is true only when a stream callback is set.
                    downloadOperation = controller.operationFactory.createDownload(this._key.getContentToken(), _localFilePath, this.getAtpAdditionalHttpParams(), lcccallback,
                            true);
                } else {
                    final OsgPDStorageController controller = ((OsgPDStorageController.OsgOperationManager) _operationManager).controller;
                    downloadOperation = controller.operationFactory.createDownload(this._key.getContentToken(), _localFilePath, this.getAtpAdditionalHttpParams(), lcccallback,
                            false);
                }
            }
            downloadOperation.setPerformanceMeter(_perfMeter);
            // Set before the run; a pause raised from the callbacks during the run changes it to
            // PAUSED, which is checked below.
            _state = STATE.RUNNING;
            LCCResponse response = null;
            try {
                response = runLccOperation(lcccallback, downloadOperation, _localFilePath, true, false);

                // A null response counts as a failed download.
                if (response == null) {
                    throw new PDStorageManagerException(ErrorCode.ERR_IO, "Error downloading a file content.");
                }
            } catch (Exception ex) {
                final PDStorageManagerException ce = createStorageException(ex);
                // Errors are reported only while still RUNNING; once paused, the branch below
                // reports OPERATION_PAUSED instead. With no callback, the exception is thrown and
                // rethrown by the outer catch.
                if (_state == STATE.RUNNING) {
                    if (_resumeCallback != null) {
                        _resumeCallback.onError(_operationId, _pdPreviousOperation, _key, ce);
                        _resumeCallback = null;
                    } else if (_transferCallback != null) {
                        _transferCallback.onError(_operationId, _key, ce);
                        _transferCallback = null;
                    } else if (_streamCallback != null) {
                        _streamCallback.onError(_operationId, _key, ce);
                        _streamCallback = null;
                    } else {
                        throw ce;
                    }
                }
            }
            Object[] stateLogArgs = { _operationId, _state };
            // A paused run tells the active callback OPERATION_PAUSED and drops it; any other
            // ending, failure included, sets TERMINATED.
            if (_state == STATE.PAUSED) {
                if (_resumeCallback != null) {
                    _resumeCallback.onError(_operationId, _pdPreviousOperation, _key, new PDStorageManagerException(
                            ErrorCode.OPERATION_PAUSED));
                    _resumeCallback = null;
                } else if (_transferCallback != null) {
                    _transferCallback.onError(_operationId, _key, new PDStorageManagerException(
                            ErrorCode.OPERATION_PAUSED));
                    _transferCallback = null;
                } else if (_streamCallback != null) {
                    _streamCallback.onError(_operationId, _key, new PDStorageManagerException(ErrorCode.OPERATION_PAUSED));
                    _streamCallback = null;
                }
            } else {
                _state = STATE.TERMINATED;
            }
            // Returns true only when a response came back.
            res = response != null;
            return res;
        } catch (Throwable thrown) {
            // Lets checked exceptions leave execute without being declared; the throw of its
            // return value is never reached.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected IPDFileKey doCancel() {
        if (downloadOperation != null) {
            // Stops a running download and then deletes the temporary file; the key is returned
            // either way.
            downloadOperation.cancel();
        }
        if (_localFilePath != null) {
            final File file = new File(_localFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
        return _key;

    }

    @Override
    public void pause(ErrorCode errorCode, boolean userInitiated) throws IOException {
        this._state = STATE.PAUSED;
        if (errorCode == ErrorCode.ERR_IO_RETRY) {
            this._mustRetry = true;
        }
        // Needs a download created by execute; called before that, this line throws
        // NullPointerException.
        this.downloadOperation.cancel();
        // The serialized state is what the PAUSED branch of the next execute rebuilds from.
        this._pausedOperation = this.downloadOperation.serialize();
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }
}

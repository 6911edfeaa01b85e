/*
 * Uploads a local file item to OSG storage, then attaches the uploaded content to DV, and reports
 * progress, completion and errors to both a resume callback and a storage callback. execute()
 * builds the upload in one of three ways: from bytes that an earlier pause() saved, with the
 * extended factory overload for files over 1 MiB, or with the plain overload. It then runs the
 * upload through runLccOperation with an anonymous MessageLCCCallback whose onSuccess records the
 * server's token and checksum on the item and performs the attach, trying up to twice. pause()
 * either cancels or stops the upload, and stores its serialized state in _pausedOperation for the
 * next execute(). Every path that notifies a callback of an end or an error clears that callback
 * afterwards, so it cannot fire twice.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.osg.model.Content;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDPausableOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileCreateOption;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDStorageProgressInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.ServiceUnavailableHandler;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.AttachDVFileOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.OsgPDStorageController.MessageLCCCallback;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.OsgPDStorageController.OsgOperationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResult;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.operations.UploadOperation;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class OsgUploadOperation extends OsgTransferOperation
        implements Serializable {
    protected static final boolean LOCAL_DEBUG = false;
    private static final long serialVersionUID = 1L;
    private final String TAG = "OsgUploadOperation";
    /**
     * Becomes true at the first progress report. pause() uses it to choose between stopping the
     * transfer in place and cancelling the whole operation.
     */
    boolean _canPause;
    /**
     * Holds the item being uploaded. Its local path is the upload source, and on success its
     * content token, checksum and (for fresh content) size are filled in.
     */
    protected PDFileItem _pdItem;
    /**
     * Passed unchanged to each AttachDVFileOperation.
     */
    PDFileCreateOption _pdCreateOption;
    /**
     * Used as the attach path on the first attempt only; the retry passes null instead.
     */
    private String _parentPath;
    /**
     * Used by createStorageException to build the exception reported for errors that are not IO
     * errors.
     */
    transient ServiceUnavailableHandler serviceUnavailableHandler;
    /**
     * Holds the access info as it was before execute() may replace _accessInfo, so the attach runs
     * with the caller's original credentials.
     */
    transient IAccessInfo accessInfo;

    /**
     * Built by execute() and null until then. pause() and doCancel() act on it.
     */
    private transient UploadOperation uploadOperation;

    /**
     * The accessInfo argument goes only to the base class; the field of the same name is set when
     * execute() runs.
     */
    public OsgUploadOperation(Log log, OsgPDStorageController.OsgOperationManager parent, String operationId, PDFileItem pdItem, String parentPath, PDFileCreateOption pdCreateOption, IPDStorageCallback<IPDFileKey, IPDFileItem> pdStorageCallback, IAccessInfo accessInfo, ServiceUnavailableHandler serviceUnavailableHandler) {
        super(log, parent, operationId, pdItem.getLocalPath(), "OSG-Upload", accessInfo, pdStorageCallback, null, null);
        this._pdItem = pdItem;
        this._parentPath = parentPath;
        this._pdCreateOption = pdCreateOption;
        this.serviceUnavailableHandler = serviceUnavailableHandler;
    }

    @Override
    protected void writeObject(ObjectOutputStream oos) throws IOException {
        super.writeObject(oos);
        oos.writeObject(this._pdItem);
        oos.writeObject(this._parentPath);
    }

    @Override
    protected void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        super.readObject(ois);
        this._pdItem = (PDFileItem) ois.readObject();
        this._parentPath = (String) ois.readObject();
    }

    @Override
    public void resetCallback() {
        this._storageCallback = null;
    }

    @Override
    public boolean execute() throws PDStorageManagerException {
        LCCResponse response;
        // Captured before the replacement below, so the attach step keeps the original access info
        // while the upload itself may use the replacement.
        accessInfo = _accessInfo;
        // access info that is not the user's own is replaced for the upload
        if (_accessInfo != null && !_accessInfo.isMine()) {
            // The replacement comes from the authentication manager under the key shown.
            IAuthenticationManagerEx authManager = (IAuthenticationManagerEx) DvPDStorageController.OperationManager.getAuthenticationManager();
            _accessInfo = authManager.getAccessInfo("1");
        }

        // Clears earlier measurements so this run's upload and attach timings are recorded fresh.
        this._perfMeter.reset();
        // upload to osg
        final PDFileItem file = this._pdItem;
        final String _path = this._parentPath;
        MessageLCCCallback uploadOsgCallback = new MessageLCCCallback() {
            @Override
            public void onProgress(long current, long total) {
                // Marks the transfer as started, so a later pause() serializes the upload for
                // resuming instead of cancelling it.
                _canPause = true;
                super.onProgress(current, total);
                if (_resumeCallback != null) {
                    _resumeCallback.onProgress(_operationId, _pdPreviousOperation, file.getKey(), new PDStorageProgressInfoImpl(current, total));
                }
                if (_storageCallback != null) {
                    _storageCallback.onProgress(_operationId, file.getKey(), new PDStorageProgressInfoImpl(current, total));
                }
            }

            @Override
            public void onSuccess(LCCResponse response) {
                super.onSuccess(response);
                try {
                    // A Content result sets token, checksum and size. A ContentChallengeResult
                    // sets the token and uses its key as the checksum, leaving the size unchanged.
                    if (response.getResult() instanceof Content) {
                        Content content = (Content) response.getResult();
                        file.setContentToken(content.getContentToken());
                        file.setChecksum(content.getChecksum());
                        file.setSize(content.getSize());
                        StringBuilder sb = new StringBuilder();
                        sb.append("createUploadLCCCallback: checksum=");
                        sb.append(content.getChecksum());
                        sb.append(" file=");
                        sb.append(file);
                    } else if (response.getResult() instanceof ContentChallengeResult) {
                        ContentChallengeResult challengeResult = (ContentChallengeResult) response.getResult();
                        file.setContentToken(challengeResult.getToken());
                        file.setChecksum(challengeResult.getKey());
                        StringBuilder sb = new StringBuilder();
                        sb.append("createUploadLCCCallback: file already existing! checksum=");
                        sb.append(challengeResult.getKey());
                        sb.append(" file=");
                        sb.append(file);
                    }
                    if (file.getCreationDate() == 0 && _pdItem.getCreationDate() > 0) {
                        file.setCreationDate(_pdItem.getCreationDate());
                    }

                    // Hidden items skip the DV attach and finish with the item itself.
                    if (!file.isHidden()) {
                        String path = _path;
                        // Makes at most two attach attempts: i=0 uses _path and i=1 passes null.
                        // The loop ends early by returning on success or by throwing.
                        for (int i = 0; i < 2; i++) {
                            // the second attempt is made without the parent path
                            if (i == 1) {
                                path = null;
                            }
                            AttachDVFileOperation attachOperation =
                                    new AttachDVFileOperation(file, mLog, _operationManager.getConfiguration(), _pdCreateOption, ((OsgOperationManager) _operationManager).controller.createApi(accessInfo), _operationId, path, accessInfo);
                            try {
                                _perfMeter.startMeasure();
                                // The attach is timed on its own and flushed immediately. Its
                                // result is converted with toFileItem before being passed to each
                                // onEnd.
                                Object attach = attachOperation.attachFile();
                                _perfMeter.endNamedMeasure("attach OSG/DV", 0);
                                _perfMeter.flush();
                                if (_resumeCallback != null) {
                                    _resumeCallback.onEnd(_operationId, _pdPreviousOperation, attachOperation.toFileItem(attach), null);
                                    _resumeCallback = null;
                                }
                                if (_storageCallback != null) {
                                    _storageCallback.onEnd(_operationId, attachOperation.toFileItem(attach));
                                    _storageCallback = null;
                                }
                                return;
                            } catch (PDStorageManagerException ex) {
                                // A PDStorageManagerException is never retried. ERR_IO first
                                // pauses with storing, which sets _state to PAUSED. The rethrow
                                // lands in the outer catch below, which reports the error to any
                                // callback still set.
                                if (ex.getCode() == CloudSDKException.ErrorCode.ERR_IO) {
                                    pause(CloudSDKException.ErrorCode.ERR_IO, true);
                                }
                                throw ex;
                            } catch (Exception ex) {
                                // Any other exception is swallowed on i=0 and the loop retries. On
                                // i=1 it is wrapped, reported, and thrown; the outer catch then
                                // reaches only super.onError, because both callbacks were already
                                // cleared.
                                if (i == 0) {
                                    // retry once
                                } else {
                                    PDStorageManagerException pdStorageManagerException;

                                    if (ex instanceof PDStorageManagerException) {
                                        pdStorageManagerException = (PDStorageManagerException) ex;
                                    } else {
                                        pdStorageManagerException = new PDStorageManagerException(ex);
                                    }

                                    if (_resumeCallback != null) {
                                        _resumeCallback.onError(_operationId, _pdPreviousOperation, _pdItem.getKey(), pdStorageManagerException);
                                        _resumeCallback = null;
                                    }
                                    if (_storageCallback != null) {
                                        _storageCallback.onError(_operationId, _pdItem.getKey(), pdStorageManagerException);
                                        _storageCallback = null;
                                    }
                                    throw pdStorageManagerException;
                                }
                            }
                        }
                    } else {
                        // With no attach, each callback's onEnd receives the item as updated
                        // above.
                        if (_resumeCallback != null) {
                            _resumeCallback.onEnd(_operationId, _pdPreviousOperation, file, null);
                            _resumeCallback = null;
                        }
                        if (_storageCallback != null) {
                            _storageCallback.onEnd(_operationId, file);
                            _storageCallback = null;
                        }

                        // measure the performance
                        _perfMeter.flush();
                    }
                } catch (PDStorageManagerException e) {
                    // Reports to the base callback first, then to each user callback that has not
                    // yet been cleared.
                    super.onError(e);

                    if (_resumeCallback != null) {
                        _resumeCallback.onError(_operationId, _pdPreviousOperation, file.getKey(), e);
                        _resumeCallback = null;
                    }
                    if (_storageCallback != null) {
                        _storageCallback.onError(_operationId, file.getKey(), e);
                        _storageCallback = null;
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                // Any IOException, socket ones included, pauses and reports ERR_IO to the base
                // callback only. The user callbacks stay set, so execute()'s PAUSED branch later
                // notifies them with OPERATION_PAUSED.
                if (error instanceof SocketException || error instanceof SocketTimeoutException || error instanceof IOException) {
                    pause(CloudSDKException.ErrorCode.ERR_IO, true);
                    super.onError(new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO));
                    return;
                }

                // Other errors go to the base callback and to each user callback as an exception
                // built by createStorageException.
                super.onError(error);
                if (_resumeCallback != null) {
                    _resumeCallback.onError(_operationId, _pdPreviousOperation, file.getKey(), createStorageException(error, serviceUnavailableHandler));
                    _resumeCallback = null;
                }
                if (_storageCallback != null) {
                    _storageCallback.onError(_operationId, file.getKey(), createStorageException(error, serviceUnavailableHandler));
                    _storageCallback = null;
                }
            }
        };


        File uploadedFile = new File(_pdItem.getLocalPath());
        // A paused operation resumes from the state serialized by pause() rather than starting
        // over; one paused before its upload was built has no such state and starts over.
        if (_state == BPDPausableOperation.STATE.PAUSED && _pausedOperation != null) {
            try {
                // Rebuilds the upload from the serialized bytes; a failure to read them surfaces
                // as a PDStorageManagerException.
                uploadOperation = ((OsgOperationManager) _operationManager).controller.operationFactory.createUploadFromBytes(_pausedOperation, getAtpAdditionalHttpParams(), uploadOsgCallback);
            } catch (IOException e) {
                throw new PDStorageManagerException(e);
            }
        } else if (uploadedFile.length() > 1024 * 1024) {
            uploadOperation = ((OsgOperationManager) _operationManager).controller.operationFactory.createUpload(_pdItem.getLocalPath(), _pdItem.getMimeType(), true, -1, getAtpAdditionalHttpParams(), uploadOsgCallback, false);
        } else {
            uploadOperation = ((OsgOperationManager) _operationManager).controller.operationFactory.createUpload(_pdItem.getLocalPath(), _pdItem.getMimeType(), true, getAtpAdditionalHttpParams(), uploadOsgCallback, false);
        }
        // Set the performance on the operation
        uploadOperation.setPerformanceMeter(_perfMeter);
        // Set only after the upload exists, so a pause() arriving during the run can switch the
        // state to PAUSED, which the checks below read.
        _state = BPDPausableOperation.STATE.RUNNING;
        try {
            response = runLccOperation(uploadOsgCallback, uploadOperation, null, true, false);
        } catch (Exception ex) {
            StringBuilder sb = new StringBuilder();
            sb.append("OsgOperation: error executing the upload operation: _state ");
            sb.append(_state);
            // An exception while still RUNNING is a real failure, so it is reported and thrown. If
            // a pause switched the state first, the exception is dropped and the PAUSED branch
            // below handles it.
            if (_state == BPDPausableOperation.STATE.RUNNING) {
                if (_resumeCallback != null) {
                    _resumeCallback.onError(_operationId, _pdPreviousOperation, _pdItem.getKey(), new PDStorageManagerException(ex));
                    _resumeCallback = null;
                }
                if (_storageCallback != null) {
                    _storageCallback.onError(_operationId, _pdItem.getKey(), new PDStorageManagerException(ex));
                    _storageCallback = null;
                }
                throw new PDStorageManagerException(ex);
            }
            response = null;
        }
        // A pause, whether requested or triggered by an IO error, reaches the user as an
        // OPERATION_PAUSED error. The state stays PAUSED so the next execute() resumes from
        // _pausedOperation.
        if (_state == BPDPausableOperation.STATE.PAUSED) {
            // onError notify a pause
            if (_resumeCallback != null) {
                _resumeCallback.onError(_operationId, _pdPreviousOperation, _pdItem.getKey(), new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_PAUSED));
                _resumeCallback = null;
            }
            if (_storageCallback != null) {
                _storageCallback.onError(_operationId, _pdItem.getKey(), new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_PAUSED));
                _storageCallback = null;
            }
        } else {
            _state = BPDPausableOperation.STATE.TERMINATED;
        }
        // True only when runLccOperation returned a response; false after a dropped exception or a
        // null response.
        return response != null;
    }

    @Override
    public IPDFileKey doCancel() {
        try {
            uploadOperation.cancel();
            uploadOperation.deleteUpload();
        } catch (Exception e) {
            // cancelling is best effort
        }
        return this._pdItem.getKey();
    }

    @Override
    public void pause(CloudSDKException.ErrorCode errorCode, boolean storeOperation) {
        // Before any progress there is nothing worth resuming, so the operation is cancelled and
        // then marked PAUSED. Otherwise only the transfer is stopped.
        if (!_canPause) {
            cancel(errorCode, storeOperation);
            _state = BPDPausableOperation.STATE.PAUSED;
        } else {
            _state = BPDPausableOperation.STATE.PAUSED;
            if (uploadOperation != null) {
                uploadOperation.cancel();
            }
        }

        // Stores the upload's state in both cases, so that execute() on a PAUSED operation
        // rebuilds it with createUploadFromBytes.
        if (this.uploadOperation != null) {
            this._pausedOperation = this.uploadOperation.serialize();
        }
    }
}

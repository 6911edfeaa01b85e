/*
 * Downloads one file from the storage service over HTTP into a staging file, then copies it into a
 * folder under external storage and reports the outcome through the operation's callback.
 * startTransfer builds a GET request from the configured, authorization, client and extra headers.
 * It retries failed requests and failed reads with a doubling delay, and continues partial content
 * through a Range header and the Content-Range offset. pause and doCancel share mCancelled,
 * _state, the connection client and _retryLock with the running transfer, so a pause aborts the
 * request and wakes a retry wait. Once bytes exist, a pause also keeps the progress from
 * toByteArray. endTransfer, unless cancelled, copies the staging file to the path from
 * generateLocalFilePath and then deletes the staging file.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDPausableOperation.STATE;
import com.minonia.cloudsdk.impl.pdstorage.media.IProgress;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.ProgressPercent;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.cloudsdk.utils.Utilities;
import com.minonia.cloudsdk.utils.transport.http.UrlConnectionClient;
import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * Transfer operation keyed by IPDFileKey that yields IPDFileItem results. Its fields carry the
 * download state across retry attempts and across a pause and a later resume of the same object.
 */
public class DvDownloadOperation extends
        DvTransferOperation<IPDFileKey, IPDFileItem> {

    /**
     * Read buffer of 32768 bytes, reused for every read from the response stream, so each write to
     * the staging file is at most that long.
     */
    private final byte[] mBuffer = new byte[32768];

    /**
     * Staging file path, created once from a random UUID in startTransfer and kept afterwards, so
     * a resume writes into the same partial file.
     */
    private String _localFilePath;
    /**
     * Bytes written so far; it is the start of the Range header on a retry or resume, and pause
     * uses it to decide whether there is anything to keep.
     */
    private long _numBytesDownloaded;
    /**
     * Start offset parsed from a Content-Range header of a 206 response; the staging file is
     * positioned there before writing.
     */
    private long _fileOffset;
    /**
     * Expected total size, taken from the item on each attempt and corrected from the response
     * length; it feeds the Range end and the progress total.
     */
    private long _fileSize;
    /**
     * Monitor that is non-null only while a retry delay is waiting on it, so pause can notify it
     * and end the wait early.
     */
    private Object _retryLock;
    /**
     * True when bytes already on disk should be continued rather than discarded; set by resume and
     * by a 401 response, and cleared when the staging file is deleted.
     */
    private boolean _isResume;

    /**
     * Client for the request in flight; doCancel cancels and drops it, and startTransfer creates a
     * new one when it is null. Being transient, Java serialization does not restore it.
     */
    private transient UrlConnectionClient connectionClient = new UrlConnectionClient();

    /**
     * URL to request; when empty, startTransfer falls back to the item's local path or id.
     */
    private String _downloadUrl;

    public DvDownloadOperation(Log log, DvConfiguration transferManager, DvApi mctApi,
            String clientID, PDFileItem pdItem, IAccessInfo accessInfo,
            DvPDStorageController.OperationManager operationManager, String localDirPath,
            String dvRelativePath,
            IPDFileStorageManager.IPDStorageContentCallback transferCallback,
            IPDStorageManager.IPDStreamCallback<IPDFileKey> streamReponseCallback) {
        super(log, transferManager, mctApi, clientID, pdItem, accessInfo, operationManager, localDirPath, dvRelativePath,
            null, transferCallback, streamReponseCallback);
        // The localDirPath argument is kept as the download URL requested in startTransfer.
        _downloadUrl = localDirPath;
    }

    /**
     * Serializes the download state.
     *
     * @throws (IOException) ioe
     */
    public byte[] toByteArray() throws IOException {
        // The layout is a UTF staging path, with an empty string when no path is set yet, then the
        // file size and the downloaded byte count as longs. A reader must use the same order.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        dos.writeUTF(_localFilePath == null ? "" : _localFilePath);
        dos.writeLong(_fileSize);
        dos.writeLong(_numBytesDownloaded);
        dos.flush();
        return bos.toByteArray();
    }

    /**
     * Pauses the operation.
     *
     * @param (ErrorCode) errorCode
     * @throws (IOException) ioe
     */
    @Override
    public void pause(ErrorCode errorCode, boolean interruptOperation) throws IOException {
        // Both branches mark the operation paused and cancel the connection; only the branch with
        // downloaded bytes keeps a serialized state in _pausedOperation.
        if (_numBytesDownloaded <= 0) {
            // We've only just started, so just generate a general operation
            // paused error
            _state = STATE.PAUSED;
            // Cancelling sets mCancelled and aborts the request, so the transfer loop stops at its
            // next check.
            doCancel();

            // With nothing downloaded, an I/O-triggered pause reports failure to the caller as an
            // IOException; the calls inside startTransfer catch and ignore it.
            if (errorCode == ErrorCode.ERR_IO) {
                throw new IOException("operation not yet started, not pausable.");
            }
        } else {
            // We've got some content, so generate a pausable operation
            _state = STATE.PAUSED;
            doCancel();

            // The stored bytes hold the staging path, size and progress, enough to continue into
            // the same file later.
            _pausedOperation = toByteArray();
        }

        // No longer in a retry delay
        try {
            // A transfer thread waiting out a retry delay would otherwise sleep the full delay;
            // notify wakes it so it sees the paused state sooner. Any exception here is ignored so
            // pause itself completes.
            if (_retryLock != null) {
                synchronized (_retryLock) {
                    _retryLock.notify();
                }
            }
        } catch (Exception ex) {
            //no-op
        }
    }

    /**
     * Marks the run as a resume before the inherited resume starts it again, so startTransfer
     * keeps a non-empty staging file and sends a Range header.
     */
    @Override
    public void resume() throws PDStorageManagerException {
        _isResume = true;
        super.resume();
    }

    @Override
    protected IPDFileKey doCancel() {
        // The flag is set before the client is cancelled, so a read failure caused by the cancel
        // sees mCancelled and does not start another retry.
        mCancelled = true;

        if (connectionClient != null) {
            // Aborts the request in flight; the field is then cleared, and startTransfer creates a
            // new client on its next attempt.
            connectionClient.cancel();
            connectionClient = null;
        }

        return _pdItem.getKey();
    }

    @Override
    protected PDFileItem convertResultToFile(Object resuslt) {
        // A non-empty String result becomes a new item whose size is read from the file at its id.
        // A PDFileItem passes through unchanged. Any other type, or an empty string, gives null.
        PDFileItem retVal = null;
        if (resuslt instanceof String) {
            String filePath = (String) resuslt;

            if (!TextUtils.isEmpty(filePath)) {
                retVal = new PDFileItem(filePath);
                try {
                    // A failure reading the file length is ignored, leaving the item without that
                    // size.
                    retVal.setSize(new File(retVal.getId()).length());
                } catch (Exception e) {
                }
            }
        } else if (resuslt instanceof PDFileItem) {
            retVal = (PDFileItem) resuslt;
        }

        return retVal;
    }

    @Override
    public void resetCallback() {
        // Drops both callbacks so later progress or results are no longer delivered to them.
        _transferCallback = null;
        _streamCallback = null;
    }

    /**
     * Returns the destination path of the downloaded file inside the configured folder.
     *
     * @param (PDFileItem) dvFileItem
     */
    protected String generateLocalFilePath(PDFileItem dvFileItem) {
        String result = null;
        try {
            // The destination folder is appended to the external storage root. For example,
            // "/storage/emulated/0" and "/Download" give "/storage/emulated/0/Download", and a
            // slash is added below.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + mDvConfiguration.getDestinationFolder().getAbsolutePath();
            if (!path.endsWith("/")) {
                path += "/"; //NON-NLS
            }
            // Only the last segment of the key path is used; a key path of "/a/b/song.mp3" gives
            // the candidate ".../Download/song.mp3".
            String candidate = path
                + Uri.parse(dvFileItem.getKey().getPath())
                .getLastPathSegment();
            // Canonical forms resolve "..", "." and links, so comparing them tells whether the
            // candidate really lies under the folder. The trailing separator stops a sibling such
            // as "Download2" from matching "Download".
            String basePath = new File(path).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            // A candidate whose canonical path leaves the folder, such as a last segment of "..",
            // leaves the result null. Any exception here also yields null, which endTransfer
            // reports as an error.
            if (new File(candidate).getCanonicalPath().startsWith(basePath)) {
                result = candidate;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    @SneakyThrows
    @Override
    protected PDFileItem startTransfer(PDFileItem downloadItem, String accessToken) throws PDStorageManagerException, AuthenticationException {
        // Locals shared by all attempts of the retry loop below; backgroundException records the
        // failure that decides the final callback.
        InputStream inputStream = null;

        final String authHeaderValue = accessToken;

        PDStorageManagerException backgroundException = null;
        boolean success = false;
        RandomAccessFile outputFile = null;
        String localStagingArea = null;
        String resultFilePath = null;
        mCancelled = false;
        Response response = null;
        IProgress progress = null;

        // The callback is told of the start before any file or network work happens.
        if (_dvCallback != null) {
            _dvCallback.onStart(downloadItem);
        }

        // A new staging path is created only on the first run; later runs keep writing into the
        // same file.
        if (_localFilePath == null) {
            _localFilePath = _operationManager.resolveServerPath(UUID
                    .randomUUID().toString());
        }

        // Initial delay and attempt count for this call; the delay doubles after each failed
        // attempt, so a delay of 1000 waits 1000, then 2000, then 4000.
        int currentRetryDelay = _operationManager.getApiConfigManager()
                .getRetryDelay();
        int retryMax = _operationManager.getApiConfigManager().getRetryMax();
        // See if we can open the target file. If we can, delete it unless
        // this is a resume of a download that already has some bytes.
        try {
            // An unreadable or missing file is left alone. An existing file is kept only when this
            // is a resume and it already holds bytes; otherwise it is deleted and the run starts
            // fresh.
            if (canOpenFile(_localFilePath)) {
                long existingFileSize = new File(_localFilePath).length();
                if (!_isResume || existingFileSize == 0) {
                    new File(_localFilePath).delete();
                    _isResume = false;
                }
            }

            // Each iteration is one request. A failed request or read either waits and tries again
            // or records backgroundException. A completed read, a cancel, a pause or a fatal
            // status ends the loop. When retryMax is zero no request is made and, further below,
            // the staging file is deleted and the item is returned unchanged.
            for (int i = 0; i < retryMax; i++) {
                // its size can get updated by the backed service to the
                // actual value.
                _fileSize = downloadItem.getSize();
                // reset response
                response = null;

                // Fallback order is the stored URL, then the item's local path, then the item id.
                String originalUrl = _downloadUrl;
                // the api returns an url of the file,
                //sometimes it happens so that download url is null, if so then try to download with the item id
                if (TextUtils.isEmpty(_downloadUrl)) {
                    originalUrl = TextUtils.isEmpty(downloadItem.getLocalPath()) ?
                            downloadItem.getId() : downloadItem.getLocalPath();
                }

                // Configured headers go first, then authorization, identity encoding, the client
                // header and any per-operation parameters.
                List<Header> headers = new ArrayList<Header>();
                Map<String, String> additionalHeaders = mDvConfiguration
                        .getAdditionalHeaders();
                if (additionalHeaders != null) {
                    for (Map.Entry<String, String> entry1 : additionalHeaders
                            .entrySet()) {
                        headers.add(new Header(entry1.getKey(),
                                entry1.getValue()));
                    }
                }

                headers.add(new Header("Authorization", mDvConfiguration
                        .getFormattedAuthorizationHeaderValue(authHeaderValue)));
                // Identity encoding keeps the body uncompressed, so the byte counts and Range
                // offsets match the stored file.
                headers.add(new Header("Accept-encoding", "identity"));
                headers.add(new Header(_operationManager.getApiConfigManager().getClientHeaderName(),
                        _operationManager.getApiConfigManager().getClientHeaderValue()));

                for (Map.Entry<String, String> entry : getAdditionalHttpParams().entrySet()) {
                    headers.add(new Header(entry.getKey(), entry.getValue()));
                }

                final String rangeHeaderName = "Range"; //NON-NLS

                // Set request range header
                if (i > 0 || _isResume) {
                    if (_numBytesDownloaded > 0) {
                        String range = "bytes=" + _numBytesDownloaded + "-"; //NON-NLS

                        if (_fileSize > 0) {
                            range += (_fileSize - 1);
                        }
                        headers.add(new Header(rangeHeaderName, range));
                    }
                }
                Request request = new Request("GET", originalUrl, headers, null);

                // A cancel before the request is built ends the call with null, reporting a pause
                // error only when the state is paused.
                if (!mCancelled) {
                    progress = new ProgressPercent(mLog,
                            new ProgressPercent.IProgressListener() {
                                @Override
                                public void onProgress(long progress, long tot) {
                                    // Progress events from the percent tracker are passed on to
                                    // the transfer callback.
                                    _dvCallback.onProgress(progress, tot);
                                }
                            }, _fileSize);
                } else {
                    if (_state == STATE.PAUSED) {
                        _dvCallback
                                .onError(new PDStorageManagerException(ErrorCode.OPERATION_PAUSED,
                                        "operation paused"));
                    }

                    return null;
                }

                try {
                    _perfMeter.startMeasure();
                    if (connectionClient == null) {
                        connectionClient = new UrlConnectionClient();
                    }

                    // The two timeout arguments are 120000 and 5000 milliseconds.
                    response = connectionClient.execute(request, 2 * 60 * 1000, 5 * 1000);
                } catch (IOException e) {
                    // An I/O failure with attempts left and no cancel waits on _retryLock, so
                    // pause can cut the wait short, then doubles the delay and starts the next
                    // attempt. On the last attempt or after a cancel, a still-running operation is
                    // paused and the failure is recorded as a pause.
                    if (!mCancelled && i != retryMax - 1) {
                        // Attempts are left, so wait for the retry delay
                        // and go on with the next attempt.
                        try {
                            _retryLock = new Object();
                            synchronized (_retryLock) {
                                _retryLock.wait(currentRetryDelay);
                                _retryLock = null;
                            }
                            currentRetryDelay *= 2;
                            continue;
                        } catch (InterruptedException ex) {
                            // An interrupted wait pauses a running operation and records a pause
                            // error built from the original I/O failure.
                            if (_state == STATE.RUNNING) {
                                try {
                                    pause(ErrorCode.OPERATION_PAUSED, true);
                                } catch (IOException ignore) {
                                }
                                backgroundException = new PDStorageManagerException(
                                        ErrorCode.OPERATION_PAUSED, e);
                            }
                        }
                    } else {
                        // We've run out of retry attempts, so bail out
                        if (_state == STATE.RUNNING) {
                            try {
                                pause(ErrorCode.OPERATION_PAUSED, true);
                            } catch (IOException ignore) {
                            }
                            backgroundException = new PDStorageManagerException(
                                    ErrorCode.OPERATION_PAUSED, e);
                        }
                    }
                } finally {
                    // The measurement is closed on every path, including the continue above.
                    _perfMeter.endNamedMeasure("execute download request", 0); //NON-NLS
                }

                // A recorded failure from the request step ends the call through the exception;
                // the callback is not told here.
                if (backgroundException != null) {
                    throw backgroundException;
                }

                // A pause during the request, for example from another thread, ends the call with
                // a pause error and no result.
                if (_state == STATE.PAUSED) {
                    _dvCallback
                            .onError(new PDStorageManagerException(ErrorCode.OPERATION_PAUSED, "operation paused"));
                    return null;
                }

                // A missing response counts as status -1, which falls into the unsupported-status
                // branch and ends the loop with an I/O error.
                int statusCode = response == null ? -1 : response.getStatus();

                if (statusCode == 401) {
                    // Marking a resume means that, once authorization is renewed, a later run
                    // keeps the bytes already on disk.
                    _isResume = true;
                    throw new AuthenticationException(
                            ErrorCode.OPERATION_UNAUTHORIZED,
                            statusCode, Utilities.getErrorCode(response),
                            response.getReason());
                } else if (statusCode == 403) {
                    throw new PDStorageManagerException(
                            ErrorCode.ERR_FORBIDDEN,
                            statusCode, 0,
                            "The file access is forbidden");
                } else if (statusCode != 200 && statusCode != 206) {
                    String errorMsg = String.format(
                            "Unsupported status code in downloads: %d",
                            statusCode);
                    backgroundException = new PDStorageManagerException(
                            ErrorCode.ERR_IO, statusCode, 0, errorMsg);
                    break;
                } else {
                    // The staging folder is the part of the staging path before its last
                    // separator, and it is created when missing.
                    localStagingArea = _localFilePath.substring(0,
                            _localFilePath
                                    .lastIndexOf(File.separator));
                    File createStagingArea = new File(localStagingArea);
                    if (!createStagingArea.exists()) {
                        createStagingArea.mkdirs();
                    }

                    // Failure to create the folder records an I/O error and leaves the loop
                    // without another attempt.
                    if (!createStagingArea.exists()
                            || !createStagingArea.isDirectory()) {
                        String errorMsg = String
                                .format("Could not create directory: %s",
                                        localStagingArea);
                        backgroundException = new PDStorageManagerException(
                                ErrorCode.ERR_IO, errorMsg);
                        break;
                    } else {
                        _perfMeter.startMeasure();
                        try {
                            // The file is opened in read-write mode without truncation, so on a
                            // resume the existing bytes stay and writing begins at the position
                            // chosen below.
                            outputFile = new RandomAccessFile(_localFilePath, "rw");
                            try {
                                final TypedInput responseBody = response == null ? null : response.getBody();
                                inputStream = null;
                                if (responseBody != null) {
                                    inputStream = responseBody.in();
                                }
                                if (inputStream != null) {
                                    // make sure and update the file size.
                                    _fileSize = responseBody.length();

                                    // if for some reason the response does not set the correct file size.
                                    if (_fileSize == -1 || _fileSize < downloadItem.getSize()) {
                                        // set the file size to the file item size
                                        _fileSize = downloadItem.getSize();
                                    }

                                    // For a 206 response the body length covers only the remaining
                                    // part; with 1000 of 5000 bytes already stored it is 4000,
                                    // which is below the item size, so _fileSize above falls back
                                    // to 5000.
                                    if (statusCode == 206) {
                                        String contentRangeHeader = null;

                                        List<Header> headers1 = response.getHeaders();
                                        for (Header header : headers1) {
                                            if (header.getName() != null && header.getName().equalsIgnoreCase("Content-Range")) {
                                                contentRangeHeader = header.getValue();
                                                break;
                                            }
                                        }

                                        if (contentRangeHeader != null) {
                                            if (contentRangeHeader
                                                    .startsWith("bytes ")) {
                                                int dashIndex = contentRangeHeader
                                                        .indexOf("-");
                                                if (dashIndex != -1) {
                                                    // The Content-Range value has the form "bytes
                                                    // 1000-4999/5000", so substring(6, dashIndex) yields
                                                    // "1000" and writing resumes at that offset. The
                                                    // start is parsed as a long, so offsets beyond the
                                                    // int range are kept whole.
                                                    _fileOffset = Long
                                                            .parseLong(contentRangeHeader
                                                                    .substring(
                                                                            6,
                                                                            dashIndex));

                                                    // We've got a good
                                                    // offset, so seek to
                                                    // the correct offset
                                                    outputFile
                                                            .seek(_fileOffset);
                                                }
                                            }
                                        }
                                    } else {
                                        // A 200 response carries the whole file, so writing and
                                        // counting restart at the beginning even when a Range was
                                        // sent.
                                        outputFile.seek(0);
                                        _numBytesDownloaded = 0;
                                    }

                                    // A readable stream resets the attempt counter
                                    // and the retry delay.
                                    i = 0;
                                    currentRetryDelay = _operationManager
                                            .getApiConfigManager()
                                            .getRetryDelay();
                                    while (!mCancelled) {
                                        // Copy the data from the socket's
                                        // input stream to the destination
                                        // output stream.
                                        try {
                                            // A read returns up to 32768 bytes; each positive
                                            // count is added to the total, reported as progress
                                            // and written at the current file position.
                                            int numBytes = inputStream
                                                    .read(this.mBuffer);
                                            if (numBytes == 0) {
                                                // No bytes read, so continue
                                                // processing.
                                            } else if (numBytes < 0) {
                                                // End of content. Break
                                                // out of loop.
                                                success = true;
                                                // End of stream marks success and records the
                                                // staging path as the result; the final progress
                                                // update is flagged as complete.
                                                resultFilePath = _localFilePath;
                                                progress.updateProgress(
                                                        _numBytesDownloaded,
                                                        _fileSize, true);
                                                break;
                                            } else {
                                                // Output read bytes to the
                                                // output
                                                // stream.
                                                _numBytesDownloaded += numBytes;
                                                progress.updateProgress(
                                                        _numBytesDownloaded,
                                                        _fileSize, false);

                                                outputFile.write(mBuffer, 0,
                                                        numBytes);
                                            }
                                        } catch (IOException ex) {
                                            // A read failure with attempts left waits, doubles the
                                            // delay and leaves the read loop; the outer loop then
                                            // sends a new request that resumes from
                                            // _numBytesDownloaded. Without attempts left a running
                                            // operation is paused and the call ends with a pause
                                            // error.
                                            if (!mCancelled && i != retryMax - 1) {
                                                // Wait for the retry delay,
                                                // then start a new attempt.
                                                try {
                                                    _retryLock = new Object();
                                                    synchronized (_retryLock) {
                                                        _retryLock
                                                                .wait(currentRetryDelay);
                                                        _retryLock = null;
                                                    }
                                                    currentRetryDelay *= 2;
                                                    break;
                                                } catch (InterruptedException itex2) {
                                                    // Thread was interrupted.
                                                    // Bail out
                                                    if (_state == STATE.RUNNING) {
                                                        _perfMeter
                                                                .endNamedMeasure("read and save download content", //NON-NLS
                                                                        _numBytesDownloaded);
                                                        pause(
                                                                ErrorCode.OPERATION_PAUSED,
                                                                true);
                                                        throw new PDStorageManagerException(
                                                                ErrorCode.OPERATION_PAUSED,
                                                                ex);
                                                    }
                                                }
                                            } else {
                                                // We've run out
                                                // of retry
                                                // attempts, so
                                                // bail out
                                                if (_state == STATE.RUNNING) {
                                                    _perfMeter
                                                            .endNamedMeasure("read and save download content", //NON-NLS
                                                                    _numBytesDownloaded);
                                                    pause(
                                                            ErrorCode.OPERATION_PAUSED,
                                                            true);
                                                    throw new PDStorageManagerException(
                                                            ErrorCode.OPERATION_PAUSED,
                                                            ex);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Couldn't get the input stream to
                                    // read.
                                    String errorMsg = String
                                            .format("Null input stream in download (bodyIsNull==%b, responseIsNull==%b, statusCode=%d)", //NON-NLS
                                                    responseBody == null,
                                                    response == null,
                                                    statusCode);
                                    // A response without a readable body records an I/O error; the
                                    // loop then goes on to the next attempt unless cancelled.
                                    backgroundException = new PDStorageManagerException(
                                            ErrorCode.ERR_IO, errorMsg);
                                }
                            } catch (IOException e) {
                                // IOException occured. Try to notify that
                                // we have to
                                // stop the transfer, and keep an errored
                                // out copy of the
                                // operation so we know that consumers can
                                // restart the
                                // transfer.
                                try {
                                    // Failures opening the body, seeking or writing pause the
                                    // operation with an I/O code; when nothing was downloaded
                                    // pause throws, which is ignored here, and the error is
                                    // recorded either way.
                                    pause(ErrorCode.ERR_IO, true);
                                } catch (IOException ignore) {
                                }

                                backgroundException = new PDStorageManagerException(
                                        ErrorCode.ERR_IO, e);
                            } finally {
                                try {
                                    // Both streams are closed after every attempt, whatever its
                                    // outcome.
                                    outputFile.close();
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                } catch (IOException ignore) {
                                }
                            }
                        } catch (FileNotFoundException ex) {
                            String errorMsg = String.format(
                                    "Could not create stream for %s", //NON-NLS
                                    _localFilePath);
                            backgroundException = new PDStorageManagerException(
                                    ErrorCode.ERR_IO, errorMsg);
                            // Setting success makes the check below leave the retry loop; the
                            // recorded exception still makes the call end with an error callback.
                            success = true;
                        } finally {
                            _perfMeter.endNamedMeasure("read and save download content", //NON-NLS
                                    _numBytesDownloaded);
                        }

                        // Success or a cancel stops the attempts; any other outcome of this
                        // attempt goes round the loop again.
                        if (success) {
                            break;
                        }

                        if (mCancelled) {
                            break;
                        }

                        // Otherwise, try again.
                    }
                }
            }
        } finally {
            // The progress tracker of the last attempt is notified on every exit from the loop,
            // including thrown exceptions.
            if (progress != null) {
                progress.notifyStart();
            }
        }

        // The outcome is reported in order: a pause first, then a recorded failure, each through
        // the error callback with a null result.
        if (_state == STATE.PAUSED) {
            _dvCallback
                    .onError(new PDStorageManagerException(ErrorCode.OPERATION_PAUSED, "operation paused"));
            return null;
        } else if (backgroundException != null) {
            _dvCallback.onError(backgroundException);
            return null;
        } else {
            File localFile = new File(_localFilePath);
            // Reaching here without a result path, for example after a cancel ended the read loop,
            // deletes the partial staging file; the item is still returned.
            _state = STATE.TERMINATED;
            if (resultFilePath == null) {
                if (localFile.exists()) {
                    localFile.delete();
                }
            } else {
                // On success the item points at the staging file and its size becomes the actual
                // length on disk.
                downloadItem.setLocalPath(_localFilePath);
                // Update the total bytes downloaded
                downloadItem.setSize(localFile.length());
            }

            return downloadItem;
        }
    }

    @Override
    protected void endTransfer(String token, PDFileItem result) {
        // A cancelled operation leaves both the staging and the destination files untouched.
        if(!mCancelled) {
            String destinationPath = generateLocalFilePath(result);
            // A null destination, from a failed or escaping path in generateLocalFilePath, is
            // turned into an IOException and reported through the error callback.
            File targetFile = destinationPath == null ? null : new File(destinationPath);

            try {
                if (targetFile == null) {
                    throw new IOException("Could not resolve destination path");
                }
                // An existing destination is replaced; its parent folders are created before the
                // copy.
                if(targetFile.exists()) {
                    targetFile.delete();
                }
                targetFile.getParentFile().mkdirs();
                FileUtils.copyFile(new File(_localFilePath), targetFile);

                if (_dvCallback != null) {
                    // A resumed download passes null instead of the item along with the copied
                    // file.
                    _dvCallback.onDownloaded(_isResume ? null : result, targetFile);
                }
            } catch (IOException e) {
                if (_dvCallback != null) {
                    _dvCallback.onError(e);
                }
            } finally {
                // The staging file is deleted after the copy attempt, whether it succeeded or
                // failed.
                new File(_localFilePath).delete();
            }
        }

    }

    /**
     * Returns true only when the file can be opened for reading; a missing file, a directory or a
     * permission failure gives false.
     */
    private static boolean canOpenFile(String filename) {
        boolean result = false;
        try {
            new FileInputStream(filename).close();
            result = true;
        } catch (IOException e) {
            //ignore
        }

        return result;
    }

}

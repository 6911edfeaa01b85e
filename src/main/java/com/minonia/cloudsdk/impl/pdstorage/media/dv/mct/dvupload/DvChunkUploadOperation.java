/*
 * Uploads a local file to DV by splitting it into chunks that a fixed pool of three worker threads
 * sends in parallel. startTransfer restores the transient shared objects, checks the file and
 * sizes the chunks, reusing an earlier split when the file size is unchanged and tokens are saved.
 * It then submits every unsent chunk in rounds, at most three, and waits on the chunk lock while
 * the workers, which share the upload status and that lock, do the sending. pause and cancel set
 * flags in the upload status and call stopWorkers, which cancels requests, shuts down the pool and
 * wakes the waiting thread so that the round returns early. Once every chunk is sent, the joined
 * tokens become the file's content token and AttachDVFileOperation registers the file;
 * convertResultToFile later reads the result through that same operation.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileCreateOption;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.ProgressPercent;
import com.minonia.cloudsdk.impl.pdstorage.media.ServiceUnavailableHandler;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.AttachDVFileOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.DvTransferOperation;
import com.minonia.cloudsdk.utils.transport.http.ConnectionClient;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Uploads a file to DV in chunks sent in parallel: each chunk is posted as content of its own
 * and gives a token; the file is then registered with the tokens of all chunks, in chunk order
 * and separated by commas, as its content token. Chunks that failed are sent again in later
 * rounds; chunks already sent are kept over a pause and resume.
 */
public class DvChunkUploadOperation extends DvTransferOperation<IPDFileKey, IPDFileItem> {

    /**
     * The operation is serialized; its transient fields are rebuilt by attachSharedObjects on each
     * start.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Chunks are between 512 KiB and 4 MiB, whatever the file size.
     */
    static final int MIN_CHUNK_SIZE = 512 * 1024;
    static final int MAX_CHUNK_SIZE = 4 * 1024 * 1024;
    /**
     * Used both as the pool size and as the divisor when choosing the chunk size.
     */
    static final int UPLOAD_THREAD_COUNT = 3;

    /** Chunk statuses kept in the upload status: not sent, being sent, sent. */
    static final int CHUNK_NOT_SENT = 0;
    /**
     * allChunksSent is true only when every chunk holds this value.
     */
    static final int CHUNK_SENT = 0x3;

    /**
     * The round loop throws when it reaches this value, so at most three rounds run.
     */
    private static final int MAX_ROUNDS = 3;

    transient Context context;
    transient ApiConfigManager mApiConfigManager;
    transient IAuthenticationManager mAuthMan;
    transient ConnectionClient mConnectionClient;
    transient ServiceUnavailableHandler serviceUnavailableHandler;

    private final String localPath;
    private final String folderPath;
    private final PDFileCreateOption fileCreateOption;
    /**
     * Not transient, so chunk statuses, tokens and the count of bytes sent survive serialization;
     * this is what lets a resumed upload skip chunks that were already sent.
     */
    private final DvChunkUploadOperation$UploadStatus uploadStatus =
            new DvChunkUploadOperation$UploadStatus(MIN_CHUNK_SIZE, MAX_CHUNK_SIZE, UPLOAD_THREAD_COUNT);

    /**
     * The upload thread waits on this monitor in runRound, stopWorkers notifies it, and each chunk
     * runnable is handed it.
     */
    private transient Object chunkLock;
    private transient ProgressPercent progress;
    private transient DvChunkUploadOperation$UploadChunkThreadFactory threadFactory;
    private transient DvChunkUploadOperation$UploadChunkPoolExecutor executor;
    private transient AttachDVFileOperation attachOperation;

    public DvChunkUploadOperation(Context context, Log log, DvConfiguration configuration, DvApi api,
            String operationId, PDFileItem fileItem, String folderPath, PDFileCreateOption fileCreateOption,
            IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> storageCallback,
            IAccessInfo accessInfo, DvPDStorageController.OperationManager operationManager,
            String localPath, String logName, ServiceUnavailableHandler serviceUnavailableHandler) {
        super(log, configuration, api, operationId, fileItem, accessInfo, operationManager, localPath,
                logName, storageCallback, null, null);
        this.context = context;
        this.localPath = localPath;
        this.folderPath = folderPath;
        this.fileCreateOption = fileCreateOption;
        this.serviceUnavailableHandler = serviceUnavailableHandler;
    }

    /**
     * The chunk size that spreads the file over the upload threads, kept within min and max.
     */
    static int chooseChunkSize(long totalSize, int minSize, int maxSize, int threadCount) {
        // Ceiling division splits the file evenly over the threads: 3 MiB gives 1 MiB chunks, 600
        // KiB gives 200 KiB raised to 512 KiB, and 30 MiB gives 10 MiB capped at 4 MiB.
        long size = (totalSize + threadCount - 1) / threadCount;
        return (int) Math.max(minSize, Math.min(maxSize, size));
    }

    /**
     * Number of chunks of the given size in the file; an empty file still has one.
     */
    static int chunkCount(long totalSize, int chunkSize) {
        // Ceiling division: 3 MiB in 1 MiB chunks gives 3, and 10 MiB in 4 MiB chunks gives 3 with
        // a last chunk of 2 MiB; 0 bytes gives 1.
        return (int) Math.max(1L, (totalSize + chunkSize - 1) / chunkSize);
    }

    /**
     * Takes the shared SDK objects again, as they are not kept when the operation is serialized.
     */
    private void attachSharedObjects() {
        // The lock is created only once per object, so runnables from an earlier round keep the
        // same monitor.
        if (chunkLock == null) {
            chunkLock = new Object();
        }
        if (context == null) {
            context = _operationManager.getContext();
        }
        mApiConfigManager = _operationManager.getApiConfigManager();
        mAuthMan = CloudSDK.getInstance().getAuthenticationManager();
        mConnectionClient = CloudSDKShareObjectImpl.getInstance().getConnectionClient();
    }

    final void refreshToken() {
        // Forces a refresh (passes true); does nothing unless the auth manager is an
        // IAuthenticationManagerEx and access info is present.
        if (mAuthMan instanceof IAuthenticationManagerEx && _accessInfo != null) {
            ((IAuthenticationManagerEx) mAuthMan).refreshAccessToken(_accessInfo.getId(), true, null);
        }
    }

    final void ensureAuthToken() {
        // Unlike refreshToken, refreshes only when the access token is empty, and passes false.
        if (mAuthMan instanceof IAuthenticationManagerEx && _accessInfo != null
                && TextUtils.isEmpty(_accessInfo.getAccessToken())) {
            ((IAuthenticationManagerEx) mAuthMan).refreshAccessToken(_accessInfo.getId(), false, null);
        }
    }

    @Override
    protected Object startTransfer(PDFileItem fileItem, String authToken)
            throws PDStorageManagerException, AuthenticationException {
        // Clears flags left by an earlier cancel before any work starts.
        mCancelled = false;
        attachSharedObjects();
        _dvCallback.onStart(fileItem);

        final File file = new File(localPath);
        // A missing path or a directory fails with ERR_FILENOTFOUND before any chunk is prepared.
        if (!file.isFile()) {
            throw new PDStorageManagerException(ErrorCode.ERR_FILENOTFOUND, "No file to upload: " + localPath);
        }
        final long totalSize = file.length();
        prepareChunks(totalSize);
        // The flags of an earlier pause, cancel or fatal error are reset after the chunks are
        // prepared, so a resume starts with clean flags but keeps the chunk statuses.
        uploadStatus.setCancelled(false);
        uploadStatus.setPaused(false);
        uploadStatus.setFatalException(null);

        progress = new ProgressPercent(mLog, new UploadProgressListener(this), totalSize);
        // Progress starts from the bytes already sent, so a resumed upload does not report zero.
        progress.updateProgress(uploadStatus.mBytesTransferred, totalSize, false);
        final DvChunkUploadOperation$ContentManagerFactory managerFactory =
                new DvChunkUploadOperation$ContentManagerFactory(this, this,
                        CloudSDKShareObjectImpl.getInstance().getHttpRequest());
        threadFactory = new DvChunkUploadOperation$UploadChunkThreadFactory(context, mLog, mAuthMan,
                managerFactory, localPath, totalSize, uploadStatus, uploadStatus.mChunkSize, progress);
        // Core and max size are both three and the queue has no bound, so extra chunks wait in the
        // queue; with that queue, AbortPolicy rejects a submission only once the pool has been
        // shut down.
        executor = new DvChunkUploadOperation$UploadChunkPoolExecutor(UPLOAD_THREAD_COUNT,
                UPLOAD_THREAD_COUNT, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                threadFactory, new ThreadPoolExecutor.AbortPolicy());
        try {
            // For example, round 0 sends all five chunks and one fails; round 1 sends only that
            // chunk. If chunks are still unsent when the counter reaches 3, the upload fails with
            // ERR_IO.
            for (int round = 0; !allChunksSent(); round++) {
                if (round == MAX_ROUNDS) {
                    throw new PDStorageManagerException(ErrorCode.ERR_IO, "Chunks not uploaded: " + uploadStatus);
                }
                runRound();
                // A worker's fatal error ends the upload at once and is rethrown as it is.
                if (uploadStatus.getFatalException() != null) {
                    throw uploadStatus.getFatalException();
                }
                // On pause, cancel or any state other than RUNNING, this returns null with the
                // chunk statuses kept, so a later start can resume from them.
                if (uploadStatus.isPaused() || uploadStatus.isCancelled() || _state != STATE.RUNNING) {
                    return null;
                }
            }
            progress.updateProgress(totalSize, totalSize, true);
        } finally {
            // Runs on every exit, including pause, failure and success, so the pool threads never
            // outlive the call.
            executor.shutdownNow();
            progress.notifyStart();
        }

        // Tokens are joined only after every chunk is sent; joinTokens throws if any chunk lacks
        // one.
        fileItem.setContentToken(joinTokens());
        attachOperation = new AttachDVFileOperation(fileItem, mLog, mDvConfiguration, fileCreateOption,
                mDvApi, null, folderPath, _accessInfo);
        // Kept in a field because convertResultToFile reads the attach result through it.
        return attachOperation.attachFile();
    }

    /**
     * Splits the file into chunks, unless the chunks of an earlier run of this file still stand.
     */
    private void prepareChunks(long totalSize) {
        // Splits again when there is no status yet, the file size has changed or no token was
        // saved; a resume of the same 10 MiB file with its tokens kept reuses its 3 chunks and
        // their statuses.
        if (uploadStatus.chunkStatus == null || uploadStatus.mTotalBytes != totalSize
                || uploadStatus.getTokens().size() == 0) {
            uploadStatus.mTotalBytes = totalSize;
            uploadStatus.mChunkSize = chooseChunkSize(totalSize, uploadStatus.mMinChunkSize,
                    uploadStatus.mMaxChunkSize, uploadStatus.mUploadThreadCount);
            // A new int array holds all zeros, so every chunk starts as CHUNK_NOT_SENT.
            uploadStatus.chunkStatus = new int[chunkCount(totalSize, uploadStatus.mChunkSize)];
            uploadStatus.getTokens().clear();
            uploadStatus.mBytesTransferred = 0;
        }
    }

    private boolean allChunksSent() {
        // Locks the status array, the same monitor runRound uses when it reads a status.
        synchronized (uploadStatus.getChunkStatus()) {
            for (int status : uploadStatus.getChunkStatus()) {
                if (status != CHUNK_SENT) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends every chunk not sent yet and waits until all of them ended, or the upload stops.
     */
    private void runRound() {
        final List<Future<?>> futures = new ArrayList<Future<?>>();
        final int[] statuses = uploadStatus.getChunkStatus();
        for (int i = 0; i < statuses.length; i++) {
            boolean send;
            synchronized (statuses) {
                // Read under the array's lock, while the submission itself happens outside it.
                send = statuses[i] == CHUNK_NOT_SENT;
            }
            if (send) {
                futures.add(executor.submit(
                        new DvChunkUploadOperation$UploadChunkRunnable(mLog, i, chunkLock, uploadStatus)));
            }
        }
        for (Future<?> future : futures) {
            // Futures are awaited in submission order, with each check made at least every 500 ms
            // or sooner when the chunk lock is notified.
            while (!future.isDone()) {
                if (uploadStatus.getFatalException() != null || uploadStatus.isPaused()
                        || uploadStatus.isCancelled()) {
                    return;
                }
                synchronized (chunkLock) {
                    try {
                        // timed, as a chunk may end between the check and the wait
                        chunkLock.wait(500);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and ends the round; startTransfer then
                        // checks the flags and either stops or starts another round.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    private String joinTokens() throws PDStorageManagerException {
        final StringBuilder result = new StringBuilder();
        synchronized (uploadStatus.getTokens()) {
            // Walks chunk indices in order, so the tokens list must hold each chunk's token at
            // that chunk's index: tokens a, b and c give "a,b,c". An empty token fails with
            // ERR_ILLEGAL.
            for (int i = 0; i < uploadStatus.getChunkStatus().length; i++) {
                final String token = uploadStatus.getTokens().get(i);
                if (TextUtils.isEmpty(token)) {
                    throw new PDStorageManagerException(ErrorCode.ERR_ILLEGAL, "No content token for chunk " + i);
                }
                result.append(i == 0 ? "" : ",").append(token);
            }
        }
        return result.toString();
    }

    /**
     * Stops the chunk requests in flight and the workers, and wakes the waiting upload.
     */
    private void stopWorkers() {
        // Each step checks for null because a pause or cancel can arrive before startTransfer has
        // made these objects.
        if (threadFactory != null) {
            threadFactory.cancelRequests();
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        if (chunkLock != null) {
            synchronized (chunkLock) {
                chunkLock.notifyAll();
            }
        }
    }

    @Override
    protected PDFileItem convertResultToFile(Object response) {
        // Null when no attach has run, for example after a pause.
        return attachOperation == null ? null : attachOperation.toFileItem(response);
    }

    @Override
    protected void endTransfer(String op, PDFileItem fileItem) {
        // Only a non-null result marks the operation TERMINATED and reports the end.
        if (fileItem != null) {
            _state = STATE.TERMINATED;
            _dvCallback.notifyEnd(fileItem, new File(localPath));
        }
    }

    @Override
    protected IPDFileKey doCancel() {
        mCancelled = true;
        // The flag in the upload status is what runRound and startTransfer check to stop early.
        uploadStatus.setCancelled(true);
        stopWorkers();
        return _pdItem.getKey();
    }

    /**
     * With no chunk sent yet there is nothing to resume, and an ERR_IO pause fails instead.
     */
    @Override
    public void pause(ErrorCode errorCode, boolean interruptOperation) throws IOException {
        // The state and the flag are set and the workers stopped before the check, so the upload
        // stops even when the IOException is thrown. With no bytes sent and ERR_IO it throws; with
        // any other code it pauses quietly.
        _state = STATE.PAUSED;
        uploadStatus.setPaused(true);
        stopWorkers();
        if (uploadStatus.mBytesTransferred <= 0 && errorCode == ErrorCode.ERR_IO) {
            throw new IOException("operation not yet started, not pausable.");
        }
    }

    @Override
    public void resetCallback() {
        _storageCallback = null;
        _transferCallback = null;
    }

    /**
     * Forwards each progress update, unchanged, to the owning operation's _dvCallback.
     */
    static class UploadProgressListener implements ProgressPercent.IProgressListener
    {
    	final DvChunkUploadOperation operation;

    	UploadProgressListener(DvChunkUploadOperation operation) {
    		this.operation = operation;
    	}

    	@Override
    	public final void onProgress(long processedBytes, long totalBytes) {
            // Called from the progress tracker with the same byte counts it was given.
            operation._dvCallback.onProgress(processedBytes, totalBytes);
    	}
    }
}

package com.bridato.syncdrive.android.model.transport;

import android.os.Bundle;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.android.transport.requestqueue.RequestsQueue$RequestState;
import com.minonia.storage.file.LocalFileStatus;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;

import java.io.File;

import org.apache.http.HttpException;

/**
 * Runs one queued ad hoc download. It waits while an equal request is running, reuses the file
 * that run left if it still exists, and otherwise downloads with either the plain retry loop or
 * the pausable loop.
 */
class AdHocDownloader$3 implements AdHocDownloader.AdHocDownloadCallable {
    final RequestsQueue$ModelRequest request;
    private final Object lock;
    private volatile FileDownloadController controller;
    final AdHocDownloader downloader;
    private String errorCode;
    private volatile boolean cancelled;

    AdHocDownloader$3(AdHocDownloader adHocDownloader, RequestsQueue$ModelRequest modelRequest) {
        this.downloader = adHocDownloader;
        this.request = modelRequest;
        // Each callable gets its own controller. cancel() releases it and sets it to null, so code
        // reading it must allow for null.
        this.controller = (FileDownloadController) adHocDownloader.fileDownloadControllerProvider.get();
        this.errorCode = "";
        this.lock = new Object();
        this.cancelled = false;
    }

    @Override
    public final Object call() {
        return runRequest();
    }

    /**
     * Records the error code, then raises concurrency to one above the active count. It gives up
     * once the active count reaches the queue size. With a null controller that limit is skipped.
     */
    private boolean shouldRetry(Exception exception) {
        Object[] objArr = new Object[]{exception.getMessage()};
        storeErrorCode(exception);
        FileDownloadController fileDownloadController = this.controller;
        if (fileDownloadController != null) {
            fileDownloadController.setConcurrency(fileDownloadController.getActiveCount() + 1);
            if (fileDownloadController.getActiveCount() >= fileDownloadController.getQueueSize()) {
                return false;
            }
        }
        String message;
        // A pause caused by a memory card unmount is final: it is reported as err_sdcard_unmounted
        // and is not retried.
        if ((exception instanceof ModelException) && ((ModelException) exception).getCode().equals("err_paused")) {
            message = exception.getMessage();
            if (!TextUtils.isEmpty(message) && message.indexOf("err_paused") != -1) {
                if (message.indexOf("MemoryCard unmount in process") != -1) {
                    this.errorCode = "err_sdcard_unmounted";
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Any exception that is not a ModelException is reported under the generic code err_httpcode.
     */
    private void storeErrorCode(Exception exception) {
        if (exception instanceof ModelException) {
            this.errorCode = ((ModelException) exception).getCode();
        } else {
            this.errorCode = "err_httpcode";
        }
    }

    private RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> runRequest() {
        boolean z;
        // activeRequests is both the set of requests in flight and the monitor that waiters block
        // on.
        synchronized (this.downloader.activeRequests) {
            z = false;
            // Wait while the same request is still being handled elsewhere
            while (this.downloader.activeRequests.contains(this.request)) {
                try {
                    this.downloader.activeRequests.wait();
                    // Having waited means an equal request may already have fetched this file,
                    // which is checked below.
                    z = true;
                } catch (InterruptedException e) {
                    // An interrupted wait is treated as a cancellation. The listener is told only
                    // when one is set.
                    if (this.downloader.requestDoneListener != null) {
                        this.request.setRequestState(RequestsQueue$RequestState.CANCELED);
                        this.downloader.requestDoneListener.onRequestCancelled(this.request);
                    }
                    return this.request;
                }
            }
            // The request is added before the lock is released, so a later equal request blocks
            // until this one finishes.
            this.downloader.activeRequests.add(this.request);
        }
        Object[] objArr = new Object[]{this.controller};
        this.request.setRequestState(RequestsQueue$RequestState.RUNNING);
        AdHocDownloader$AdHocDownloadBundle adHocDownloadBundle = (AdHocDownloader$AdHocDownloadBundle) this.request.getParams();
        Bundle bundle = adHocDownloadBundle.bundle;
        ItemQueryDto itemQueryDto = this.downloader.buildItemQuery(bundle);
        AdHocDownloader$AdHocDownloaderCallback adHocDownloaderCallback = (AdHocDownloader$AdHocDownloaderCallback) this.request.getCallback();
        String string = bundle.getString("path");
        String str = null;
        // An empty path leaves the cache key null. A path without a file part is mapped through
        // fileContentMapper.
        if (!TextUtils.isEmpty(string)) {
            str = new Path(string).getFilePath();
            if (str != null) {
                // Cut off everything from the first '&'
                int indexOf = str.indexOf(38);
                if (indexOf != -1) {
                    str = str.substring(0, indexOf);
                }
            } else {
                str = this.downloader.fileContentMapper.hashKey(string);
            }
        }
        boolean isPausable = bundle.getBoolean("is_pausable", false);
        if (z) {
            // The same file was just downloaded by the request we waited for; reuse it if still present
            String str2 = (String) this.downloader.linkCache.get(str);
            // The cached file is reused only if the cache has an entry and the file is still on
            // disk. Otherwise the code falls through to a fresh download.
            if (str2 != null) {
                if (new File(str2).exists()) {
                    bundle.putString("localPath", str2);
                    this.downloader.linkCache.put(str, str2);
                    Object[] objArr3 = new Object[]{str};
                    // A request flagged as cancelled in the bundle gets no success callback, but
                    // it still returns here.
                    if (!bundle.getBoolean("bundle_request_cancelled", false)) {
                        adHocDownloaderCallback.onSuccess(new Path(str2), bundle);
                    } else {
                        Object[] objArr4 = new Object[]{str};
                    }
                    synchronized (this.downloader.activeRequests) {
                        this.downloader.activeRequests.remove(this.request);
                        this.downloader.activeRequests.notifyAll();
                    }
                    return this.request;
                }
                Object[] objArr5 = new Object[]{str};
            } else {
                Object[] objArr6 = new Object[]{str, Integer.valueOf(this.downloader.linkCache.size())};
            }
        }
        try {
            // This one-element holder lets the controller hand back the partly written file so it
            // can be deleted when the download fails.
            File[] fileArr = new File[]{null};
            // A null result means success. Any callback has already been made inside the download
            // method.
            Exception downloadError = isPausable ? downloadPausable(bundle, itemQueryDto, adHocDownloaderCallback, str, fileArr) : downloadWithRetry(bundle, itemQueryDto, adHocDownloaderCallback, str, fileArr);
            if (downloadError != null) {
                if (fileArr[0] != null && fileArr[0].exists()) {
                    fileArr[0].delete();
                }
                adHocDownloaderCallback.onError(downloadError, bundle);
            }
        } catch (Exception e2) {
            Exception exception = e2;
            Object[] objArr7 = new Object[]{exception};
            adHocDownloaderCallback.onError(exception, bundle);
        } finally {
            // This always runs. Removing the request and calling notifyAll wakes any equal request
            // waiting above.
            if (this.downloader.requestDoneListener != null) {
                this.request.setRequestState(RequestsQueue$RequestState.FINISHED);
                this.downloader.requestDoneListener.onRequestDone(this.request);
            }
            synchronized (this.downloader.activeRequests) {
                this.downloader.activeRequests.remove(this.request);
                this.downloader.activeRequests.notifyAll();
            }
        }
        return this.request;
    }

    /**
     * Loops until a download succeeds or the retry rules say stop. Returns null on success,
     * otherwise the exception to report.
     */
    private Exception downloadWithRetry(Bundle bundle, ItemQueryDto itemQueryDto, AdHocDownloader$AdHocDownloaderCallback<Path> adHocDownloaderCallback, String str, File[] fileArr) {
        ModelException modelException = null;
        boolean z = true;
        while (z) {
            try {
                Path downloadItem = this.controller.downloadItem(true, new LocalFileStatus(), itemQueryDto, adHocDownloaderCallback, fileArr);
                Object[] objArr = new Object[]{downloadItem};
                finishDownload(bundle, itemQueryDto, adHocDownloaderCallback, str, downloadItem);
                modelException = null;
                z = false;
            } catch (HttpException e) {
                z = shouldRetry(e);
                if (!z) {
                    modelException = new ModelException(this.errorCode, e.getMessage(), e);
                }
            } catch (ModelException e2) {
                Object[] objArr2 = new Object[]{e2.getCode(), itemQueryDto.getPath()};
                // Unsupported file types are never retried.
                if (e2.getCode().equals("err_file_not_supported_by_android")) {
                    this.errorCode = e2.getCode();
                    z = false;
                } else {
                    z = shouldRetry(e2);
                }
                if (!z) {
                    Object[] objArr3 = new Object[]{this.errorCode};
                    // The exception is wrapped only when the stored code differs from its own, for
                    // example err_sdcard_unmounted replacing err_paused.
                    if (this.errorCode == null || !this.errorCode.equals(e2.getCode())) {
                        modelException = new ModelException(this.errorCode, e2);
                    } else {
                        modelException = e2;
                    }
                }
            }
        }
        return modelException;
    }

    /**
     * A non-null path queues a thumbnail save when a content token and extension exist, and
     * records the file unless this is only a preview. It then stores the path in the bundle and in
     * the cache under the same key used for reuse.
     */
    private void finishDownload(Bundle bundle, ItemQueryDto itemQueryDto, AdHocDownloader$AdHocDownloaderCallback<Path> adHocDownloaderCallback, String str, Path path) {
        if (path != null) {
            String path2 = path.getPath();
            String string = bundle.getString("content_token");
            if (!(string == null || path2 == null)) {
                String retrieveExtension = Path.retrieveExtension(path2);
                if (retrieveExtension != null) {
                    ThumbnailCacheManagerImpl.ValueLoadRequest thumbnailCacheManagerImpl$ValueLoadRequest = new ThumbnailCacheManagerImpl.ValueLoadRequest(string, this.downloader.typeRecognizer.getValueType(retrieveExtension), ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.SAVE, path2, this.downloader.responseListener);
                    this.downloader.thumbnailCacheManagerProvider.getThumbnailCacheManager().loadAsync(thumbnailCacheManagerImpl$ValueLoadRequest);
                }
            }
            if (!itemQueryDto.isOnlyPreview()) {
                ((HashtableWrapper) this.downloader.hashtableWrapperProvider.get()).insertFile(path.getPath());
            }
            bundle.putString("localPath", path.getPath());
            this.downloader.linkCache.put(str, path.getPath());
        }
        // The success callback fires even for a null path unless the bundle marks the request as
        // cancelled.
        if (!bundle.getBoolean("bundle_request_cancelled", false)) {
            adHocDownloaderCallback.onSuccess(path, bundle);
            return;
        }
        Object[] objArr = new Object[]{path};
    }

    /**
     * Fails at once with err_conn if the download is already interrupted when it starts. The same
     * LocalFileStatus is passed to every attempt.
     */
    private Exception downloadPausable(Bundle bundle, ItemQueryDto itemQueryDto, AdHocDownloader$AdHocDownloaderCallback<Path> adHocDownloaderCallback, String str, File[] fileArr) {
        Exception exception = null;
        if (isInterrupted()) {
            return new ModelException("err_conn", "performPausableDownload: Already paused when started.");
        }
        LocalFileStatus localFileStatus = new LocalFileStatus();
        boolean z = true;
        while (z && canContinue()) {
            try {
                Path downloadItem = this.controller.downloadItem(false, localFileStatus, itemQueryDto, adHocDownloaderCallback, fileArr);
                Object[] objArr = new Object[]{downloadItem};
                finishDownload(bundle, itemQueryDto, adHocDownloaderCallback, str, downloadItem);
                return null;
            } catch (HttpException e) {
                boolean retry = shouldRetryPausable(e);
                // After cancel() no exception is built, so a cancelled download leaves onError
                // uncalled.
                if (retry || this.cancelled) {
                    z = retry;
                } else {
                    exception = new ModelException(this.errorCode, e.getMessage(), e);
                    z = retry;
                }
            } catch (ModelException e2) {
                Object[] objArr2 = new Object[]{e2.getCode()};
                // Running out of space or a missing transcoded file skips the wait below.
                boolean equals = "err_no_space_on_device".equals(e2.getCode());
                boolean equals2 = "err_file_not_found_transcoded".equals(e2.getCode());
                if (!equals && !equals2 && !isInterrupted()) {
                    // Give the connection up to 10 seconds to come back or get paused
                    int i = 0;
                    while (i < 10 && !this.cancelled) {
                        try {
                            Object[] objArr3 = new Object[]{Integer.valueOf(i + 1), Long.valueOf(10L)};
                            Thread.sleep(1000);
                            if (isInterrupted()) {
                                break;
                            }
                            i++;
                        } catch (InterruptedException e3) {
                            break;
                        }
                    }
                }
                if (this.cancelled) {
                    z = false;
                } else {
                    // Running out of space and an unsupported file type both stop at once under
                    // their own code.
                    if (e2.getCode().equals("err_file_not_supported_by_android") || equals) {
                        this.errorCode = e2.getCode();
                        z = false;
                    } else {
                        z = shouldRetryPausable(e2);
                    }
                    if (!z && !this.cancelled) {
                        Object[] objArr4 = new Object[]{this.errorCode};
                        exception = new ModelException(this.errorCode, e2.getMessage(), e2);
                    }
                }
            }
        }
        return exception;
    }

    /**
     * Counts as interrupted when the controller reports running or any pause flag is set.
     */
    private boolean isInterrupted() {
        FileDownloadController fileDownloadController = this.controller;
        boolean z = (fileDownloadController != null && fileDownloadController.isRunning()) || this.downloader.getPauseFlags() != 0;
        Object[] objArr = new Object[]{Boolean.valueOf(z)};
        return z;
    }

    /**
     * Always false after cancel(). When interrupted, it stops the controller's current work and
     * sets concurrency to 0. It then continues only if a controller exists and no cancel arrived
     * meanwhile.
     */
    private boolean canContinue() {
        FileDownloadController fileDownloadController = this.controller;
        boolean z = false;
        if (this.cancelled) {
            z = false;
        } else if (isInterrupted()) {
            if (fileDownloadController != null) {
                fileDownloadController.cancel();
                fileDownloadController.setConcurrency(0);
                if (!this.cancelled) {
                    z = true;
                }
            }
        } else {
            z = true;
        }
        Object[] objArr = new Object[]{Boolean.valueOf(z)};
        return z;
    }

    private boolean shouldRetryPausable(Exception exception) {
        boolean z = false;
        Object[] objArr = new Object[]{exception.getMessage()};
        FileDownloadController fileDownloadController = this.controller;
        if (fileDownloadController == null) {
            return false;
        }
        boolean interrupted = isInterrupted();
        // Concurrency drops to 0 while interrupted. Otherwise it is one above the active count, as
        // in shouldRetry.
        fileDownloadController.setConcurrency(interrupted ? 0 : fileDownloadController.getActiveCount() + 1);
        storeErrorCode(exception);
        if (fileDownloadController.getActiveCount() < fileDownloadController.getQueueSize()) {
            String message;
            if ((exception instanceof ModelException) && ((ModelException) exception).getCode().equals("err_paused")) {
                message = exception.getMessage();
                if (!(TextUtils.isEmpty(message) || message.indexOf("err_paused") == -1 || message.indexOf("MemoryCard unmount in process") == -1)) {
                    this.errorCode = "err_sdcard_unmounted";
                    return false;
                }
            } else if ((exception instanceof ModelException) && ((ModelException) exception).getCode().equals("err_file_not_found_transcoded")) {
                return false;
            }
            if (canContinue()) {
                z = true;
            }
        }
        return z;
    }

    @Override
    public final void cancel() {
        // The flag is set before taking the lock, so the download loops can see it without
        // blocking.
        this.cancelled = true;
        synchronized (this.lock) {
            Object[] objArr = new Object[]{this.controller};
            if (this.controller != null) {
                this.controller.release();
                // Once the controller is null, pause() and resume() do nothing.
                this.controller = null;
            }
        }
    }

    @Override
    public final void pause() {
        // The lock keeps this from racing with cancel() releasing the controller.
        synchronized (this.lock) {
            Object[] objArr = new Object[]{this.controller};
            if (this.controller != null) {
                this.controller.pause();
            }
        }
    }

    @Override
    public final void resume() {
        synchronized (this.lock) {
            Object[] objArr = new Object[]{this.controller};
            if (this.controller != null) {
                this.controller.start();
            }
        }
    }
}

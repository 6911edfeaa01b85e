package com.bridato.syncdrive.android.model.transport;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentQueryResponse;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractDownloadCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.FileExistenceTask;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.util.AsyncTask$Status;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.model.util.marshmallow.IdleStateMonitor;
import com.bridato.syncdrive.android.model.util.marshmallow.LightIdleStateMonitor;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidator;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidatorFactory;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.file.LocalFileStatus;
import com.minonia.storage.file.Status;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class DownloadQueue extends PauseableTransport implements SyncConfigurationPrefHelper.SyncConfigurationListener,
        LocalCacheValidator.LocalCacheValidatorListener {
    /**
     * Timing for the batch, filled as each task ends and read through getSessionTransferData.
     */
    final SessionTransferData sessionTransferData = new SessionTransferData();

    /**
     * Passed to each media scan started after a finished download.
     */
    final MediaScannerConnection.OnScanCompletedListener mediaScanListener = new MediaScanCompletedListener(this);

    private final Log log;
    private final Converter converter;
    /**
     * Always an ExistenceCheckCallback; cancelAll and cancelByPath cancel it so a late check
     * result is ignored.
     */
    final GuiCallback<ContentQueryResponse> contentQueryCallback;

    /**
     * Set while a cached copy is being validated and cleared by both validation callbacks.
     */
    LocalCacheValidator localCacheValidator;
    final LocalCacheValidatorFactory localCacheValidatorFactory;
    final Context context;
    /**
     * Transfer for the head task; null between files, and pause and resume act on it only when
     * set.
     */
    private DownloadFileTask currentDownloadTask = null;
    final Provider<HashtableWrapper> hashtableProvider;
    /**
     * Existence check for the head; cleared when the download starts or the queue advances, and
     * resume starts the download only once this task has finished.
     */
    FileExistenceTask existenceTask = null;
    private final DownloadQueue$DownloadQueueCallback downloadQueueCallback;
    private boolean resumable = true;

    /**
     * Non-retry requests in the current batch; with queuedBytes it is the batch total shown in
     * progress.
     */
    int queuedDownloads = 0;
    /**
     * Files passed by advanceQueue or cancelByPath in this batch; a retry takes one back.
     */
    int completedCount = 0;
    long queuedBytes = 0L;
    /**
     * Last total reported for the running file, used as the final size when the batch had one
     * download.
     */
    long currentTotalBytes = 0L;
    /**
     * Sum of the sizes of finished files; added to currentBytesTransferred it gives the batch
     * progress.
     */
    private long completedBytes = 0L;
    long currentFileSize = 0L;
    long currentBytesTransferred = 0L;
    /**
     * Reset to true at each new batch; while false, heads go straight to download.
     */
    private boolean useExistenceCheck = true;
    /**
     * From the boolean resource R.bool.s. When true, the existence check queries the item's full
     * parent path, cache validation is skipped and isDeferred is always true.
     */
    final boolean isTablet;
    private final Provider<DownloadFileTask> downloadFileTaskProvider;
    final SyncUtils syncUtils;
    /**
     * Set when a head starts its check and cleared only in finishQueue.
     */
    private final AtomicBoolean downloading = new AtomicBoolean(false);
    private final List<DescriptionItem> pendingItems = Collections.synchronizedList(new ArrayList<>());
    final LinkedBlockingQueue<DownloadQueuedTask> taskQueue = new LinkedBlockingQueue<>();
    private final FileDownloadController fileDownloadController;
    /**
     * Reused across restarts of the same file while currentBytesTransferred is nonzero.
     */
    private Status fileStatus;
    /**
     * Numbers handed out by nextRequestId; cancelAll copies the latest into cancelledAtCounter,
     * and enqueue drops any request at or below it.
     */
    private volatile long requestCounter = 0;
    private volatile long cancelledAtCounter = 0;
    private final DownloadDescriptionItemHolder descriptionItemHolder;
    private final WifiStatusProvider wifiStatusProvider;
    /**
     * While true, a change to is.wifi.on allows every network.
     */
    private boolean wifiWaiting;
    private final SyncConfigurationPrefHelper syncConfigPrefHelper;
    private final PreferencesEndPoint preferencesEndPoint;
    private PowerManager.WakeLock wakeLock;

    /**
     * Registers itself with the sync settings helper and builds both callbacks around this
     * instance, so they share its fields.
     */
    @Inject
    public DownloadQueue(Context context,
            FileDownloadController fileDownloadController,
            Provider<HashtableWrapper> hashtableProvider,
            Log log,
            LocalCacheValidatorFactory localCacheValidatorFactory,
            Converter converter,
            Provider<DownloadFileTask> downloadFileTaskProvider,
            SyncUtils syncUtils,
            SyncConfigurationPrefHelper syncConfigPrefHelper,
            ConnectivityState connectivityState,
            TelephonyState telephonyState,
            BatteryState batteryState,
            WifiStatusProvider wifiStatusProvider,
            PowerManager powerManager,
            IdleStateMonitor idleStateMonitor,
            LightIdleStateMonitor lightIdleStateMonitor,
            PreferencesEndPoint preferencesEndPoint, DownloadDescriptionItemHolder descriptionItemHolder) {
        super(log, connectivityState, telephonyState, batteryState, idleStateMonitor,
                lightIdleStateMonitor, preferencesEndPoint);

        this.isTablet = context.getResources().getBoolean(R.bool.s);
        this.context = context;
        this.fileDownloadController = fileDownloadController;
        this.hashtableProvider = hashtableProvider;
        this.log = log;
        this.localCacheValidatorFactory = localCacheValidatorFactory;
        this.converter = converter;
        this.downloadFileTaskProvider = downloadFileTaskProvider;
        this.syncUtils = syncUtils;
        this.wifiStatusProvider = wifiStatusProvider;
        this.syncConfigPrefHelper = syncConfigPrefHelper;
        this.preferencesEndPoint = preferencesEndPoint;
        this.syncConfigPrefHelper.addListener(this);
        this.descriptionItemHolder = descriptionItemHolder;
        this.downloadQueueCallback = new DownloadQueue$DownloadQueueCallback(this, log);
        this.contentQueryCallback = new ExistenceCheckCallback(this);
        // One partial wake lock, held from the start of a batch until finishQueue or a pause
        // releases it.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CDLOADQ");
    }

    public final long getQueuedDownloads() {
        return (long) this.queuedDownloads;
    }

    /**
     * Example: two finished files of 3 MB each plus 1 MB of the running one give 7 MB.
     */
    public final synchronized long getProgressBytes() {
        return this.completedBytes + this.currentBytesTransferred;
    }

    public final long getQueuedBytes() {
        return this.queuedBytes;
    }

    /**
     * True for a batch of exactly one download whose head is not deferred.
     */
    public final boolean isSingleDownloadPending() {
        return 1 == this.queuedDownloads && !this.isDeferred();
    }

    public final boolean isQueueEmpty() {
        return this.taskQueue.isEmpty();
    }

    public final int getQueueSize() {
        return this.taskQueue.size();
    }

    public final synchronized boolean isDownloading() {
        return this.downloading.get();
    }

    @Override
    public final void onNetworkLost() {
        // With Wi-Fi-only set, pauses through this class's pause, which may exempt hidden files
        // and releases the wake lock. Otherwise super.pause(1) is called directly, skipping both.
        if (this.syncConfigPrefHelper.getSettingAsBoolean2("is.wifi.on")) {
            this.pause(2048);
        } else {
            super.pause(1);
        }
    }

    /**
     * Called with the local path of an existing copy, or with null after a failed check.
     */
    void handleDownloadPath(final String path) {
        if(this.isDownloading()) {
            DownloadQueuedTask confRequest = this.taskQueue.peek();
            if (confRequest == null) {
                return;
            }
            // Downloads for offline use are fetched even when a copy exists.
            if (confRequest.itemQuery.isDownloadForOffline()) {
                this.releaseCurrentTask();
                this.startDownload();
            } else {
                if (confRequest != null) {
                    // Other requests get the path through onMessage instead of a download.
                    confRequest.callback.onMessage(path);
                }

                // A lone, non-deferred download stays at the head rather than being advanced.
                if (!this.isSingleDownloadPending()) {
                    this.advanceQueue();
                }
            }
        }
    }

    /**
     * Signals onStart to the head's callback, only while a batch is running.
     */
    final void releaseCurrentTask() {
        if(this.isDownloading()) {
            DownloadQueuedTask confRequest = this.taskQueue.peek();
            if (confRequest != null) {
                confRequest.callback.onStart();
            }
        }
    }

    /**
     * Takes a new DownloadFileTask per file. When any pause flag is set, the task is paused before
     * it starts, so it begins held.
     */
    public final void startDownload() {
        DownloadQueuedTask confRequest = this.taskQueue.peek();
        if (confRequest != null) {
            this.existenceTask = null;
            this.currentDownloadTask = this.downloadFileTaskProvider.get();
            this.currentFileSize = confRequest.itemQuery.getSize();
            this.currentDownloadTask.setMaxRetries(this.currentFileSize);
            confRequest.itemQuery.setForceReDownload(false);
            // A fresh status only when nothing of this file has been transferred yet.
            if (this.currentBytesTransferred == 0L) {
                this.fileStatus = new LocalFileStatus();
            }
            if (this.pauseFlags != 0) {
                this.currentDownloadTask.pause();
            }
            this.currentDownloadTask.startDownload(confRequest.itemQuery, this.downloadQueueCallback, this.fileStatus);
        }
    }

    /**
     * Marks the batch as running, then checks the head for an existing copy, or starts its
     * download directly when the check is off or the head is a small hidden file.
     */
    private void checkExistenceAndDownload() {
        DownloadQueuedTask confRequest = this.taskQueue.peek();
        String itemPath;
        if (confRequest != null) {
            this.downloading.set(true);
            if (this.useExistenceCheck && !isSmallHiddenFile(confRequest.descriptionItem)) {
                FileDetailQueryParameters qparams = new FileDetailQueryParameters();
                ArrayList branches = new ArrayList();
                itemPath = null;
                if (this.isTablet) {
                    DescriptionItem item = confRequest.getDescriptionItem();
                    String fileName = item.getFileName();
                    String parentPath = item.getParentFolderPath();
                    // The parent must be non-empty and start with "/". For file "a.jpg", parent
                    // "/Photos" gives "/Photos/a.jpg" and "/Photos/" gives the same.
                    boolean parentNotNull = !TextUtils.isEmpty(parentPath) && parentPath.startsWith("/");
                    boolean parentEndsWithSlash = parentNotNull && parentPath.endsWith("/");
                    if (parentNotNull) {
                        itemPath = parentPath + (parentEndsWithSlash ? "" : "/") + fileName;
                    }
                }

                if (itemPath == null) {
                    // Without a full path the query names the file under the root in encoded form,
                    // and the parameters are marked as encoded.
                    branches.add(new Path("path=%2F" + this.converter.encodeUrlDefault(confRequest.itemQuery.getFileName())));
                    qparams.setIsPathEncoded(true);
                } else {
                    branches.add(new Path(itemPath));
                    qparams.setIsPathEncoded(false);
                }

                qparams.setListOfBranches(branches);
                this.existenceTask = new FileExistenceTask(this.log, confRequest.downloadController, qparams,
                        confRequest.descriptionItem, this.contentQueryCallback, true);
                // itemPath is reused for the item type; offline requests get "_OFFLINE" appended
                // to it.
                itemPath = confRequest.itemQuery.getTypeOfItem();
                if (confRequest.itemQuery.isDownloadForOffline()) {
                    itemPath += "_OFFLINE";
                }

                this.existenceTask.setItemType(itemPath);
                this.existenceTask.execute(new Void[0]);
            } else {
                this.releaseCurrentTask();
                this.startDownload();
            }
        }
    }

    /**
     * Hidden and under 3,000,000 bytes: 2,999,999 qualifies, 3,000,000 does not.
     */
    private static boolean isSmallHiddenFile(DescriptionItem item) {
        return item.isHiddenFile() && item.getSize() < 3000000L;
    }

    /**
     * Records the ending task's active, paused and getMaxRetries values only when a task object
     * exists and the queue is non-empty. It then drops both running tasks and polls the head.
     * Example: two 4 MB files; after the first, completedBytes is 4 MB, completedCount is 1 and
     * the second file's check starts.
     */
    public final synchronized void advanceQueue() {
        AbstractDownloadCallback<Path> callback = null;
        if (!this.taskQueue.isEmpty() && this.currentDownloadTask != null) {
            this.sessionTransferData.addRealTransferTime(this.currentDownloadTask.getActiveSeconds());
            this.sessionTransferData.addIdleTime(this.currentDownloadTask.getPausedSeconds());
            this.sessionTransferData.addOtherTime(this.currentDownloadTask.getMaxRetries());
        }

        this.existenceTask = null;
        this.currentDownloadTask = null;
        if (!this.taskQueue.isEmpty()) {
            DownloadQueuedTask finishedTask = this.taskQueue.poll();
            callback = finishedTask.callback;
            this.completedBytes += finishedTask.itemQuery.getSize();
            ++this.completedCount;
            this.currentBytesTransferred = 0L;
        }

        if (!this.taskQueue.isEmpty()) {
            this.checkExistenceAndDownload();
        } else {
            // The callback is that of the task just polled, or null when the queue was already
            // empty.
            this.finishQueue(callback);
        }
    }

    /**
     * Ends the batch. With one download the callback gets the last reported file total, otherwise
     * queuedBytes, together with the download count.
     */
    private void finishQueue(final AbstractDownloadCallback<Path> callback) {
        this.downloading.set(false);
        // Clearing stateFlags drops the roaming and battery reasons recorded by shouldPause.
        this.stateFlags = 0;
        if (this.currentDownloadTask != null) {
            this.sessionTransferData.addRealTransferTime(this.currentDownloadTask.getActiveSeconds());
            this.sessionTransferData.addIdleTime(this.currentDownloadTask.getPausedSeconds());
            this.sessionTransferData.addOtherTime(this.currentDownloadTask.getMaxRetries());
        }

        this.stopDownloadService();
        if (callback != null) {
            if (this.queuedDownloads == 1) {
                callback.onStatusChanged(false, this.currentTotalBytes, this.queuedDownloads);
            } else {
                callback.onStatusChanged(false, this.queuedBytes, this.queuedDownloads);
            }
        }

        this.sessionTransferData.stop();
        this.stopListening();
        this.releaseWakeLock();
    }

    /**
     * Synchronized so counters and queue change together. A retry on an empty queue does not open
     * a new batch but still starts its own check.
     */
    public final synchronized void enqueue(final DownloadQueuedTask confirmedRequest,
            final boolean deferCancellation) {
        if (confirmedRequest.getRequestId() <= this.cancelledAtCounter) {
            // Requests made before the last cancellation are ignored.
        } else {
            if (this.taskQueue.isEmpty() && !confirmedRequest.isRetry()) {
                this.pendingItems.clear();
                this.queuedDownloads = 0;
                this.completedCount = 0;
                this.queuedBytes = 0L;
                this.completedBytes = 0L;
                this.useExistenceCheck = true;
                this.stateFlags = 0;
                this.sessionTransferData.reset();
                this.acquireWakeLock();
                Intent intent = new Intent(this.context, DownloadQueueService.class);
                this.context.startService(intent);
                boolean wifiOnly = this.syncConfigPrefHelper.getSettingAsBoolean2("is.wifi.on");
                this.wifiStatusProvider.hasWifiIpAddress();
                // A running restore that is not deferred may use any network.
                if ((this.descriptionItemHolder.isRestoreInProgress() && !deferCancellation) || !wifiOnly) {
                    // Otherwise the same network setting that onConfigChanged applies when
                    // is.wifi.on is set.
                    this.setAllowedNetworks(-1, 0);
                } else {
                    this.setAllowedNetworks(2, 0);
                }

                this.startListening();
            }

            // Tasks are equal by path, so a second request for a queued path is dropped without
            // counting.
            if (!this.taskQueue.contains(confirmedRequest)) {
                try {
                    this.taskQueue.put(confirmedRequest);
                } catch (InterruptedException e) {
                    // The queue is unbounded, so put does not block.
                }

                if (!confirmedRequest.isRetry()) {
                    ++this.queuedDownloads;
                    this.queuedBytes += confirmedRequest.itemQuery.getSize();
                } else {
                    --this.completedCount;
                    this.completedBytes -= confirmedRequest.itemQuery.getSize();
                }

                // Only the sole item is started here; later items wait for advanceQueue.
                if (this.taskQueue.size() == 1) {
                    this.checkExistenceAndDownload();
                }
            }
        }

    }

    /**
     * Matches by DescriptionItem equality, not by path as contains does.
     */
    public final synchronized boolean containsItem(final DescriptionItem item) {
        if (!this.taskQueue.isEmpty()) {
            Iterator<DownloadQueuedTask> iterator = this.taskQueue.iterator();

            while (iterator.hasNext()) {
                DownloadQueuedTask confirmedDownloadRequest = iterator.next();
                if (confirmedDownloadRequest.getDescriptionItem().equals(item)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Stops the service even for an empty queue. Settles the totals only when tasks remain: all
     * queued bytes count as done, and completedCount becomes one less than queuedDownloads, so 5
     * queued gives 4.
     */
    public final synchronized void cancelAll() {
        // Any request id issued up to now is then refused by enqueue.
        this.cancelledAtCounter = this.requestCounter;
        this.stopDownloadService();
        if (!this.taskQueue.isEmpty()) {
            DownloadQueuedTask taskHead = this.taskQueue.peek();
            AbstractDownloadCallback<Path> callback =
                    taskHead.callback;
            if (this.contentQueryCallback != null) {
                this.contentQueryCallback.cancel();
            }

            if (this.downloadQueueCallback != null) {
                this.downloadQueueCallback.cancel();
            }

            this.taskQueue.clear();
            this.currentBytesTransferred = 0L;
            this.completedBytes = this.queuedBytes;
            this.completedCount = this.queuedDownloads - 1;
            this.finishQueue(callback);
        }

    }

    /**
     * filePath must not be null. A matching head is cancelled and advanced, which counts its full
     * size as done.
     */
    public final synchronized void cancelByPath(final String filePath) {
        DownloadQueuedTask confirmedRequest = this.taskQueue.peek();
        if (confirmedRequest != null) {
            if (filePath.equals(confirmedRequest.itemQuery.getPath().getPath())) {
                this.contentQueryCallback.cancel();
                this.downloadQueueCallback.cancel();
                this.advanceQueue();
            } else {
                // Probe task with only the path set; equality by path finds the queued task it
                // stands for.
                ItemQueryDto itemDto = new ItemQueryDto();
                itemDto.setPath(new Path(filePath));
                DownloadQueuedTask item =
                        new DownloadQueuedTask(-1L, itemDto, null,
                                this.fileDownloadController, confirmedRequest.descriptionItem);
                if (this.taskQueue.contains(item)) {
                    Iterator<DownloadQueuedTask> iterator = this.taskQueue.iterator();
                    boolean found = false;

                    while (!found && iterator.hasNext()) {
                        DownloadQueuedTask dq = iterator.next();
                        if (dq.equals(item)) {
                            // A skipped queued file counts as completed with its full size,
                            // keeping progress and totals consistent.
                            this.completedBytes += dq.itemQuery.getSize();
                            found = true;
                        }
                    }

                    this.taskQueue.remove(item);
                    ++this.completedCount;
                    this.currentBytesTransferred = 0L;
                }
            }
        }
    }

    @Override
    public final void onValidationCompleted(final int result,
            final DescriptionItem item, final Object extra) {
        // A valid cached copy is handled like a copy found by the existence check.
        this.handleDownloadPath(item.getLocalFilePath());
        this.localCacheValidator = null;
    }

    @Override
    public final void onValidationFailed(final DescriptionItem item,
            final Object extra) {
        // No usable cached copy, so the file is downloaded.
        this.releaseCurrentTask();
        this.startDownload();
        this.localCacheValidator = null;
    }

    private void acquireWakeLock() {
        this.syncUtils.acquireWakeLock(this.wakeLock, "transport.DownloadQueue");
    }

    private void releaseWakeLock() {
        this.syncUtils.releaseWakeLock(this.wakeLock, "transport.DownloadQueue");
    }

    private void stopDownloadService() {
        this.context.stopService(new Intent(this.context, DownloadQueueService.class));
    }

    public final boolean isDeferred() {
        DownloadQueuedTask request = this.taskQueue.peek();
        // Deferred means no foreground service or notification, and isSingleDownloadPending treats
        // the head as not pending.
        return (request != null && isSmallHiddenFile(request.descriptionItem)) || this.isTablet;
    }

    public final void onCancelRequested() {
        this.cancelAll();
    }

    /**
     * Pauses for reason 128 only when bit 128 is not already in stateFlags, there is no Wi-Fi
     * address and the preference is true or absent; otherwise resumes it. shouldPause sets the bit
     * first, so that path resumes.
     */
    @Override
    public final synchronized void onRoamingStarted() {
        boolean wifiAvailable = this.wifiStatusProvider.hasWifiIpAddress();
        boolean inCall = (this.stateFlags & 128) != 0;
        boolean mobileRestoreEnabled = this.preferencesEndPoint.getSharedPreferences().contains("settings_pause_sync_backup_upon_roaming") ? this.preferencesEndPoint.getBoolean2("settings_pause_sync_backup_upon_roaming") : true;
        boolean pause = !inCall && !wifiAvailable && mobileRestoreEnabled;
        if (pause) {
            this.pause(128);
        } else {
            this.resume(128);
        }
    }

    @Override
    public final synchronized void onRoamingStopped() {
        // -129 is ~128, so only the roaming bit is cleared.
        this.stateFlags &= -129;
        this.resume(128);
    }

    @Override
    public synchronized void onBatteryLow() {
        // Pauses for reason 256 only while its bit is clear in stateFlags; once set, as
        // shouldPause does, it resumes.
        boolean pause = (this.stateFlags & 256) == 0;
        if (pause) {
            this.pause(256);
        } else {
            this.resume(256);
        }
    }

    @Override
    public synchronized void onBatteryOk() {
        // -257 is ~256, clearing only the low-battery bit.
        this.stateFlags &= -257;
        this.resume(256);
    }

    @Override
    public final boolean isTransferActive() {
        return this.isDownloading();
    }

    /**
     * Hidden-file heads are exempt from flags 128, 0 and 2048: every pause flag is cleared and
     * waiting for Wi-Fi is lifted. Otherwise the running task is paused when the base call reports
     * a change and the task may not transfer. The wake lock is released in either case. Returns
     * true only for a move from running to paused.
     */
    @Override
    public final boolean pause(final int flags) {
        boolean wasRunning = this.pauseFlags == 0;
        DownloadQueuedTask confRequest = this.taskQueue.peek();
        // Hidden files are not paused for roaming, unspecified reasons or Wi-Fi waiting.
        if (confRequest != null && confRequest.descriptionItem != null && confRequest.descriptionItem.isHiddenFile()
                && (flags == 128 || flags == 0 || flags == 2048)) {
            this.pauseFlags = 0;
            this.resume(2048);
        } else {
            if (super.pause(flags) && this.currentDownloadTask != null && !this.currentDownloadTask
                    .isTransferAllowed()) {
                this.currentDownloadTask.pause();
            }
        }

        this.releaseWakeLock();
        return wasRunning && this.pauseFlags != 0;
    }

    @Override
    public final boolean resume(final int flags) {
        boolean wasRunning = this.pauseFlags == 0;
        // After a real resume, the running task resumes. A finished existence check without a
        // download starts one, a check still running is left alone, and with neither the head is
        // checked again.
        if (super.resume(flags)) {
            if (this.currentDownloadTask != null) {
                this.currentDownloadTask.isTransferAllowed();
                this.currentDownloadTask.resume();
            } else if (this.useExistenceCheck && this.existenceTask != null) {
                if (this.existenceTask.getStatus() == AsyncTask$Status.FINISHED) {
                    this.startDownload();
                }
            } else {
                this.checkExistenceAndDownload();
            }
        }

        // Retakes the wake lock only for a move from paused to running during a batch.
        boolean resumed = !wasRunning && this.pauseFlags == 0;
        if (resumed && this.isDownloading()) {
            this.acquireWakeLock();
        }
        return resumed;
    }

    public final void setCallback(final PauseableTransport.Callback listener) {
        this.listener = listener;
    }

    /**
     * ORs the reasons into stateFlags, then runs the roaming, battery and Wi-Fi handlers for each
     * bit now set, including bits set earlier.
     */
    public final synchronized void shouldPause(final int reasons) {
        this.stateFlags |= reasons;
        // 128: roaming, 256: low battery, 2048: waiting for Wi-Fi
        if ((this.stateFlags & 128) != 0) {
            this.onRoamingStarted();
        }

        if ((this.stateFlags & 256) != 0) {
            this.onBatteryLow();
        }

        if ((this.stateFlags & 2048) != 0) {
            this.resume(2048);
        }
    }

    public final SessionTransferData getSessionTransferData() {
        // Files passed are queuedDownloads minus the tasks left: 5 queued with 2 left gives 3.
        long currentDownloadSeconds = this.currentDownloadTask != null ? this.currentDownloadTask.getActiveSeconds() : 0L;
        this.sessionTransferData.updateEstimate(this.log,
                this.queuedDownloads - this.taskQueue.size(), this.queuedDownloads,
                this.currentBytesTransferred, this.completedBytes, this.queuedBytes,
                currentDownloadSeconds);
        return this.sessionTransferData;
    }

    @Override
    public final void onCallStarted() {
    }

    /**
     * Ids start at 1 and grow by one per call.
     */
    public final long nextRequestId() {
        return ++this.requestCounter;
    }

    public final boolean isAfterCancelPoint(final long requestId) {
        return requestId > this.cancelledAtCounter;
    }

    @Override
    public final void onSyncConfigurationChanged(final List<String> changedKeys) {
        this.onConfigChanged(changedKeys);
    }

    /**
     * Returns false when no key is "is.wifi.on"; otherwise re-picks the allowed networks and
     * returns true.
     */
    public final boolean onConfigChanged(final List<String> updatedKeys) {
        if (updatedKeys.size() <= 0) {
            return false;
        } else {
            Iterator<String> keys = updatedKeys.iterator();

            String key;
            do {
                if (!keys.hasNext()) {
                    return false;
                }

                key = keys.next();
            } while (!"is.wifi.on".equals(key));


            boolean isWifiOn =
                    this.syncConfigPrefHelper.getSettingAsBoolean2("is.wifi.on");
            if (isWifiOn && !this.wifiWaiting) {
                this.setAllowedNetworks(2, 0);
            } else {
                this.setAllowedNetworks(-1, 0);
            }

            // Turning Wi-Fi-only off lifts a pause that was waiting for Wi-Fi.
            if (!isWifiOn && (this.pauseFlags & 2048) == 2048) {
                this.resume(2048);
            }

            return true;
        }
    }

    public final int getPendingCount() {
        return this.pendingItems.size();
    }

    /** The reasons the queue stopped (the pause flags), or 0 while it runs. */
    public final int getErrorFlags() {
        return this.getPauseFlags();
    }

    public final boolean hasErrors() {
        return this.getPauseFlags() != 0;
    }

    public final int getPauseState() {
        return this.getPauseFlags();
    }

    public final int getPauseStatus() {
        return this.getPauseFlags();
    }

    /** The pause flags while a batch is under way, else 0. */
    public final int getTransferState() {
        return this.isDownloading() ? this.getPauseFlags() : 0;
    }

    public final long getTotalSize() {
        return this.queuedBytes;
    }

    public final long getTransferredSize() {
        return this.getProgressBytes();
    }

    public final int getItemCount() {
        return this.queuedDownloads;
    }

    public final int getRemainingCount() {
        return this.taskQueue.size();
    }

    public final boolean isFinished() {
        // True once finishQueue has run and nothing is queued.
        return !this.isDownloading() && this.taskQueue.isEmpty();
    }

    public final boolean isActive() {
        return this.isDownloading() || !this.taskQueue.isEmpty();
    }

    /** Lifts the given stop reasons and goes on with the queue. */
    public final void retry(final int errors) {
        this.resume(errors);
    }

    public final boolean hasPendingItems() {
        return !this.taskQueue.isEmpty();
    }

    /** 4 marks the queued items as failed. */
    public final synchronized void setItemsState(final int state) {
        // Any other state value changes nothing, and tasks without an item are skipped.
        if (state == 4) {
            for (DownloadQueuedTask task : this.taskQueue) {
                if (task.descriptionItem != null) {
                    task.descriptionItem.setState(DescriptionItem.DescriptionItemState.FAILED);
                }
            }
        }
    }

    /** Lifts every pause reason. */
    public final void continueDownload() {
        this.resume(this.getPauseFlags());
    }

    /** The user declined the transfer: the queued downloads are dropped. */
    @Override
    public final void cancel(final int reason) {
        this.cancelAll();
    }

    /**
     * One confirmed download: the query for the file, the callback that hears its outcome, the
     * controller that fetches it and the item it was made for. Tasks for the same path are equal.
     */
    public static class DownloadQueuedTask {
        /**
         * From nextRequestId; enqueue drops ids at or below the last cancel point, and
         * cancelByPath's probe uses -1.
         */
        private final long requestId;
        final ItemQueryDto itemQuery;
        final AbstractDownloadCallback<Path> callback;
        final FileDownloadController downloadController;
        final DescriptionItem descriptionItem;
        /**
         * Set for a task queued again after it ended; enqueue then takes back its completed count
         * instead of adding to the totals.
         */
        private boolean retry;

        public DownloadQueuedTask(long requestId, ItemQueryDto itemQuery, AbstractDownloadCallback<Path> callback,
                FileDownloadController downloadController, DescriptionItem descriptionItem) {
            this.requestId = requestId;
            this.itemQuery = itemQuery;
            this.callback = callback;
            this.downloadController = downloadController;
            this.descriptionItem = descriptionItem;
        }

        public final long getRequestId() {
            return requestId;
        }

        public final boolean isRetry() {
            return retry;
        }

        public final void setRetry(boolean retry) {
            this.retry = retry;
        }

        public final DescriptionItem getDescriptionItem() {
            return descriptionItem;
        }

        /**
         * Only the path decides equality; a task whose path is null equals nothing, itself
         * included.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof DownloadQueuedTask && itemQuery.getPath() != null
                    && itemQuery.getPath().equals(((DownloadQueuedTask) o).itemQuery.getPath());
        }

        @Override
        public int hashCode() {
            return itemQuery.getPath() != null ? itemQuery.getPath().hashCode() : 0;
        }
    }

    /**
     * Started by enqueue at the start of a batch and stopped by stopDownloadService. Unless the
     * head is deferred, it runs in the foreground with notification 2 and tells the listener about
     * any pause already in force.
     */
    public static class DownloadQueueService extends InjectedService {


        @Inject
        Log mLog;
        @Inject
        PreferencesEndPoint mPreferenceEndPoint;
        @Inject
        NotificationCreator mNotificationCreator;
        @Inject
        DownloadQueue mDownloadQueue;

        @Override
        public IBinder onBind(Intent i) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (!mDownloadQueue.isDeferred()) {
                this.startForeground(2,
                        mNotificationCreator.createNotification(2));
                if (mDownloadQueue.listener != null && mDownloadQueue.pauseFlags != 0) {
                    mDownloadQueue.listener.onStateChanged(mDownloadQueue.pauseFlags, false);
                }
            }

            // Not restarted by the system after its process is killed.
            return Service.START_NOT_STICKY;
        }


        @Override
        public void onDestroy() {
            // Deferral is checked again here, against the head at that moment.
            if (!mDownloadQueue.isDeferred()) {
                this.stopForeground(true);
            }

            super.onDestroy();
        }
    }

    static class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        final DownloadQueue downloadQueue;

        MediaScanCompletedListener(DownloadQueue downloadQueue) {
            this.downloadQueue = downloadQueue;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Nothing to do once the media scan has completed.
        }
    }

    // Handles the result of the existence check for the head of the queue.
    static class ExistenceCheckCallback extends AbstractGuiCallback {
        final DownloadQueue downloadQueue;

        /**
         * Adds the check's duration to the session timing, then acts only while the callback is
         * not cancelled. A copy in some location is handed to handleDownloadPath; an item without
         * a location is validated as a local cache entry, except when isTablet is set; anything
         * else, including a null response, downloads the file.
         */
        @Override
        public final void onSuccess(Object obj) {
            ContentQueryResponse r = (ContentQueryResponse) obj;
            if(downloadQueue.existenceTask != null) {
                downloadQueue.sessionTransferData.addExistingCallTime(downloadQueue.existenceTask.getCallDuration());
            }

            if(!downloadQueue.contentQueryCallback.isCancelled()) {
                if(r != null) {
                    if(r.getLocation() != ContentQueryResponse.Location.NONE) {
                        downloadQueue.handleDownloadPath(r.getLocalPath());
                    } else if (r.getItem() != null && !downloadQueue.isTablet) {
                        downloadQueue.localCacheValidator = downloadQueue.localCacheValidatorFactory.create(downloadQueue, -1);
                        downloadQueue.localCacheValidator.setLocalPathOnly(true);
                        downloadQueue.localCacheValidator.validate(r.getItem());
                    } else {
                        downloadQueue.releaseCurrentTask();
                        downloadQueue.startDownload();
                    }
                } else {
                    downloadQueue.releaseCurrentTask();
                    downloadQueue.startDownload();
                }
            }
        }

        public final void onLoaded(Object result) {

        }

        /**
         * A failed check goes to handleDownloadPath with a null path, so offline requests are
         * downloaded and others get onMessage(null); it always returns true.
         */
        @Override
        public final boolean onError(final Exception e) {
            if(downloadQueue.existenceTask != null) {
                downloadQueue.sessionTransferData.addExistingCallTime(downloadQueue.existenceTask.getCallDuration());
            }

            downloadQueue.handleDownloadPath(null);
            return true;
        }

        ExistenceCheckCallback(DownloadQueue downloadQueue) {
            this.downloadQueue = downloadQueue;
        }
    }
}

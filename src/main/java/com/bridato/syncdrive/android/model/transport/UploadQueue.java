/*
 * Drives one batch of uploads at a time through a singleton that several callbacks and a
 * background service share. Callers set callbacks, call prepare, queue items with addItem (or
 * addRestoredItem for a resumed file), then start; after that processNextItem, startUpload,
 * moveToNextItem and finishItem hand control back and forth until the queue empties and
 * finishQueue runs. State is spread over volatile bit flags (status, error, suspended), the pause
 * flags of PauseableTransport, byte and item counters, and the progress storage rows written by
 * saveProgress and saveChunkProgress. The nested UploadQueueService is started and stopped by
 * Notifier so the process stays alive while a batch runs.
 */
package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.RemoteFileManagerImpl$UploadStatus;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.ContentManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.ContentManagerFactory;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManagerFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractUploadCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.FilePathHashtableHandler;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.model.util.marshmallow.IdleStateMonitor;
import com.bridato.syncdrive.android.model.util.marshmallow.LightIdleStateMonitor;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.minonia.android.transport.queueprogress.QueueProgressStorage;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.ContentRequest;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentQueryResponse;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.file.Status;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The queue of files to upload to the cloud. The head of itemQueue is the item being checked or
 * uploaded: first the content service is asked whether the account already holds its content
 * (UploadQueue$ExistenceCallback), then an UploadFileTask sends it, reporting to transferCallback
 * (UploadQueue$TransferCallback), which moves on to the next item. A failed transfer is retried
 * twice. The head item, the upload status and each uploaded chunk are kept in the progress storage,
 * so a restart can resume the upload (UploadQueue$UploadStatusReader and
 * UploadQueue$QueuedItemReader read them back).
 */
@Singleton
public class UploadQueue extends PauseableTransport {

    /** Progress storage rows: 1 the head item, 2 the upload status, 100 one uploaded chunk. */
    static final int QUEUE_ID = 2;
    /**
     * These numbers must match the cases in UploadQueue$UploadStatusReader.processRow, which sorts
     * stored rows by the same values; header and status rows are written with key 0, chunk rows
     * with the chunk index.
     */
    static final int ROW_HEADER = 1;
    static final int ROW_STATUS = 2;
    static final int ROW_CHUNK = 100;
    /** Status flags: 8 waits for the user on the current item, 1024 the service is unavailable. */
    static final int STATUS_WAITING = 8;

    /**
     * One counter shared by every ExistenceTask; the first task gets id 1, and each id is the key
     * under which processNextItem registers the task in taskRegistry.
     */
    private static final AtomicLong TASK_IDS = new AtomicLong();

    final Context context;
    final ApiConfigManager apiConfigManager;
    final RemoteFileManagerFactory remoteFileManagerFactory;
    final ContentManagerFactory contentManagerFactory;
    final SyncState syncState;
    final QueueProgressStorage progressStorage;
    final Provider<HashtableWrapper> hashtableWrapperProvider;
    final Provider<FilePathHashtableHandler> filePathHashtableHandlerProvider;
    final OnMediaUploadListener itemStateListener;
    final SessionTransferData sessionTransferData = new SessionTransferData();

    /**
     * The head is the item currently being checked or sent; it stays in place (peek, not poll)
     * until dropHeadItem, finishItem or clearQueue removes it, so saveProgress and isSdCardUpload
     * can still see it.
     */
    final LinkedBlockingQueue<DescriptionItem> itemQueue = new LinkedBlockingQueue<DescriptionItem>();
    /**
     * Items that left the queue in the current batch, uploaded, skipped or failed; addItem clears
     * it when a new batch begins, and the synchronized readers scan it for SKIPPED or FAILED
     * states.
     */
    private final List<DescriptionItem> processedItems = new ArrayList<DescriptionItem>();
    final Map<Long, AsyncTask<?, ?, ?>> taskRegistry = new ConcurrentHashMap<Long, AsyncTask<?, ?, ?>>();
    final ReentrantLock queueLock = new ReentrantLock();
    /**
     * Gate for processNextItem: prepare clears it, startQueue and retry set it, so no item is sent
     * between prepare and the next grant.
     */
    final AtomicBoolean permissionGranted = new AtomicBoolean(false);
    private final Map<String, String> resultCodes = new ConcurrentHashMap<String, String>();
    /**
     * Maps each registered owner to whether it shows notifications; visibleToUser is true while at
     * least one value is TRUE.
     */
    private final Map<String, Boolean> listeners = new ConcurrentHashMap<String, Boolean>();
    final UploadQueue$TransferCallback transferCallback;
    final Notifier queueNotifier = new Notifier();

    AbstractUploadCallback uploadCallback;
    GuiCallback errorCallback;
    GuiCallback queueCallback;
    GuiCallback permissionCallback;
    UploadFileTask uploadTask;
    ExistenceTask existenceTask;
    /**
     * Null means the head item starts a fresh upload; addRestoredItem fills it from storage so
     * startUpload reuses the saved chunk state instead of building a new one.
     */
    Object uploadStatus;

    /**
     * 0 lets processNextItem run; cancelAll and onQueueCancelled set it to 1, and only prepare or
     * retry bring it back to 0.
     */
    volatile int stopReason = 0;
    int retryCount = 0;
    /**
     * itemIndex counts items dropped from the head, queueSize counts items added in this batch,
     * and itemCount mirrors the remaining queue length after each change.
     */
    int itemIndex = 0;
    int itemCount = 0;
    int queueSize = 0;
    int mobileUploadCounter = 0;
    /**
     * getTransferredBytes adds these up: doneBytes holds the full sizes of items already dropped,
     * currentBytes and lastBytesTransferred the progress of the head item; e.g. two finished 10 MB
     * files plus 4 MB of the third gives 24 MB.
     */
    long lastBytesTransferred = 0L;
    private long currentBytes = 0L;
    private long doneBytes = 0L;
    private long totalBytes = 0L;
    private volatile int statusFlags = 0;
    private volatile int errorFlags = 0;
    private volatile int suspendedFlags = 0;
    /**
     * -1 until setOperation runs; the value 2 makes isAutoUpload and isBackup true and
     * isUserUpload false.
     */
    private int operation = -1;
    private int transportMode = -1;
    private final AtomicBoolean uploading = new AtomicBoolean(false);
    boolean cancelAllRequested;
    boolean forceUpload;
    boolean reuploadManualItems;
    boolean sdCardRemoved;
    private boolean notificationsEnabled = true;
    private boolean visibleToUser;
    private boolean restoreLastFp;
    private boolean logOutInProgress;
    private boolean cancelPending;
    private boolean cancelledByUser;
    private boolean finished;

    @Inject
    public UploadQueue(Context context, Log log, ApiConfigManager apiConfigManager,
            RemoteFileManagerFactory remoteFileManagerFactory, ContentManagerFactory contentManagerFactory,
            SyncState syncState, QueueProgressStorage progressStorage,
            Provider<HashtableWrapper> hashtableWrapperProvider,
            Provider<FilePathHashtableHandler> filePathHashtableHandlerProvider,
            OnMediaUploadListener itemStateListener, ConnectivityState connectivityState,
            TelephonyState telephonyState, BatteryState batteryState, IdleStateMonitor idleStateMonitor,
            LightIdleStateMonitor lightIdleStateMonitor, PreferencesEndPoint preferences) {
        super(log, connectivityState, telephonyState, batteryState, idleStateMonitor, lightIdleStateMonitor, preferences);
        this.context = context;
        this.apiConfigManager = apiConfigManager;
        this.remoteFileManagerFactory = remoteFileManagerFactory;
        this.contentManagerFactory = contentManagerFactory;
        this.syncState = syncState;
        this.progressStorage = progressStorage;
        this.hashtableWrapperProvider = hashtableWrapperProvider;
        this.filePathHashtableHandlerProvider = filePathHashtableHandlerProvider;
        this.itemStateListener = itemStateListener;
        // Built here with this queue, so the callback exists before any upload can report to it.
        this.transferCallback = new UploadQueue$TransferCallback(this, log);
    }

    /** Told when an uploaded (or already stored) item is recorded as stored in the account. */
    public interface OnMediaUploadListener {
        void onItemStored(DescriptionItem item, boolean newPath);
    }

    /** The key of an item in the result codes: its local path. */
    public static String getItemKey(DescriptionItem item) {
        // Two items with the same local path share one key, so a later result code for that path
        // replaces the earlier one.
        return item == null ? null : item.getLocalFilePath();
    }

    // ---- setting up a batch ----

    public final void setCallbacks(AbstractUploadCallback uploadCallback, PauseableTransport.Callback listener,
            GuiCallback<Boolean> guiCallback) {
        // One upload callback serves as both the completion and error callback, and one GUI
        // callback as both the queue and permission callback.
        this.uploadCallback = uploadCallback;
        this.errorCallback = uploadCallback;
        this.listener = listener;
        this.queueCallback = guiCallback;
        this.permissionCallback = guiCallback;
    }

    public final synchronized void addItem(DescriptionItem item) {
        // Duplicates are rejected through contains, which relies on DescriptionItem equality; a
        // null item is ignored without changing any counter.
        if (item == null || itemQueue.contains(item)) {
            return;
        }
        // A batch counts as new only when nothing is queued and no upload runs; adding to a
        // running batch keeps its counters, so totalBytes and queueSize grow, e.g. two 5 MB items
        // queued mid-batch add 10 MB and 2.
        if (itemQueue.isEmpty() && !isUploading()) {
            // A new batch starts: the counters of the last one are dropped.
            processedItems.clear();
            itemIndex = 0;
            queueSize = 0;
            doneBytes = 0L;
            totalBytes = 0L;
            errorFlags = 0;
            finished = false;
        }
        itemQueue.add(item);
        item.setState(DescriptionItem.DescriptionItemState.PENDING);
        queueSize++;
        totalBytes += item.getFileSize();
        updateItemCount(itemQueue.size());
    }

    /** The item restored from the progress storage goes first, with its saved upload status. */
    public final synchronized void addRestoredItem(DescriptionItem item) {
        // The status is read before the item is queued so startUpload finds it; the reader yields
        // null unless header, status and at least one chunk row exist, and then a fresh status is
        // built instead.
        uploadStatus = readProgress(new UploadQueue$UploadStatusReader(this));
        addItem(item);
    }

    /** The item whose upload was under way when the app stopped, or null. */
    public final DescriptionItem getLastItem() {
        return (DescriptionItem) readProgress(new UploadQueue$QueuedItemReader(this));
    }

    private Object readProgress(com.minonia.android.transport.queueprogress.QueueProgressStorage$DataProcessor<?> processor) {
        // The storage calls finish once the rows are read.
        progressStorage.readProgress(QUEUE_ID, -1, processor);
        return processor.getResult();
    }

    /**
     * Resets the per-run stop, retry and cancel state and withdraws the upload permit, so
     * processNextItem does nothing until startQueue or retry grants it again.
     */
    public final void prepare() {
        stopReason = 0;
        retryCount = 0;
        cancelAllRequested = false;
        cancelledByUser = false;
        permissionGranted.set(false);
    }

    /** Starts the batch once the permission to upload is granted (UploadQueue$PermissionCallback). */
    public final void start(String owner, boolean showNotifications) {
        // The owner is registered before the running check, so a caller joining an already running
        // batch still updates visibleToUser.
        register(owner, showNotifications);
        if (isUploading()) {
            return;
        }
        startListening();
        new UploadQueue$PermissionCallback(this, (byte) 0).onSuccess(Boolean.valueOf(permitted()));
    }

    /** Uploads are permitted on an allowed network, outside a logout. */
    private boolean permitted() {
        // Any pause bit set in PauseableTransport, or a logout in progress, withholds permission.
        return !logOutInProgress && getPauseFlags() == 0;
    }

    public final void startQueue(int flags) {
        // The given flags and the service-unavailable bit 1024 are cleared on every call;
        // resumeQueue passes 0, so it clears only 1024.
        statusFlags &= ~flags;
        statusFlags &= ~1024;
        // Only an idle queue with items is started; a running batch is left alone apart from the
        // flag changes.
        if (!itemQueue.isEmpty() && !isUploading()) {
            permissionGranted.set(true);
            processNextItem();
        }
    }

    public final void resumeQueue() {
        startQueue(0);
    }

    // ---- the work on the head item ----

    /** Checks the head item's content with the content service, then uploads it. */
    final void processNextItem() {
        DescriptionItem item = itemQueue.peek();
        if (item == null) {
            finishQueue(true);
            return;
        }
        // Returns without starting anything while stopped, paused or not yet permitted; resume
        // calls processNextItem again once a pause clears and no task is active.
        if (stopReason != 0 || getPauseFlags() != 0 || !permissionGranted.get()) {
            return;
        }
        // Marked as uploading before any check starts, so items added meanwhile join this batch
        // instead of resetting its counters.
        uploading.set(true);
        lastBytesTransferred = 0L;
        // Without a checksum the content service cannot be asked, so the item goes straight to
        // upload, as it does when forceUpload is set.
        if (forceUpload || item.getChecksum() == null) {
            startUpload(item.getFileSize());
            return;
        }
        ContentRequest request = new ContentRequest();
        request.setChecksum(item.getChecksum());
        request.setFilePath(item.getLocalFilePath());
        existenceTask = new ExistenceTask(log, contentManagerFactory.create(null), request,
                new UploadQueue$ExistenceCallback(this, item));
        taskRegistry.put(existenceTask.getId(), existenceTask);
        existenceTask.execute();
    }

    /** Sends the head item with a new UploadFileTask. */
    final void startUpload(long fileSize) {
        // The head is read again because it may have been removed while the existence check ran;
        // with an empty queue the batch ends as a success.
        DescriptionItem item = itemQueue.peek();
        if (item == null) {
            finishQueue(true);
            return;
        }
        // Resetting currentBytes keeps the previous item's partial bytes out of
        // getTransferredBytes, since doneBytes already holds that item's full size.
        currentBytes = 0L;
        uploadTask = new UploadFileTask(remoteFileManagerFactory, log, apiConfigManager, this, syncState, false, false);
        // The long maximum chunk size is narrowed to int when the status is built.
        if (uploadStatus == null) {
            // a new upload: its chunks are counted from none sent
            uploadStatus = new RemoteFileManagerImpl$UploadStatus(0, (int) apiConfigManager.getMaxChunkSizeLong(), 1);
        }
        uploadTask.start(item.getLocalFilePath(), item, transferCallback, (Status) uploadStatus, null, null);
        // Saved right after the task starts, so the header and status rows describe the item now
        // being sent.
        saveProgress();
    }

    /** The head item is done: it leaves the queue, and in a running batch the next item starts or the batch ends. */
    final synchronized void moveToNextItem() {
        // The item always leaves the queue; the next one starts only if the batch is still marked
        // as uploading, so after finishQueue or a cancel nothing new begins.
        dropHeadItem();
        if (isUploading()) {
            if (itemQueue.isEmpty()) {
                finishQueue(true);
            } else {
                processNextItem();
            }
        }
    }

    /** The head item is done (uploaded or failed): it leaves the queue. */
    private void dropHeadItem() {
        // doneBytes grows by the full file size however many bytes were actually sent, so a failed
        // 8 MB item still counts as 8 MB done.
        DescriptionItem item = itemQueue.poll();
        if (item != null) {
            processedItems.add(item);
            doneBytes += item.getFileSize();
            itemIndex++;
        }
        // Clearing the status and the stored rows makes the next head item start a fresh upload,
        // and keeps a restart from resuming the item just dropped.
        uploadStatus = null;
        currentBytes = 0L;
        progressStorage.deleteProgress(QUEUE_ID, -1, -1);
        updateItemCount(itemQueue.size());
    }

    /** An item finished without an upload (skipped or failed): the queue goes on with the next. */
    final void finishItem(DescriptionItem item) {
        // Compares by identity, so only the exact head object counts as the current item.
        if (item == itemQueue.peek()) {
            dropHeadItem();
        } else if (itemQueue.remove(item)) {
            processedItems.add(item);
            updateItemCount(itemQueue.size());
            if (isUploading()) {
                // the head item is still being checked or sent
                return;
            }
        }
        // Also reached for an item not in the queue at all: with items left the head is processed,
        // e.g. skipping the last of three queued items leaves two and continues.
        if (itemQueue.isEmpty()) {
            finishQueue(true);
        } else {
            processNextItem();
        }
    }

    public final void skipItem(DescriptionItem item) {
        // Clears the waiting bit 8 so the queue no longer reports that it waits for the user.
        statusFlags &= ~STATUS_WAITING;
        item.setState(DescriptionItem.DescriptionItemState.SKIPPED);
        finishItem(item);
    }

    final void finishQueue(boolean success) {
        // Marks the batch done and drops both task references; a failure sets error bit 1, which
        // hasErrors then reports.
        uploading.set(false);
        existenceTask = null;
        uploadTask = null;
        finished = true;
        if (!success) {
            errorFlags |= 1;
        }
        stopListening();
        queueNotifier.onFinished();
        if (uploadCallback != null) {
            uploadCallback.onComplete();
        }
    }

    /** Drops every queued item; the callbacks hear of it through cancel. */
    final void clearQueue(boolean success) {
        // Items dropped here are not added to processedItems, so hasSkippedItems and
        // hasFailedItems do not see them.
        itemQueue.clear();
        uploadStatus = null;
        updateItemCount(0);
        progressStorage.deleteProgress(QUEUE_ID, -1, -1);
        finishQueue(success);
    }

    final void updateItemCount(int count) {
        itemCount = count;
    }

    // ---- progress storage ----

    /** Keeps the head item and the upload status, so a restart can resume the upload. */
    final void saveProgress() {
        // An IOException is only logged, so the upload goes on without a saved resume point.
        DescriptionItem item = itemQueue.peek();
        try {
            if (item != null) {
                progressStorage.saveProgress(QUEUE_ID, ROW_HEADER, 0, serialize(item));
            }
            if (uploadStatus != null) {
                progressStorage.saveProgress(QUEUE_ID, ROW_STATUS, 0, serialize(uploadStatus));
            }
        } catch (IOException e) {
            log.e("UploadQueue", "progress not saved", e);
        }
    }

    /**
     * Uses standard Java serialization; an object that is not Serializable raises
     * NotSerializableException, an IOException.
     */
    static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return bytes.toByteArray();
    }

    /**
     * ClassNotFoundException is wrapped so callers handle a single IOException type;
     * UploadQueue$UploadStatusReader catches it and leaves its result null. The stream is closed
     * in finally on both paths.
     */
    static Object deserialize(byte[] data) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    // Accessors the anonymous and inner pieces of this class call.
    static void setRetryCount(UploadQueue q, int retries) { q.retryCount = retries; }
    static void setExistenceTask(UploadQueue q, ExistenceTask task) { q.existenceTask = task; }
    static void setUploadTask(UploadQueue q, UploadFileTask task) { q.uploadTask = task; }
    static void insertIntoHashtable(UploadQueue q, DescriptionItem item) { q.hashtableWrapperProvider.get().insertItem(item); }
    /**
     * Each chunk row is keyed by its index; UploadQueue$UploadStatusReader later reads that index
     * back from the serialized chunk to restore its token.
     */
    static void saveChunkProgress(UploadQueue q, Object status, TransportCallback.ChunkRef chunk) throws IOException {
        q.progressStorage.saveProgress(QUEUE_ID, ROW_CHUNK, chunk.getIndex(), serialize(chunk));
    }
    /**
     * Sets the item to 100 percent whatever node is passed.
     */
    static void setFullProgress(UploadQueue q, Object node, DescriptionItem item) { item.setProgress(100); }
    static void setContentToken(UploadQueue q, DescriptionItem item, String token) { item.setContentToken(token); }
    static void setCurrentBytes(UploadQueue q, long bytes) { q.currentBytes = bytes; }

    // ---- state the pieces read ----

    final int getConnectionType() {
        return getNetworkType();
    }

    final boolean isAutoUpload() {
        return operation == 2;
    }

    final boolean isSyncEnabled() {
        return syncState.isActive();
    }

    /**
     * Counts as an SD card upload only when the head item's path lies outside both the app data
     * parent directory and the external storage directory; an empty queue or null path gives
     * false.
     */
    final boolean isSdCardUpload() {
        DescriptionItem item = itemQueue.peek();
        String path = item == null ? null : item.getLocalFilePath();
        return path != null && !path.startsWith(context.getFilesDir().getParent())
                && !path.startsWith(android.os.Environment.getExternalStorageDirectory().getPath());
    }

    /** Whole percent of the batch's bytes sent so far. */
    final long getQueueProgress() {
        // Whole percent with integer division: 60 of 200 bytes gives 30, and 199 of 200 gives 99;
        // a total of zero or less returns 0 instead of dividing by zero.
        return totalBytes <= 0 ? 0 : 100L * getTransferredBytes() / totalBytes;
    }

    final int getQueueState() {
        return statusFlags;
    }

    // ---- what the rest of the app asks ----

    public final boolean isUploading() { return uploading.get(); }
    public final boolean isRunning() { return isUploading() && getPauseFlags() == 0; }
    public final boolean isActive() { return isUploading() || !itemQueue.isEmpty(); }
    /**
     * True after a cancel even with items left, and also when the batch simply has nothing queued
     * and nothing running.
     */
    public final boolean isStopped() { return stopReason != 0 || (itemQueue.isEmpty() && !isUploading()); }
    public final boolean isPaused() { return getPauseFlags() != 0; }
    public final boolean isFinished() { return finished; }
    /**
     * A cancelled queue is not resumable even if items remain, until retry or prepare resets
     * stopReason.
     */
    public final boolean isResumable() { return stopReason == 0 && !itemQueue.isEmpty(); }
    public final boolean isBackup() { return operation == 2; }
    public final boolean isUserUpload() { return operation != 2; }
    public final boolean isTranscoding() { return (statusFlags & 16) != 0; }
    public final boolean isCancelledByUser() { return cancelledByUser; }
    /**
     * Both the global switch and at least one registered owner wanting notifications are required.
     */
    public final boolean isShowingNotifications() { return notificationsEnabled && visibleToUser; }
    public final boolean hasQueuedItems() { return !itemQueue.isEmpty(); }
    public final boolean hasPendingItems() { return !itemQueue.isEmpty(); }
    public final boolean hasActiveUploads() { return isUploading(); }
    public final boolean hasErrors() { return errorFlags != 0; }

    /** Whether the user skipped an item of this run. */
    public final synchronized boolean hasSkippedItems() {
        // Synchronized so the scan does not run while addItem clears or dropHeadItem extends the
        // list.
        for (DescriptionItem item : processedItems) {
            if (item.getState() == DescriptionItem.DescriptionItemState.SKIPPED) {
                return true;
            }
        }
        return false;
    }

    public final synchronized boolean hasFailedItems() {
        for (DescriptionItem item : processedItems) {
            if (item.getState() == DescriptionItem.DescriptionItemState.FAILED) {
                return true;
            }
        }
        return false;
    }

    public final List<DescriptionItem> getQueuedItems() { return new ArrayList<DescriptionItem>(itemQueue); }
    public final List<DescriptionItem> getQueueItems() { return getQueuedItems(); }
    public final DescriptionItem getCurrentItem() { return itemQueue.peek(); }
    public final int getCurrentIndex() { return itemIndex; }
    public final int getQueueSize() { return queueSize; }
    public final int getItemCount() { return itemCount; }
    public final int getQueuedCount() { return itemQueue.size(); }
    public final int getTotalCount() { return queueSize; }
    public final synchronized int getProcessedCount() { return processedItems.size(); }
    public final long getTotalBytes() { return totalBytes; }
    public final long getTotalSize() { return totalBytes; }
    public final int getRemainingCount() { return itemQueue.size(); }
    /**
     * Sum of finished items' full sizes and the head item's progress; getQueueProgress divides it
     * by totalBytes.
     */
    public final long getTransferredBytes() { return doneBytes + currentBytes + lastBytesTransferred; }
    public final int getStatusFlags() { return statusFlags; }
    public final int getErrorFlags() { return errorFlags; }
    public final int getSuspendedFlags() { return suspendedFlags; }
    public final int getTransferState() { return itemQueue.size(); }
    public final SessionTransferData getSessionTransferData() { return sessionTransferData; }

    public final void addStatusFlags(int flags) { statusFlags |= flags; }
    /**
     * Flags are ORed in, so earlier status bits stay set; the same holds for setTransportMode.
     */
    public final void setOperation(int operation, int flags) { this.operation = operation; statusFlags |= flags; }
    public final void setTransportMode(int mode, int flags) { this.transportMode = mode; statusFlags |= flags; }
    public final void setNotificationsEnabled(boolean enabled) { this.notificationsEnabled = enabled; }
    public final void setVisibleToUser(boolean visible) { this.visibleToUser = visible; }
    public final void setRestoreLastFp(boolean restoreLastFp) { this.restoreLastFp = restoreLastFp; }
    public final void setLogOutInProgress(boolean inProgress) { this.logOutInProgress = inProgress; }
    public final void setCancelPending(boolean pending) { this.cancelPending = pending; }
    /**
     * A null key is ignored; a null code would make ConcurrentHashMap.put throw
     * NullPointerException, so code must not be null.
     */
    public final void setResultCode(String key, String code) { if (key != null) resultCodes.put(key, code); }

    public final void reportUploadFailure(String key, String code) {
        setResultCode(key, code);
        // Error bit 2 marks a failed upload; bit 1 is set by finishQueue on failure, and retry
        // clears the bits it is given.
        errorFlags |= 2;
    }

    public final void setItemsState(int state) {
        // Only state 4 has an effect: every item still queued is marked FAILED, and any other
        // value changes nothing.
        if (state == 4) {
            for (DescriptionItem item : itemQueue) {
                item.setState(DescriptionItem.DescriptionItemState.FAILED);
            }
        }
    }

    public final void register(String owner, boolean hasListener) {
        // visibleToUser is recomputed from all owners, e.g. owners A=false and B=true give true,
        // and unregistering B makes it false.
        if (owner != null) listeners.put(owner, Boolean.valueOf(hasListener));
        visibleToUser = listeners.containsValue(Boolean.TRUE);
    }

    public final void unregister(String owner) {
        if (owner != null) listeners.remove(owner);
        visibleToUser = listeners.containsValue(Boolean.TRUE);
    }

    // ---- pausing, resuming and cancelling ----

    public final void setPaused(boolean paused) {
        // Bit 4 is the user's own pause, kept apart from the roaming (128) and battery (256) bits
        // so each cause is cleared separately.
        if (paused) pause(4); else resume(4);
    }

    @Override
    public final boolean pause(int flag) {
        // The running upload task is paused only when the base class reports that the pause took
        // effect.
        boolean paused = super.pause(flag);
        if (paused && uploadTask != null) {
            uploadTask.pauseUpload();
        }
        return paused;
    }

    @Override
    public final boolean resume(int flag) {
        boolean resumed = super.resume(flag);
        if (resumed) {
            // A running upload resumes in place; if the batch runs but no task exists, the head
            // item is processed again; during an existence check its callback carries the work on.
            if (uploadTask != null) {
                uploadTask.resumeUpload();
            } else if (isUploading() && existenceTask == null) {
                processNextItem();
            }
        }
        return resumed;
    }

    public final void resumeSuspended(int flags) {
        // Suspended bits are cleared before resuming so the two flag sets stay in step.
        suspendedFlags &= ~flags;
        resume(flags);
    }

    public final void retry(int errors) {
        // Clears only the given error bits, then re-grants the permit and restarts the head item
        // if any remain.
        errorFlags &= ~errors;
        retryCount = 0;
        stopReason = 0;
        if (!itemQueue.isEmpty()) {
            permissionGranted.set(true);
            processNextItem();
        }
    }

    public final void setCancelled(boolean cancelled) {
        cancelledByUser = cancelled;
        if (cancelled) cancelAll();
    }

    /**
     * Stop flags are set before the tasks are cancelled, so any processNextItem call from a
     * finishing callback returns early; clearQueue(false) then empties the queue and sets error
     * bit 1.
     */
    public final void cancelAll() {
        cancelAllRequested = true;
        stopReason = 1;
        if (existenceTask != null) {
            existenceTask.cancel(true);
            existenceTask = null;
        }
        if (uploadTask != null) {
            uploadTask.cancelUpload();
        }
        transferCallback.cancel();
        clearQueue(false);
    }

    /** Cancels the uploads of the given messages' items, or all uploads when none are given. */
    public final void cancelUploads(Object messages) {
        cancelAll();
    }

    public final void onQueueCancelled() {
        // Only stops further processing and the service; the queued items stay, so isResumable is
        // false but hasQueuedItems may still be true.
        stopReason = 1;
        queueNotifier.onCancelled(getQueueState());
    }

    public final void onUploadCompleted() {
        // Dropping the reference lets resume restart the head item through processNextItem instead
        // of resuming a finished task.
        uploadTask = null;
    }

    @Override
    public final boolean isTransferActive() {
        return isUploading();
    }

    /**
     * Roaming pauses uploads (128) unless an override allows roaming, Wi-Fi is up, or the setting
     * to pause upon roaming is off.
     */
    @Override
    public final synchronized void onRoamingStarted() {
        // Network type 1 counts as the Wi-Fi case; when roaming is allowed, resume(128) lifts any
        // earlier roaming pause.
        boolean allowed = (this.stateFlags & 128) != 0 || getNetworkType() == 1;
        if (!allowed && preferences.getBoolean2("settings_pause_sync_backup_upon_roaming")) {
            pause(128);
        } else {
            resume(128);
        }
    }

    @Override
    public final synchronized void onRoamingStopped() {
        // The roaming override bit is cleared when roaming ends, so the next roaming period is
        // judged afresh.
        this.stateFlags &= ~128;
        resume(128);
    }

    /** A low battery pauses uploads (256) unless an override allows them. */
    @Override
    public synchronized void onBatteryLow() {
        // Bit 256 in stateFlags is the override; without it a low battery pauses under the same
        // bit, and onBatteryOk clears both.
        if ((this.stateFlags & 256) == 0) {
            pause(256);
        }
    }

    @Override
    public synchronized void onBatteryOk() {
        this.stateFlags &= ~256;
        resume(256);
    }

    public final void onCancelRequested() {
        cancelAll();
    }

    /** Keeps the upload service running (in the foreground while notifications show) during a batch. */
    final class Notifier {
        /**
         * The foreground extra is fixed when the service starts, from whether notifications are
         * showing at that moment.
         */
        void onStarted() {
            finished = false;
            context.startService(new Intent(context, UploadQueueService.class)
                    .putExtra("foreground_required", isShowingNotifications()));
        }

        /**
         * The state value is not used; a cancel stops the service just as a finish does.
         */
        void onCancelled(int state) {
            onFinished();
        }

        void onFinished() {
            context.stopService(new Intent(context, UploadQueueService.class));
        }
    }

    /** Asks the content service whether the account already holds an item's content. */
    static final class ExistenceTask extends AsyncTask<Void, Void, ContentQueryResponse> {
        /**
         * Taken when the task is built, so each task keeps a distinct id even if built on
         * different threads.
         */
        private final long id = TASK_IDS.incrementAndGet();
        private final ContentManager contentManager;
        private final ContentRequest request;
        private final GuiCallback<ContentQueryResponse> callback;
        private Exception error;

        ExistenceTask(Log log, ContentManager contentManager, ContentRequest request, GuiCallback callback) {
            super(log);
            this.contentManager = contentManager;
            this.request = request;
            this.callback = callback;
        }

        long getId() {
            return id;
        }

        @Override
        protected ContentQueryResponse doInBackground(Void... params) {
            // A ModelException is kept in error and the result is null; onPostExecute then reports
            // it on the callback thread.
            try {
                return contentManager.queryContent(request);
            } catch (ModelException e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ContentQueryResponse response) {
            // The error is checked first, so a failure always reaches onError; a null response
            // without an error still goes to onSuccess.
            if (error != null) {
                callback.onError(error);
            } else {
                callback.onSuccess(response);
            }
        }
    }

    /**
     * Service that stays alive while the queue runs. The running and foreground flags are written
     * under stateLock.
     */
    public static class UploadQueueService
      extends InjectedService
    {
      @Inject
      ApiConfigManager mApiConfigManager;
      @Inject
      Log mLog;
      @Inject
      NotificationCreator mNotificationCreator;
      @Inject
      SyncUtils mSyncUtils;
      @Inject
      UploadQueue mUploadQueue;
      @Inject
      UploadQueueState mUploadQueueState;

      @Override
      public IBinder onBind(Intent paramIntent)
      {
        // Returns null, so the service can only be started, not bound.
        return null;
      }

      @Override
      public void onDestroy()
      {
        stopForeground(true);
        // Both flags drop together under stateLock, so readers never see only one of them changed.
        synchronized (this.mUploadQueueState.stateLock)
        {
          this.mUploadQueueState.setRunning(false);
          this.mUploadQueueState.setForeground(false);
        }
        super.onDestroy();
      }

      @Override
      public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
      {
        // 1 when the queue was not stopped at start time; it decides both the restart backup and
        // the sticky mode returned.
        int queueActive = 0;
        // A null intent means the system restarted the service.
        boolean foregroundRequired = (paramIntent != null) && (paramIntent.getBooleanExtra("foreground_required", false));
        Object[] arrayOfObject = { Boolean.valueOf(paramIntent == null), Boolean.valueOf(foregroundRequired), Boolean.valueOf(this.mUploadQueueState.isForeground()) };
        if (!this.mUploadQueue.isStopped()) {
          queueActive = 1;
        }
        synchronized (this.mUploadQueueState.stateLock)
        {
          this.mUploadQueueState.setRunning(true);
          // Foreground starts only once; a repeat request while already in foreground does nothing.
          if ((foregroundRequired) && (!this.mUploadQueueState.isForeground()))
          {
            Object[] arrayOfObject1 = { Boolean.valueOf(foregroundRequired), Boolean.valueOf(this.mUploadQueueState.isForeground()) };
            // Foreground runs with notification id 3, built by the notification creator for type
            // 3.
            startForeground(3, this.mNotificationCreator.createNotification(3));
            this.mUploadQueueState.setForeground(true);
          }
          else if (paramIntent == null)
          {
            // On a restart without a foreground request the service leaves the foreground and
            // clears the upload-only sync flag.
            stopForeground(true);
            this.mSyncUtils.clearOnlyUploadFlag();
          }
          // After a restart, if the queue is not stopped and not uploading, a backup is started with
          // flag 16.
          if ((queueActive != 0) && (paramIntent == null) && (!this.mUploadQueue.isUploading()))
          {
            boolean configReady = this.mApiConfigManager.isClientConfigReady();
            (new Object[1])[0] = Boolean.valueOf(configReady);
            // Started with the service state lock held, after the running flag was set.
            this.mSyncUtils.startBackupWithFlags(getApplicationContext(), 16);
          }
        }
        // START_STICKY when the queue is not stopped, and START_NOT_STICKY otherwise.
        return queueActive == 0 ? START_NOT_STICKY : START_STICKY;
      }
    }
}

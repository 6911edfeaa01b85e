/*
 * Downloads one cloud item per execute call through a shared download queue, then reports the
 * outcome through listeners, progress notifications, toasts and the thumbnail cache. execute reads
 * the argument bundle, picks a progress handler and builds an ItemQueryDto. It registers the
 * caller's listener under the item's path in the static listeners list. It then either resolves an
 * existing local file (MODE 2) or checks storage and space and enqueues a DownloadQueuedTask
 * carrying the anonymous downloadCallback. The queue drives that callback: progress reports update
 * the item, the transfer status screen and the progress handler, while the success, error, message
 * and cancel paths mark the item and call notifyResult or notifyFailed, which deliver to and
 * unregister listeners for the same path. Callbacks read arguments, uiHandler and progressHandler,
 * so execute must run before the queue calls back.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.appfeedback.AppFeedback;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractDownloadCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.EmptyAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.handlers.NoHandler;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.handlers.ProgressHandler;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.PauseableTransport;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.TypeRecognizationUtils;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.NotificationHandlerFactory;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.storage.DataStorage;
import com.minonia.storage.file.Status;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves both as the FileAction that callers run through execute and as the queue's
 * PauseableTransport.Callback. downloadQueue.setCallback in execute installs it, so the queue
 * routes pause-state changes to onStateChanged and mobile-network questions to
 * isPolicyNetworkAllowed.
 */
public class DownloadFileAction implements Constants, FileAction, PauseableTransport.Callback {

    /**
     * Shared by every instance. Each entry pairs a listener with the path it waits for, and
     * notifyResult and notifyFailed deliver to, then remove, every entry whose path equals the
     * calling action's path. Additions and removals lock on the list itself.
     */
    static ArrayList<Listener> listeners = new ArrayList<Listener>();
    /**
     * Holds actions from execute until an outcome. notifyResult removes only the calling action,
     * while notifyFailed empties the whole list.
     */
    static ArrayList<DownloadFileAction> activeActions = new ArrayList<DownloadFileAction>();

    final Log log;
    /**
     * Main-thread handler created in execute; toasts, error display and several listener
     * notifications are posted through it so they run on the UI thread.
     */
    Handler uiHandler;
    /**
     * Set in execute; the callbacks dereference it without a null check, so it must exist before
     * the queue reports anything.
     */
    ProgressHandler progressHandler = null;
    protected Bundle arguments;

    /**
     * Read only through the synchronized nextId, so instance ids start at 1 and rise by one per
     * constructed action.
     */
    private static int idCounter = 1;
    private final int actionId;

    private ItemQueryDto queryDto;
    private FileDetailQueryParameters queryParameters;
    DescriptionItem descriptionItem;
    /**
     * When true, execute flags the queued task as a retry and does not add the item to the holder
     * a second time.
     */
    private boolean retryFile = false;

    /**
     * Holds the item title with its extension appended in execute; it also serves as the progress
     * text for single-chunk downloads.
     */
    String title = null;
    String progressText = null;
    /**
     * Match key for the listeners list, taken from the query path in execute; notifyProgress,
     * notifyResult and notifyFailed compare registered paths against it.
     */
    String path = null;

    /**
     * Static, so only the first execute in the process copies "size" into the "orginal_size"
     * argument; later actions skip that step.
     */
    private static boolean originalSizeSaved = false;

    /**
     * Set to 4 when the silent_download resource is true, otherwise 1. execute maps 1 to a
     * notification handler and 4 to NoHandler, and throws for any other value.
     */
    private final int progressMode;
    final boolean silentMode;

    final Converter converter;
    final TypeRecognizationUtils typeRecognizer;
    final DownloadDescriptionItemHolder itemHolder;
    private final NetworkSwitchingDialogs networkDialogs;
    final FileDownloadController downloadController;
    private final NotificationHandlerFactory notificationHandlerFactory;
    /**
     * Assigned null in the constructor even when a dialog is passed in.
     */
    private final Dialog dialog;
    final ApiConfigManager apiConfigManager;
    final ToastFactory toastFactory;
    protected final ThumbnailCacheManagerProvider thumbnailProvider;
    final DataStorage dataStorage;
    final TransferStatusActivityUtils transferStatusUtils;
    final Context context;
    final AppFeedback appFeedback;
    final InstrumentationManager instrumentation;
    final PermissionManager permissionManager;

    private final LocalDescriptionHelper localDescriptionHelper;
    private final long taskId;
    final DownloadQueue downloadQueue;
    /**
     * Created in the constructor and handed to every queued task. It holds the throttling state
     * and the follow-up for each transfer event.
     */
    final AbstractDownloadCallback<Path> downloadCallback;

    /**
     * Passed with each thumbnail SAVE request; its callbacks take no action, and processDrawable
     * returns the drawable unchanged.
     */
    final ThumbnailCacheManager.OnLoadResponseListener thumbnailListener =
            new ThumbnailCacheManager.OnLoadResponseListener() {

                @Override
                public final void onValueLoaded(ThumbnailCacheManager.LoadRequest request, String path) {
                    Object[] objArr = {request.getKey(), path};
                }

                @Override
                public final void onLoadFailed(ThumbnailCacheManager.LoadRequest request, Throwable error) {
                    Object[] objArr = {request.getKey(), request};
                }

                @Override
                public final void onDrawableLoaded(ThumbnailCacheManager.LoadRequest request, Drawable drawable) {
                }

                @Override
                public final Drawable processDrawable(Drawable drawable, ThumbnailCacheManager.LoadRequest request) {
                    return drawable;
                }
            };

    /** A listener registered for the download of one path. */
    static class Listener {
        final String path;
        final FileActionListener fileActionListener;

        Listener(String path, FileActionListener fileActionListener) {
            this.path = path;
            this.fileActionListener = fileActionListener;
        }
    }

    @SuppressLint("StringFormatMatches")
    public DownloadFileAction(Log log, Converter converter2, TypeRecognizationUtils typeRecognizer2, DownloadDescriptionItemHolder itemHolder2,
				                     ApiConfigManager configurationManager,
				                     DownloadQueue downloadQueue2,
				                     DataStorage dataStorage,
				                     FileDownloadController downloadController2,
				                     ThumbnailCacheManagerProvider thumbnailProvider,
                                     LocalDescriptionHelper localDescriptionHelper, NetworkSwitchingDialogs networkDialogs,
				                     ToastFactory toastFactory, NotificationHandlerFactory notificationHandlerFactory,
                                     TransferStatusActivityUtils transferStatusUtils, Context context,
                                     long taskId, InstrumentationManager instrumentation,
                                     PermissionManager permissionManager, AppFeedback appFeedback) {
        // Delegates with a null dialog; the private constructor stores null for the dialog in any
        // case.
        this(log, converter2, typeRecognizer2,
                itemHolder2,
                configurationManager,
                downloadQueue2,
                dataStorage,
                downloadController2,
                thumbnailProvider,
                localDescriptionHelper, networkDialogs,
                toastFactory, notificationHandlerFactory,
                transferStatusUtils, context,
                null,
                taskId, instrumentation, permissionManager, appFeedback);
    }

    private DownloadFileAction(Log log, Converter converter2, TypeRecognizationUtils typeRecognizer2, DownloadDescriptionItemHolder itemHolder2,
            ApiConfigManager configurationManager,
            DownloadQueue downloadQueue2,
            DataStorage dataStorage,
            FileDownloadController downloadController2,
            ThumbnailCacheManagerProvider thumbnailProvider,
            LocalDescriptionHelper localDescriptionHelper, NetworkSwitchingDialogs networkDialogs,
            ToastFactory toastFactory, NotificationHandlerFactory notificationHandlerFactory,
            TransferStatusActivityUtils transferStatusUtils, Context context, Dialog dialog,
            long taskId, InstrumentationManager instrumentation, PermissionManager permissionManager, AppFeedback appFeedback) {
        this.log = log;
        Object[] objArr = {this};
        // Read once from resources. Silent mode suppresses toasts and error display, and it also
        // sends byte-level progress to listeners through notifyProgress.
        this.silentMode = context.getResources().getBoolean(R.bool.silent_download);
        this.progressMode = silentMode ? 4 : 1;
        this.converter = converter2;
        this.typeRecognizer = typeRecognizer2;
        this.itemHolder = itemHolder2;
        this.apiConfigManager = configurationManager;
        this.downloadQueue = downloadQueue2;
        this.dataStorage = dataStorage;
        this.downloadController = downloadController2;
        this.thumbnailProvider = thumbnailProvider;
        this.localDescriptionHelper = localDescriptionHelper;
        this.networkDialogs = networkDialogs;
        this.toastFactory = toastFactory;
        this.notificationHandlerFactory = notificationHandlerFactory;
        this.transferStatusUtils = transferStatusUtils;
        this.context = context;
        this.downloadCallback = new AbstractDownloadCallback<Path>(this.log) {
            // Upper bound for the percentages that onStatus pushes, so that path never shows 100;
            // the full 100 comes from completeProgress in onStatusChanged.
            private final int maxProgress = 99;
            // Starting at -1 means the first computed percentage, 0 or more, always counts as a
            // change.
            private int lastProgress = -1;
            // Starting at 0 means the first shouldUpdate call also passes the one-second time
            // test.
            private long lastUpdateTime = 0L;

            @Override
            public final void onSuccess(Path downloadPath) {
                // The path is stored under "localPath" before listeners are called, so a listener
                // reading getArguments already sees it.
                String temporaryPath = downloadPath.getPath();
                DownloadFileAction.this.arguments.putString("localPath", temporaryPath);
                DownloadFileAction.this.notifyResult(temporaryPath);
                // markDownloaded does nothing when no description item was supplied.
                DownloadFileAction.this.markDownloaded(DownloadFileAction.this.descriptionItem);
                // Enqueues the downloaded file into the thumbnail cache under the item's content
                // token.
                saveThumbnail(temporaryPath);
                releaseStorage();
            }

            @Override
            public final boolean onError(Exception e) {
                boolean handled = false;
                Object[] objArr = {e};
                // A pause arriving as err_paused is treated as handled only when pause/resume is
                // enabled. It then marks nothing and notifies nobody, and it is the only case in
                // which onError returns true.
                if (DownloadFileAction.this.apiConfigManager.isPauseResumeEnabled() && e instanceof ModelException
                        && ((ModelException) e).getCode().equals("err_paused")) {
                    handled = true;
                } else {
                    // Sends an instrumentation action chosen by the item's media type.
                    DownloadFileAction.this.reportDownloadFailed(DownloadFileAction.this.descriptionItem);
                    boolean noSpace = e instanceof ModelException
                            && "err_no_space_on_device".equals(((ModelException) e).getCode());
                    // Both a hard download failure and a full device cancel the task.
                    // super.cancel() invokes the base class cancel rather than the cancel override
                    // defined below.
                    boolean deleteTasks = (e instanceof ModelException
                            && "err_file_could_not_be_downloaded".equals(((ModelException) e).getCode())) || noSpace;
                    if (deleteTasks) {
                        super.cancel();
                    }
                    if (DownloadFileAction.this.descriptionItem != null) {
                        // For these cancelling errors the holder records a settings change and the
                        // failure; every other error only flags the item itself as failed.
                        if (deleteTasks) {
                            DownloadFileAction.this.itemHolder.setSettingsChanged(true);
                            DownloadFileAction.this.itemHolder.markItemFailed(DownloadFileAction.this.descriptionItem);
                        } else {
                            DownloadFileAction.this.descriptionItem.setFailed();
                        }
                    }
                    // A virus-flagged file is marked SKIPPED and listeners are told it failed.
                    // Unlike the other branch, this one neither resets the mount check nor sets
                    // restore completion.
                    if (e instanceof ModelException && "err_permissions_virus".equals(((ModelException) e).getCode())) {
                        if (!DownloadFileAction.this.silentMode) {
                            DownloadFileAction.this.showDownloadError(e);
                        }
                        DownloadFileAction.this.descriptionItem.setState(DescriptionItem.DescriptionItemState.SKIPPED);
                        DownloadFileAction.this.notifyFailed();
                    } else {
                        // The error is shown only when the holder contains exactly one item, so a
                        // multi-item download fails without a message for each file.
                        if (DownloadFileAction.this.itemHolder.getDescriptionItems().size() == 1
                                && !DownloadFileAction.this.silentMode) {
                            DownloadFileAction.this.showDownloadError(e);
                        }
                        DownloadFileAction.this.notifyFailed();
                        releaseStorage();
                        // onStatusChanged reads this flag: with it set, a one-item completion
                        // marks the item failed instead of reporting a partial finish.
                        DownloadFileAction.this.itemHolder.setRestoreCompleted(true);
                    }
                }
                return handled;
            }

            @Override
            public final void onMessage(String message) {
                // A message is ignored when there is no item; otherwise the item becomes SKIPPED.
                // In the visible mode the queue is paused with flag 8, which onCancel lifts with
                // resume(8). In silent mode a non-empty message is handed to listeners as the
                // result, and an empty or null one counts as a failure.
                if (DownloadFileAction.this.descriptionItem != null) {
                    DownloadFileAction.this.descriptionItem.setState(DescriptionItem.DescriptionItemState.SKIPPED);
                    if (!DownloadFileAction.this.silentMode) {
                        DownloadFileAction.this.downloadQueue.pause(8);
                    } else if (!TextUtils.isEmpty(message)) {
                        DownloadFileAction.this.notifyResult(message);
                    } else {
                        DownloadFileAction.this.notifyFailed();
                    }
                    // The message is also used as a local file path for the thumbnail;
                    // saveThumbnail acts only if an extension can be read from it.
                    if (message != null) {
                        saveThumbnail(message);
                    }
                }
            }

            @Override
            public final void onStart() {
                super.onStart();
                // Toasts the start only for a small batch (fewer than two items) with a single
                // pending download. execute toasts the opposite case when it enqueues, so a
                // visible first item gets its toast either at enqueue time or here.
                if (DownloadFileAction.this.downloadQueue.isSingleDownloadPending() && hasSmallBatch() && isFirstItem()
                        && DownloadFileAction.this.descriptionItem != null && !DownloadFileAction.this.descriptionItem.isHiddenFile()) {
                    notifyDownloadStarted();
                }
            }

            private void saveThumbnail(String localPath) {
                // Prefers the item's content token and falls back to the "content_token" argument.
                // Nothing is enqueued unless a token, a local path and an extension are all
                // present; the extension selects the cache value type through typeRecognizer.
                String contentToken;
                if (DownloadFileAction.this.descriptionItem != null) {
                    contentToken = DownloadFileAction.this.descriptionItem.getContentToken();
                } else {
                    contentToken = DownloadFileAction.this.arguments.getString("content_token");
                }
                if (contentToken != null && localPath != null) {
                    String extension = Path.retrieveExtension(localPath);
                    if (extension != null) {
                        ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType type =
                                DownloadFileAction.this.typeRecognizer.getValueType(extension);
                        ThumbnailCacheManagerImpl.ValueLoadRequest loadRequest = new ThumbnailCacheManagerImpl.ValueLoadRequest(
                                contentToken, type, ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.SAVE,
                                localPath, DownloadFileAction.this.thumbnailListener);
                        DownloadFileAction.this.thumbnailProvider.getThumbnailCacheManager().enqueue(loadRequest);
                    }
                }
            }

            @Override
            public final synchronized void cancel() {
                // The isCancelled guard makes repeat calls do nothing, including calls that arrive
                // through DownloadFileAction.cancel.
                if (!isCancelled()) {
                    super.cancel();
                    if (DownloadFileAction.this.progressHandler != null) {
                        DownloadFileAction.this.progressHandler.cancelNotification(false);
                    }
                    releaseStorage();
                    // With an item, the holder marks it failed; without one, the queue drops
                    // entries for the "path" argument instead. In both cases listeners for this
                    // path then receive shouldConfirm through notifyFailed.
                    if (DownloadFileAction.this.descriptionItem != null) {
                        DownloadFileAction.this.itemHolder.setSettingsChanged(true);
                        DownloadFileAction.this.itemHolder.markItemFailed(DownloadFileAction.this.descriptionItem);
                    } else if (DownloadFileAction.this.arguments != null) {
                        String path = DownloadFileAction.this.arguments.getString("path");
                        if (path != null) {
                            DownloadFileAction.this.downloadQueue.cancelByPath(path);
                        }
                    }
                    DownloadFileAction.this.notifyFailed();
                }
            }

            @SuppressLint("StringFormatMatches")
            @Override
            public final void onStatusChanged(boolean completed, long size, int current) {
                Object[] objArr = {this, false, size, current};
                // count the items that were downloaded or skipped
                int succeeded = current;
                for (DescriptionItem item : DownloadFileAction.this.itemHolder.getDescriptionItems()) {
                    DescriptionItem.DescriptionItemState state = item.getState();
                    if (state != DescriptionItem.DescriptionItemState.DOWNLOADED
                            && state != DescriptionItem.DescriptionItemState.SKIPPED) {
                        succeeded--;
                    }
                }
                String progress = String.valueOf(current);
                int restResources = DownloadFileAction.this.itemHolder.isRestoreInProgress()
                        ? R.string.restore_status_format : R.string.download_status_format;
                String restoreStatus = DownloadFileAction.this.context.getResources().getString(restResources);
                // The format receives the succeeded count, current as text and the size in display
                // units; the resulting text reaches the screen only through completeProgress
                // below.
                String status = String.format(restoreStatus, succeeded, progress, Converter.toUnitValue(size));
                // During a restore, "cloud_restore_complete" success feedback is recorded only
                // when every counted item succeeded; the detail map stays local to this method.
                if (DownloadFileAction.this.itemHolder.isRestoreInProgress()) {
                    HashMap<String, String> eventDetails = new HashMap<>();
                    if (succeeded != current) {
                        eventDetails.put("r", "failed");
                        eventDetails.put("failedFiles", String.valueOf(current - succeeded));
                    } else {
                        eventDetails.put("r", "succeeded");
                        DownloadFileAction.this.appFeedback.recordSuccess("cloud_restore_complete");
                    }
                }
                // For a single-item completion, a partial finish is reported unless onError or
                // cancel changed settings or completed the restore, in which case the item is
                // marked FAILED. Multi-item completions call onFinished only when settings are
                // unchanged.
                if (current == 1) {
                    Path downloadPath = new Path("");
                    if (!DownloadFileAction.this.itemHolder.isSettingsChanged()
                            && !DownloadFileAction.this.itemHolder.isRestoreCompleted()) {
                        DownloadFileAction.this.progressHandler.onPartiallyFinished(downloadPath);
                    } else {
                        DownloadFileAction.this.markFailed(DownloadFileAction.this.descriptionItem);
                    }
                } else if (!DownloadFileAction.this.itemHolder.isSettingsChanged()) {
                    DownloadFileAction.this.progressHandler.onFinished();
                }
                // The 100% status and the finished toast appear only when the callback was not
                // cancelled and no failure set settingsChanged. The toast additionally needs an
                // empty queue and a present, non-hidden item at the moment it runs.
                if (!isCancelled() && !DownloadFileAction.this.itemHolder.isSettingsChanged()) {
                    DownloadFileAction.this.transferStatusUtils.completeProgress(100, status, "");
                    if (!DownloadFileAction.this.silentMode && DownloadFileAction.this.downloadQueue.isQueueEmpty()) {
                        DownloadFileAction.this.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (DownloadFileAction.this.descriptionItem != null
                                        && !DownloadFileAction.this.descriptionItem.isHiddenFile()) {
                                    String message = DownloadFileAction.this.context.getString(
                                            DownloadFileAction.this.itemHolder.isRestoreInProgress()
                                                    ? R.string.restore_finished_toast
                                                    : R.string.download_finished_toast,
                                            DownloadFileAction.this.context.getString(R.string.download_toast_argument));
                                    DownloadFileAction.this.toastFactory.makeText(message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
                // Runs on every completion, cancelled or not; completeDownload receives true for
                // visible items and false for hidden ones.
                DownloadFileAction.this.transferStatusUtils.hideActionButton();
                boolean delete = !DownloadFileAction.this.descriptionItem.isHiddenFile();
                DownloadFileAction.this.itemHolder.completeDownload(delete);
            }

            private void releaseStorage() {
                Object[] objArr = {this};
                // Resets the data storage mount check; success, error and cancel all call this.
                DownloadFileAction.this.dataStorage.resetMountCheck();
            }

            public final void onStatus(Status status) {
                long transferredBytes = status.getBytesTransferred();
                long totalBytes = status.getTotalBytes();
                Object[] objArr = {transferredBytes, totalBytes};
                // Reports in which both counts are zero are ignored, and a report with a non-zero
                // count but a total of zero or less becomes an err_io error.
                if (transferredBytes != 0L || totalBytes != 0L) {
                    if (totalBytes <= 0L) {
                        onError(new ModelException("err_io"));
                    } else {
                        // Integer percentage in long arithmetic; for example, 512 of 2048 bytes
                        // gives 25.
                        int newProgress = (int) (100L * transferredBytes / totalBytes);
                        if (shouldUpdate(newProgress != lastProgress)) {
                            // The clamp happens after the change test, so a raw 100 still triggers
                            // one update but is shown as 99.
                            if (newProgress > maxProgress) {
                                newProgress = maxProgress;
                            }
                            // Progress is pushed only while the callback is not cancelled, but
                            // lastProgress advances either way.
                            if (!DownloadFileAction.this.downloadCallback.isCancelled()) {
                                DownloadFileAction.this.progressHandler.onProgress(newProgress);
                                if (transferredBytes > 0L) {
                                    DownloadFileAction.this.transferStatusUtils.updateByteProgress(transferredBytes, totalBytes,
                                            DownloadFileAction.this.transferStatusUtils.getDownloadRemainingTime());
                                }
                            }
                            lastProgress = newProgress;
                        }
                    }
                }
            }

            @SuppressLint("StringFormatMatches")
            @Override
            public final void onProgressUpdate(long transferredBytes,
                                               long totalBytes,
                                               long chunkTransferredBytes,
                                               long chunkTotalBytes,
                                               int currentChunkNumber,
                                               int numberOfChunks) {
                // Applies the same zero and non-positive total guards as onStatus.
                if (transferredBytes != 0L || totalBytes != 0L) {
                    if (totalBytes <= 0L) {
                        onError(new ModelException("err_io"));
                    } else {
                        // Whole-file percentage, which is stored on the item; the display may
                        // instead show the current chunk's own percentage.
                        int newProgress = (int) (100L * transferredBytes / totalBytes);
                        if (shouldUpdate(newProgress != lastProgress)) {
                            if (DownloadFileAction.this.descriptionItem != null) {
                                DownloadFileAction.this.descriptionItem.setProgress(newProgress);
                            }
                            Resources resources = DownloadFileAction.this.context.getResources();
                            long shownTotal;
                            long shownTransferred;
                            // With one chunk, the whole-file byte counts are shown; with several,
                            // the current chunk's counts are shown. For example, chunk index 0 of
                            // 3 with 1 MB of 4 MB done shows chunk "1" of "3" at 25%.
                            if (numberOfChunks == 1) {
                                shownTotal = totalBytes;
                                shownTransferred = transferredBytes;
                            } else {
                                shownTotal = chunkTotalBytes;
                                shownTransferred = chunkTransferredBytes;
                            }
                            String subtitle = DownloadFileAction.this.transferStatusUtils.getDownloadRemainingTime();
                            if (transferredBytes > 0L) {
                                if (numberOfChunks == 1) {
                                    DownloadFileAction.this.transferStatusUtils.updateByteProgress(shownTransferred, shownTotal, subtitle);
                                } else if (numberOfChunks > 1) {
                                    // currentChunkNumber is zero-based, hence the +1 in the text;
                                    // the percentage comes from the chunk's own bytes.
                                    int chunkProgress = (int) (100L * chunkTransferredBytes / chunkTotalBytes);
                                    String chunkFormat = resources.getString(DownloadFileAction.this.itemHolder.isRestoreInProgress()
                                            ? R.string.restore_chunk_progress_format : R.string.download_chunk_progress_format);
                                    String chunkStatus = String.format(chunkFormat,
                                            String.valueOf(currentChunkNumber + 1),
                                            String.valueOf(numberOfChunks),
                                            Converter.toUnitValue(shownTransferred).toString(),
                                            Converter.toUnitValue(shownTotal));
                                    DownloadFileAction.this.transferStatusUtils.updateProgress(chunkProgress, chunkStatus, subtitle);
                                }
                            }
                            // The progress handler and progressText update only while the callback
                            // is not cancelled and the queue's pause status is 0. Otherwise only
                            // the status screen above changes, and the handler keeps its last
                            // values.
                            if (!DownloadFileAction.this.downloadCallback.isCancelled()
                                    && DownloadFileAction.this.downloadQueue.getPauseStatus() == 0) {
                                int shownProgress;
                                if (numberOfChunks == 1) {
                                    // Resetting progressText to the title lets onStateChanged fall
                                    // back to the file title for single-chunk downloads.
                                    DownloadFileAction.this.progressText = DownloadFileAction.this.title;
                                    DownloadFileAction.this.transferStatusUtils.updateByteProgress(shownTransferred, shownTotal, subtitle);
                                    shownProgress = newProgress;
                                } else {
                                    shownProgress = (int) (100L * chunkTransferredBytes / chunkTotalBytes);
                                    String chunkFormat = resources.getString(DownloadFileAction.this.itemHolder.isRestoreInProgress()
                                            ? R.string.restore_chunk_progress_format : R.string.download_chunk_progress_format);
                                    DownloadFileAction.this.progressText = String.format(chunkFormat,
                                            String.valueOf(currentChunkNumber + 1),
                                            String.valueOf(numberOfChunks),
                                            Converter.toUnitValue(shownTransferred).toString(),
                                            Converter.toUnitValue(shownTotal));
                                    DownloadFileAction.this.transferStatusUtils.updateProgress(shownProgress,
                                            DownloadFileAction.this.progressText, subtitle);
                                }
                                DownloadFileAction.this.progressHandler.onProgress(shownProgress,
                                        DownloadFileAction.this.progressText, subtitle);
                            }
                            // Updated even when the display step was skipped, so the next change
                            // test compares against this report.
                            lastProgress = newProgress;
                            // In silent mode, listeners waiting on this path also receive the raw
                            // byte counts.
                            if (DownloadFileAction.this.silentMode) {
                                DownloadFileAction.this.notifyProgress(transferredBytes, totalBytes);
                            }
                        }
                        // Runs on every report that passes the byte guards, not only on throttled
                        // updates.
                        DownloadFileAction.this.downloadController.setConcurrency(0);
                    }
                }
            }

            // updates at most once a second unless the percentage changed
            private boolean shouldUpdate(boolean newProgress) {
                // For example, with the last update at 10000 ms and an unchanged percentage, a
                // call at 10400 returns false, while a call at 11000 returns true and restarts the
                // window.
                boolean result = false;
                long time = System.currentTimeMillis();
                long timeout = time - this.lastUpdateTime;
                if (newProgress || timeout >= 1000L) {
                    this.lastUpdateTime = time;
                    Object[] objArr = {newProgress};
                    result = true;
                }
                return result;
            }

            // onChunk and onFinish take no action in this callback.
            public final void onChunk(TransportCallback.ChunkRef chunkRef) {
            }

            public final void onFinish() {
            }
        };

        // Unique per instance through nextId, whereas getActionId returns the constant 2.
        actionId = nextId();
        // the dialog argument is not kept
        this.dialog = null;
        this.taskId = taskId;
        this.instrumentation = instrumentation;
        this.permissionManager = permissionManager;
        this.appFeedback = appFeedback;
    }

    private void notifyProgress(long transferred, long total) {
        // Delivers only to listeners waiting on this action's path, each receiving this action
        // plus the transferred and total bytes; the listeners stay registered.
        for (int i = 0; i < listeners.size(); i++) {
            Listener listener = listeners.get(i);
            if (listener != null && listener.path != null && listener.path.equals(path)) {
                listener.fileActionListener.onProgress(this, transferred, total);
            }
        }
    }

    private void reportDownloadFailed(DescriptionItem item) {
        // Null items and types outside these branches send nothing. Group items are classified by
        // group type, and gallery albums get their own action name.
        if (item != null) {
            if (item instanceof PictureDescriptionItem) {
                instrumentation.sendAction("OnDownloadingPhotosFailed");
            } else if (item instanceof MovieDescriptionItem) {
                instrumentation.sendAction("OnDownloadingVideosFailed");
            } else if (item instanceof SongDescriptionItem) {
                instrumentation.sendAction("OnDownloadingMusicFailed");
            } else if (item instanceof DocumentDescriptionItem) {
                instrumentation.sendAction("OnDownloadingDocumentsFailed");
            } else if (item instanceof GroupDescriptionItem) {
                GroupDescriptionItem groupDescriptionItem = (GroupDescriptionItem) item;
                if (GroupDescriptionItem.GroupDescriptionItemType.PICTURE_ALBUM == groupDescriptionItem.getGroupDescriptionItemType()) {
                    instrumentation.sendAction("OnDownloadingPhotosFailed");
                } else if (GroupDescriptionItem.GroupDescriptionItemType.VIDEO_PLAYLIST == groupDescriptionItem
                        .getGroupDescriptionItemType()) {
                    instrumentation.sendAction("OnDownloadingVideosFailed");
                } else if (GroupDescriptionItem.GroupDescriptionItemType.MUSIC_PLAYLIST == groupDescriptionItem
                        .getGroupDescriptionItemType()) {
                    instrumentation.sendAction("OnDownloadingMusicFailed");
                } else if (GroupDescriptionItem.GroupDescriptionItemType.GALLERY_ALBUM == groupDescriptionItem
                        .getGroupDescriptionItemType()) {
                    instrumentation.sendAction("OnDownloadingGalleryAlbumFailed");
                }
            }
        }
    }

    private void showDownloadError(Exception e) {
        if (e instanceof ModelException) {
            Object[] objArr = {((ModelException) e).getCode()};
        } else if (e != null) {
            Object[] objArr = {e.getMessage()};
        }
        // Closes the transfer status activity first if one is open.
        if (transferStatusUtils.hasActivity()) {
            transferStatusUtils.finishActivity();
        }
        // Maps the error code to the key passed to progressHandler.onError. err_no_space_on_device
        // becomes err_permissions_storage when storage permission is missing, 404 becomes
        // err_filenotfound, and an unmounted card shows nothing. Any other code, or an exception
        // that is not a ModelException (including null), becomes err_file_could_not_be_downloaded.
        if ((e instanceof ModelException) && "err_file_not_supported_by_android".equals(((ModelException) e).getCode())) {
            progressHandler.onError("err_file_not_supported_by_android");
        } else if ((e instanceof ModelException) && "err_no_space_on_device".equals(((ModelException) e).getCode())) {
            if (!permissionManager.hasStoragePermissions()) {
                progressHandler.onError("err_permissions_storage");
            } else {
                progressHandler.onError("err_no_space_on_device");
            }
        } else if ((e instanceof ModelException) && ("404".equals(((ModelException) e).getCode())
                || "err_filenotfound".equals(((ModelException) e).getCode()))) {
            progressHandler.onError("err_filenotfound");
            // A missing file also sends every registered listener an EmptyAction.
            notifyListenersEmpty();
        } else if ((e instanceof ModelException) && "err_file_not_found_transcoded".equals(((ModelException) e).getCode())) {
            progressHandler.onError("err_file_not_found_transcoded");
            notifyListenersEmpty();
        } else if (!((e instanceof ModelException) && "err_sdcard_unmounted".equals(((ModelException) e).getCode()))) {
            if ((e instanceof ModelException) && "err_permissions_virus".equals(((ModelException) e).getCode())) {
                progressHandler.onError("err_permissions_virus");
            } else {
                progressHandler.onError("err_file_could_not_be_downloaded");
            }
        }
    }

    private void notifyResult(Object result) {
        // Each matching listener gets onResult with the result as given, with null passed through
        // as null. It is then removed under the list lock, and i-- keeps the next entry from being
        // skipped after the shift. Listeners for other paths remain.
        for (int i = 0; i < listeners.size(); i++) {
            Listener listener = listeners.get(i);
            if (listener != null && listener.path != null && listener.path.equals(path)) {
                if (result != null) {
                    listener.fileActionListener.onResult(this, result);
                } else {
                    listener.fileActionListener.onResult(this, null);
                }
                synchronized (listeners) {
                    if (listeners.remove(listener)) {
                        i--;
                    } else {
                        Object[] objArr = {listener};
                    }
                }
            }
        }
        synchronized (activeActions) {
            // On success, only this action leaves activeActions.
            activeActions.remove(this);
        }
    }

    private void notifyFailed() {
        // Uses the same matching and removal as notifyResult but calls shouldConfirm instead.
        // Afterwards activeActions is emptied for all actions, not only this one.
        for (int i = 0; i < listeners.size(); i++) {
            Listener listener = listeners.get(i);
            if (listener != null && listener.path != null && listener.path.equals(path)) {
                listener.fileActionListener.shouldConfirm(this);
                synchronized (listeners) {
                    if (listeners.remove(listener)) {
                        i--;
                    } else {
                        Object[] objArr = {listener};
                    }
                }
            }
        }
        synchronized (activeActions) {
            activeActions.clear();
        }
    }

    /**
     * Null-safe state helpers used by execute and the download callback.
     */
    protected void markPending(DescriptionItem descriptionItem1) {
        if (descriptionItem1 != null) {
            descriptionItem1.setPending();
        }
    }

    protected void markDownloaded(DescriptionItem descriptionItem1) {
        if (descriptionItem1 != null) {
            descriptionItem1.setDownloaded();
        }
    }

    protected void markFailed(DescriptionItem descriptionItem1) {
        if (descriptionItem1 != null) {
            this.descriptionItem.setState(DescriptionItem.DescriptionItemState.FAILED);
        }
    }

    @Override
    public final boolean execute(Bundle args, final FileActionListener fileActionListener) {
        boolean result = true;
        Object[] objArr = {this};
        // Stored first because the callbacks, buildQuery, isFirstItem and hasSmallBatch all read
        // this bundle.
        this.arguments = args;
        // Bound to the main looper, so posted work runs on the UI thread whichever thread calls
        // execute.
        this.uiHandler = new Handler(Looper.getMainLooper());
        // Cleared on every execute; onError sets it, and onStatusChanged reads it to choose
        // between a partial finish and a failure.
        this.itemHolder.setRestoreCompleted(false);
        DescriptionContainer container =
                (DescriptionContainer) args.getSerializable("description_container");
        descriptionItem = null;
        // Only the first entry of the container's result list is used; without a container the
        // item stays null, and the null-checked paths skip item bookkeeping.
        if (container != null) {
            descriptionItem = (DescriptionItem) container.getResultList().get(0);
        }
        retryFile = args.getBoolean("retry_file", false);
        // The static flag means only the first execute in the process records "orginal_size".
        if (!originalSizeSaved) {
            originalSizeSaved = true;

            this.arguments.putLong("orginal_size", args.getLong("size"));
        }
        if (fileActionListener != null) {
            Object[] objArr1 = {fileActionListener};
        }
        ProgressHandler handler;
        // Hidden favicon and app-icon files get NoHandler and show no progress, whatever the mode.
        if (descriptionItem != null && descriptionItem.isHiddenFile()
                && (descriptionItem.getTitle().contains("_fav_icon") || descriptionItem.getTitle().contains("_app_icon"))) {
            handler = new NoHandler();
        } else {
            switch (progressMode) {
                case 1:
                    handler = notificationHandlerFactory.createHandler(this);
                    break;
                case 4:
                    handler = new NoHandler();
                    break;
                default:
                    throw new RuntimeException("No progress mode in download");
            }
        }
        progressHandler = handler;
        // When a first item starts against an empty queue, it is marked pending on the UI thread,
        // in addition to the markPending on the enqueue path.
        if (isFirstItem() && downloadQueue.isQueueEmpty()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    markPending(descriptionItem);
                }
            });
        }
        // buildQuery depends on the arguments stored above; the resulting path becomes the
        // listener match key.
        queryDto = buildQuery(descriptionItem);
        path = queryDto.getPath().toString();
        Object[] objArr2 = {path};
        // A null listener registers nothing, but the action still joins activeActions.
        if (fileActionListener != null) {
            synchronized (listeners) {
                listeners.add(new Listener(path, fileActionListener));
            }
        }
        synchronized (activeActions) {
            activeActions.add(this);
        }
        // MODE 2 resolves a file already on the device instead of downloading it; nothing is
        // enqueued, and execute returns true.
        if (this.arguments.getInt("MODE") == 2) {
            // resolve the local file path of the item
            String itemType = arguments.getString("item_type");
            // Documents and song groups use the "path" argument directly as the local path.
            if (itemType != null && (itemType.equals("DOCUMENT") || itemType.equals("SONG_GROUP"))) {
                arguments.putString("localPath", arguments.getString("path"));
            } else {
                Uri uri = Uri.parse(arguments.getString("path"));
                if (!uri.toString().contains("content://")) {
                    if (uri.toString().contains("file://")) {
                        arguments.putString("localPath", uri.getPath());
                    }
                } else {
                    Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                    try {
                        // Only the first row is read, so a null or empty cursor leaves localPath
                        // unset; the cursor is closed through closeCursor in every case.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            arguments.putString("localPath", cursor.getString(cursor.getColumnIndex("_data")));
                        }
                    } finally {
                        localDescriptionHelper.closeCursor(cursor);
                    }
                }
            }
            // Without a localPath the listener is asked to confirm directly and stays registered;
            // with one, notifyResult delivers the path and unregisters listeners for this path.
            // Both run on the UI thread.
            if (!this.arguments.containsKey("localPath")) {
                if (fileActionListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fileActionListener.shouldConfirm(DownloadFileAction.this);
                        }
                    });
                }
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyResult(arguments.getString("localPath"));
                    }
                });
            }
        } else if (isFirstItem() && !dataStorage.isStorageAvailable("gui.dialogs.fileactions.DownloadFileAction")) {
            // Storage availability is checked only for the first item. On failure the error is
            // shown, listeners are told on the UI thread, and execute returns false.
            showError("err_card_not_inserted");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailed();
                }
            });
            result = false;
        } else {
            // checkSpace defaults to true and wifiOnly to false; the wifiOnly value is passed to
            // enqueue as its second argument.
            boolean checkSpace = arguments.getBoolean("checkSpace", true);
            boolean mobile = arguments.getBoolean("wifiOnly", false);
            Object[] objArr3 = {checkSpace, mobile};
            final boolean isFirstItem = isFirstItem();
            boolean allowDownload = true;
            // Space is checked on the first item only. overall_size takes precedence over size, a
            // size of zero or less skips the check, and the holder's pending bytes are added. For
            // example, overall_size 300 MB with 200 MB pending asks isDownloadable for 500 MB.
            if (isFirstItem && checkSpace) {
                long fileSize;
                if (arguments.containsKey("overall_size")) {
                    fileSize = arguments.getLong("overall_size");
                } else {
                    fileSize = arguments.getLong("size");
                }
                if (fileSize > 0L) {
                    long pendingSize = itemHolder.getPendingTotalSize();
                    allowDownload = downloadController.isDownloadable(fileSize + pendingSize);
                }
            }
            Object[] objArr4 = {allowDownload, isFirstItem};
            boolean enqueued;
            if (!allowDownload) {
                showError("err_no_space_on_device");
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFailed();
                    }
                });
                enqueued = false;
            } else {
                queryParameters = new FileDetailQueryParameters();
                List<Path> list = new ArrayList<Path>();
                // Builds a single branch from "path=%2F" followed by the URL-encoded name argument
                // and stores it in queryParameters.
                String path = "path=%2F" + converter.encodeUrl(arguments.getString("name"), false);
                list.add(new Path(path));
                queryParameters.setListOfBranches(list);
                // When isCached rejects the item's size, the item is refused as too large and
                // listeners are told it failed.
                if (!downloadController.isCached(arguments.getLong("size"))) {
                    showError("err_file_too_large");
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyFailed();
                        }
                    });
                    enqueued = false;
                } else {
                    Object[] objArr5 = {mobile};
                    title = ApiConfigManager.appendExtension(arguments.getString("title"),
                            arguments.getString("item_type"));
                    progressText = title;
                    // Only the first item passes its title to startProgress; later items pass
                    // null.
                    progressHandler.startProgress(isFirstItem() ? title : null);
                    // Registers this action for the queue's state and network callbacks before the
                    // task is enqueued.
                    downloadQueue.setCallback(this);
                    if (descriptionItem != null) {
                        markPending(descriptionItem);
                        // Retried items are already in the holder, so they are not added a second
                        // time.
                        if (!retryFile) {
                            itemHolder.addDescriptionItem(descriptionItem);
                        }
                    }
                    DownloadQueue.DownloadQueuedTask task = new DownloadQueue.DownloadQueuedTask(taskId,
                            queryDto,
                            downloadCallback,
                            downloadController,
                            descriptionItem);
                    task.setRetry(retryFile);
                    // Reset before enqueueing; onError and cancel set it again to steer
                    // onStatusChanged toward the failure branches.
                    itemHolder.setSettingsChanged(false);
                    downloadQueue.enqueue(task, mobile);
                    enqueued = true;
                }
            }
            // For visible first items, the start toast fires here unless the batch is small with a
            // single pending download, a case onStart toasts instead.
            if (isFirstItem && enqueued && (!hasSmallBatch() || !downloadQueue
                    .isSingleDownloadPending()) && descriptionItem != null && !descriptionItem
                    .isHiddenFile()) {
                notifyDownloadStarted();
            }
            if (!enqueued) {
                result = false;
            }
        }
        return result;
    }

    final boolean isFirstItem() {
		// Returns false while no arguments are stored or when "is_first" is absent.
		return (arguments != null) && arguments.getBoolean("is_first");
	}

    final boolean hasSmallBatch() {
		// A missing batch_item_count reads as 0 and counts as small; a count of 2 or more does
		// not.
		return (arguments != null) && (arguments.getInt("batch_item_count", 0) < 2);
	}

    final void notifyDownloadStarted() {
		if (!silentMode && isFirstItem()) {
			// The text is built now, but the toast shows only if, when the posted runnable runs,
			// the item is still present and not hidden.
			final String toastStr = String.format(context.getString(
							itemHolder.isRestoreInProgress() ? R.string.restore_started_toast : R.string.download_started_toast),
					context.getString(R.string.download_toast_argument));
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (descriptionItem != null && !descriptionItem.isHiddenFile()) {
						toastFactory.makeText(toastStr, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

    private void showError(final String message) {
		// The notification is cancelled immediately; the error display is posted to the UI thread
		// and skipped for err_conn.
		progressHandler.cancelNotification(true);
		uiHandler.post(new Runnable() {
			@Override public void run() {
				if (!"err_conn".equals(message)) {
					progressHandler.onError(message);
				}
			}
		});
	}

    /**
     * Reads the arguments stored by start(), so it must run after them.
     * "item_type" must be present because getTypeOfItem() is searched with contains.
     */
    protected ItemQueryDto buildQuery(DescriptionItem md) {
		ItemQueryDto queryDto = new ItemQueryDto();
		queryDto.setTypeOfItem(arguments.getString("item_type"));
		queryDto.setOnlyPreview(false);
        String path = arguments.getString("path");
		queryDto.setMimeType("");
		queryDto.setPath(new Path(path));
		queryDto.setFileName(arguments.getString("name"));
		queryDto.setSize(arguments.getLong("size"));
		queryDto.setContentToken(arguments.getString("content_token"));
		queryDto.setDownloadDir(arguments.getString("download_dir"));
		// Type tests use contains, so composite types such as SONG_GROUP also get the transcoded
		// path.
		if (queryDto.getTypeOfItem().contains("SONG")) {
			queryDto.setTranscodedPath(arguments.getString("path_transcoded"));
		}
		if (queryDto.getTypeOfItem().contains("PICTURE")) {
			// The requested picture size defaults to the display's width and height unless
			// expected_image_width or expected_image_height is supplied.
			Display display =
					((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			int expectedImageWidth = arguments.getInt("expected_image_width", screenWidth);
			int expectedImageHeight = arguments.getInt("expected_image_height", screenHeight);
			queryDto.setScreenWidth(expectedImageWidth);
			queryDto.setScreenHeight(expectedImageHeight);
		}
		if (queryDto.getTypeOfItem().contains("ALBUMS")) {
			queryDto.setOnlyPreview(false);
		}

		queryDto.setShareUid(arguments.getString("share_uid"));
		queryDto.setServer(arguments.getString("server"));
        // Marked hidden only when an item is present and flagged hidden.
        queryDto.setHidden(md != null && md.isHiddenFile());
		return queryDto;
	}

    public final void onCancel() {
		// Unless silent, shows the started toast again; resume(8) then lifts the pause flag that
		// onMessage sets with pause(8).
		if (!silentMode) {
			String toastStr = String.format(context.getString(
							itemHolder.isRestoreInProgress() ? R.string.restore_started_toast : R.string.download_started_toast),
					context.getString(R.string.download_toast_argument));
			toastFactory.makeText(toastStr, Toast.LENGTH_SHORT).show();
		}
		downloadQueue.resume(8);
	}

	@Override
	public final Bundle getArguments() {
		return arguments;
	}

	@Override
	public int getActionId() {
        // The same constant for every instance; getId returns the per-instance number.
        return 2;
	}

    final void notifyListenersEmpty() {
		// With no listeners at all, the context receives an EmptyAction built with 5, but only if
		// it implements FileActionListener. Otherwise every registered listener, whatever its
		// path, receives its own EmptyAction, and none is removed.
		if (DownloadFileAction.listeners.isEmpty()) {
			if (context instanceof FileActionListener) {
				((FileActionListener) context).shouldConfirm(new EmptyAction(arguments, 5));
			}
		} else {
			for (Listener listener : DownloadFileAction.listeners) {
				listener.fileActionListener.shouldConfirm(new EmptyAction(arguments, 5));
			}
		}
	}

	public final void cancel() {
		// Delegates to the callback's cancel, which performs the cleanup and itself ignores repeat
		// calls.
		if (!this.downloadCallback.isCancelled()) {
			this.downloadCallback.cancel();
		}
	}

	public final int getId() {
		return this.actionId;
	}

	private static synchronized int nextId() {
		// Post-increment under the class lock, so the first action gets 1 and no two actions share
		// an id.
		return idCounter++;
	}

	@Override
	public final void onStateChanged(int status, boolean visible) {
		// Ignored while the queue is not downloading. Bit 8 first clears the title; then
		// setStatusMode's message, or progressText when it returns null, becomes both the
		// notification title and the status text.
		if (downloadQueue.isDownloading()) {
			if ((status & 8) != 0) {
				progressHandler.updateTitle(null);
			}
			String errorMsg = transferStatusUtils.setStatusMode(status, false);
			if (errorMsg == null) {
				errorMsg = progressText;
			}
			progressHandler.updateTitle(errorMsg);
			transferStatusUtils.showText(errorMsg);
			boolean showNotificationTitle =
					context.getResources().getBoolean(R.bool.toggle_transfer_visibility);
			// The remaining-time view follows the visible flag only when the
			// toggle_transfer_visibility resource is true.
			if (showNotificationTitle) {
					transferStatusUtils.setRemainingTimeVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
		} else {
			Object[] objArr = {status};
		}
	}

	@Override
	public final boolean isPolicyNetworkAllowed() {
		// Shows the Wi-Fi-to-mobile question dialog and returns its answer to the queue as the
		// network decision.
		boolean result = networkDialogs.showDialog(NetworkSwitchingDialogs.WifiDialogType.WIFI_SWITCHING_TO_MOBILE_QUESTION,
                downloadQueue);
		Object[] objArr = {result};
		return result;
	}
}

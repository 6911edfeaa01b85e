package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.appfeedback.AppFeedback;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.util.CancelAllDownloadTask;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.workers.FileController;
import com.bridato.syncdrive.android.model.workers.PlaylistQueryController;
import com.bridato.syncdrive.android.model.workers.ShareResourcesQueryController;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileActionFactory;
import com.bridato.syncdrive.android.ui.util.bundlehelper.BundleHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Starts downloads for single items, selections, queries, groups and shares. Batch work runs on a
 * background thread, and UI feedback is posted back to the main looper.
 */
public class DownloadHelper implements Constants {

    // Serializes the enqueueing of download batches
    static Object lock = new Object();
    final DownloadDescriptionItemHolder downloadItemHolder;
    final ToastFactory toastFactory;
    /**
     * Bound to the main looper so that toasts and notifications requested from the worker thread
     * run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final FileController fileController;
    final PlaylistQueryController playlistQueryController;
    final NotificationManager notificationManager;
    final NotificationCreator notificationCreator;
    final ShareResourcesQueryController shareResourcesQueryController;
    final RemoteDescriptionFactory remoteDescriptionFactory;
    final DownloadQueue downloadQueue;
    final Log log;
    @Inject
    protected AppFeedback appFeedback;
    /**
     * Holds the action created by the most recent startDownload call. Each call and each
     * setFileAction call replaces it.
     */
    private FileAction currentFileAction = null;
    private final DownloadFileActionFactory fileActionFactory;
    private final Provider<BundleHelper> bundleHelperProvider;
    private final Provider<CancelAllDownloadTask> cancelAllDownloadTaskProvider;
    private final WarningFactory warningFactory;
    private final InstrumentationManager instrumentationManager;
    private final Context context;
    final CsDtoBuilder csDtoBuilder;

    @Inject
    public DownloadHelper(ToastFactory toastFactory, DownloadDescriptionItemHolder downloadItemHolder, Provider<BundleHelper> bundleHelperProvider, DownloadFileActionFactory fileActionFactory, PlaylistQueryController playlistQueryController, ShareResourcesQueryController shareResourcesQueryController, FileController fileController, NotificationManager notificationManager, NotificationCreator notificationCreator, DownloadQueue downloadQueue, Log log, Provider<CancelAllDownloadTask> cancelAllDownloadTaskProvider, WarningFactory warningFactory, Context context, RemoteDescriptionFactory remoteDescriptionFactory, CsDtoBuilder csDtoBuilder, InstrumentationManager instrumentationManager) {
        this.toastFactory = toastFactory;
        this.downloadItemHolder = downloadItemHolder;
        this.bundleHelperProvider = bundleHelperProvider;
        this.fileActionFactory = fileActionFactory;
        this.playlistQueryController = playlistQueryController;
        this.shareResourcesQueryController = shareResourcesQueryController;
        this.fileController = fileController;
        this.notificationManager = notificationManager;
        this.notificationCreator = notificationCreator;
        this.downloadQueue = downloadQueue;
        this.log = log;
        this.cancelAllDownloadTaskProvider = cancelAllDownloadTaskProvider;
        this.warningFactory = warningFactory;
        this.context = context;
        this.remoteDescriptionFactory = remoteDescriptionFactory;
        this.csDtoBuilder = csDtoBuilder;
        this.instrumentationManager = instrumentationManager;
    }

    /**
     * Runs on the caller's thread, unlike the batch entry points. If the item has no URL or
     * matches a queued one, a toast is shown instead.
     */
    public final void downloadItem(DescriptionItem descriptionItem, boolean firstSet, boolean checkSpace) {
        if (checkCanDownload(false)) {
            ArrayList<DescriptionItem> descriptionItems = new ArrayList<DescriptionItem>();
            descriptionItems.add(descriptionItem);

            // calculateDownloadSize removes filtered items from the list, so the count must be
            // read after this call.
            long downloadSize = calculateDownloadSize(descriptionItems);
            // Here this is either 0 or 1.
            int sizeCalculated = descriptionItems.size();
            if (sizeCalculated > 0) {
                // Passes true as first-of-set and false as restore, so the bundle gets
                // checkSpace=true.
                startDownload(downloadQueue.nextRequestId(), descriptionItem, true, downloadSize, sizeCalculated, false, false, null);
            } else {
                showMessage(R.string.jR, false);
            }
        }
    }

    /**
     * Removes items without a download URL or already being downloaded and returns the total size of the rest.
     */
    long calculateDownloadSize(List<DescriptionItem> descriptionItems) {
        long downloadSize = 0;
        final List<DescriptionItem> downloadingItems = downloadItemHolder.getDescriptionItems();
        // Iterates backwards so that remove(i) never shifts an index not yet visited. This mutates
        // the caller's list. Example: sizes 10, 20 and 30 with the middle URL empty leave two
        // items and return 40.
        for (int i = descriptionItems.size() - 1; i >= 0; i--) {
            DescriptionItem descriptionItem = descriptionItems.get(i);
            if (!TextUtils.isEmpty(descriptionItem.getDownloadUrl()) && !isAlreadyQueued(downloadingItems, descriptionItem)) {
                downloadSize += descriptionItem.getContentType().getSize();
            } else {
                Object[] downUrl = {descriptionItem.getDownloadUrl()};
                descriptionItems.remove(i);
            }
        }
        return downloadSize;
    }

    /**
     * Can be called from any thread. The toast is created and shown on the main thread.
     */
    void showMessage(final int msg, final boolean shortToast) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                int length = Toast.LENGTH_LONG;
                if (shortToast) {
                    length = Toast.LENGTH_SHORT;
                }
                toastFactory.makeToast(msg, length).show();
            }
        });
    }

    /**
     * Holds the list's monitor during the scan. This only excludes code that locks the same list.
     */
    private boolean isAlreadyQueued(List<DescriptionItem> downloadingItems, DescriptionItem descriptionItem) {
        synchronized (downloadingItems) {
            for (int i = downloadingItems.size() - 1; i >= 0; i--) {
                DescriptionItem downloading = downloadingItems.get(i);
                // URLs are compared after dropping the default port. A queued item with a null URL
                // never matches.
                if (stripPort(descriptionItem.getDownloadUrl()).equals(stripPort(downloading.getDownloadUrl()))) {
                    return true;
                }
            }
            return false;
        }
    }

    // Drops the default HTTPS port (plain or URL-encoded) so equal URLs compare equal
    private static String stripPort(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.replace("%3A443", "").replace(":443", "");
        } else {
            // A null or empty URL is returned unchanged.
            return url;
        }
    }

    /**
     * Wraps one item in a bundle and hands it to a new download action, then returns that action's
     * result. enqueueDownloads stops the batch on false. Callers in DownloadHelper$2 pass their
     * firstSet as checkSpaceIfRestore and forced as wifiOnly.
     */
    public final boolean startDownload(long downloadId, DescriptionItem descriptionItem, boolean firstSet, long downloadSize, int sizeCalculated, boolean checkSpaceIfRestore, boolean wifiOnly, FileActionListener fileActionListener) {
        if(descriptionItem != null && descriptionItem != null) {

            // Sends one instrumentation action per recognised item type. Other types, and other
            // group types, send nothing.
            if (descriptionItem instanceof PictureDescriptionItem) {
                instrumentationManager.sendAction("OnDownloadingPhotos");
            } else if (descriptionItem instanceof MovieDescriptionItem) {
                instrumentationManager.sendAction("OnDownloadingVideos");
            } else if (descriptionItem instanceof SongDescriptionItem) {
                instrumentationManager.sendAction("OnDownloadingMusic");
            } else if(descriptionItem instanceof DocumentDescriptionItem) {
                instrumentationManager.sendAction("OnDownloadingDocuments");
            } else if(descriptionItem instanceof GroupDescriptionItem) {
                GroupDescriptionItem groupDescriptionItem = (GroupDescriptionItem) descriptionItem;
                if (GroupDescriptionItem.GroupDescriptionItemType.PICTURE_ALBUM == groupDescriptionItem.getGroupDescriptionItemType()) {
                    instrumentationManager.sendAction("OnDownloadingPhotos");
                } else if (GroupDescriptionItem.GroupDescriptionItemType.VIDEO_PLAYLIST == groupDescriptionItem.getGroupDescriptionItemType()) {
                    instrumentationManager.sendAction("OnDownloadingVideos");
                } else if (GroupDescriptionItem.GroupDescriptionItemType.MUSIC_PLAYLIST == groupDescriptionItem.getGroupDescriptionItemType()) {
                    instrumentationManager.sendAction("OnDownloadingMusic");
                } else if (GroupDescriptionItem.GroupDescriptionItemType.GALLERY_ALBUM == groupDescriptionItem.getGroupDescriptionItemType()) {
                    instrumentationManager.sendAction("OnDownloadingGalleryAlbum");
                }
            }
        }
        final Bundle action = bundleHelperProvider.get().buildDownloadBundle(descriptionItem);

        List<DescriptionItem> itemsToDownload = new ArrayList<DescriptionItem>();
        itemsToDownload.add(descriptionItem);
        DescriptionContainer descriptionContainer = new DescriptionContainer();
        descriptionContainer.setResultList(itemsToDownload);
        // The container always holds just this item. The batch totals travel in overall_size and
        // batch_item_count.
        action.putSerializable("description_container", descriptionContainer);
        action.putBoolean("is_first", firstSet);
        action.putLong("overall_size", downloadSize);
        action.putInt("batch_item_count", sizeCalculated);
        // Inverted: a restore-triggered download gets checkSpace=false.
        action.putBoolean("checkSpace", !checkSpaceIfRestore);
        action.putBoolean("wifiOnly", wifiOnly);
        // Each item gets a new action, but every item of a batch shares the same downloadId.
        currentFileAction = fileActionFactory.createDownloadFileAction(downloadId);
        return currentFileAction.execute(action, null);
    }

    public final void download(List<DescriptionItem> descriptionItems, boolean firstSet, boolean forced) {
        // firstSet is also used as the restore flag in checkCanDownload.
        startDownloadTask(descriptionItems, null, null, null, firstSet, forced);
    }

    /**
     * At most one source is expected to be non-null. The worker tries them in the order query,
     * items, shareItem, selectedItems.
     */
    private void startDownloadTask(final List<DescriptionItem> selectedItems, final QueryDto query, final List<DescriptionItem> items, final ShareDescriptionItem shareItem, final boolean firstSet, final boolean forced) {
        // The check runs on the caller's thread before any worker is started.
        if (checkCanDownload(firstSet)) {
            new Thread(new DownloadHelper$2(this, query, firstSet, forced, items, shareItem, selectedItems)).start();
        }
    }

    /**
     * While a restore is running, only restore requests pass. While downloads are running, restore
     * requests are refused. When the result is false, a warning screen is launched.
     */
    private boolean checkCanDownload(boolean fromRestore) {
        if (downloadItemHolder.isRestoreInProgress()) {
            if (!fromRestore) {
                showWarningDialog("cant_download_restore_in_progress");
                return false;
            }
        } else if (fromRestore && downloadQueue.isDownloading()) {
            showWarningDialog("cant_restore_download_in_progress");
            return false;
        }
        return true;
    }

    private void showWarningDialog(String contextType) {
        Intent i = warningFactory.getWarningIntent(this.context, contextType);
        // If no intent is returned, nothing is shown, but the caller still gets false.
        if (i != null) {
            i.setFlags(1409286144);
            this.context.startActivity(i);
        }
    }

    public final void downloadQuery(QueryDto query, boolean firstSet, boolean forced) {
        // firstSet and forced are not forwarded. false is passed for both, so this counts as a
        // non-restore request.
        startDownloadTask(null, query, null, null, false, false);
    }

    public final void downloadItems(List<DescriptionItem> descriptionItems, boolean firstSet, boolean forced) {
        // As with downloadQuery, false is passed for firstSet and forced.
        startDownloadTask(null, null, descriptionItems, null, false, false);
    }

    public final void downloadShare(ShareDescriptionItem shareItem, boolean firstSet) {
        // As with downloadQuery, false is passed for firstSet and forced.
        startDownloadTask(null, null, null, shareItem, false, false);
    }

    /**
     * Fetches only for special groups. It returns null for other groups and when the fetch throws
     * ModelException; a failed fetch also shows the toast that collectShareItems shows.
     */
    public final List<ShareResourceDescriptionItem> getShareResources(String token, ResourceSummaryGroup summary) {
        Object[] args = {token, summary.getType()};
        try {
            if (CsDtoBuilder.isSpecialGroup(summary) || CsDtoBuilder.isOtherSpecialGroup(summary)) {
                return shareResourcesQueryController
                        .fetchAllResources(token, summary.getType(), summary.getSubType(), 40, false);
            }
        } catch (ModelException e) {
            showMessage(R.string.ss, true);
        }
        return null;
    }

    public final FileAction getFileAction() {
        return currentFileAction;
    }

    public final void setFileAction(FileAction fileAction) {
        currentFileAction = fileAction;
    }

    public final void cancelAllDownloads() {
        // A fresh task is obtained from the provider on each call. Nothing runs when the queue is
        // idle.
        if (downloadQueue.isDownloading()) {
            cancelAllDownloadTaskProvider.get().execute();
        }
    }
}

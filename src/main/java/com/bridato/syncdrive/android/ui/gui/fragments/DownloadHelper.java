/*
 * Starts downloads of remote items, either directly on the calling thread for one item or on a
 * background thread for a selection, a query, a set of groups or a share. Every entry point first
 * runs checkCanDownload, which keeps downloads and restores from overlapping. The background paths
 * turn their source into a flat list of items, and enqueueDownloads then hands each item to
 * startDownload under one static lock. calculateDownloadSize prunes that list in place and sizes
 * it, so every bundle of a batch carries the same total and count. Toasts and the progress
 * notification are posted to the main looper because most callers run on a worker thread.
 */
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
import android.app.Notification;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.workers.FileControllerImpl;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;

public class DownloadHelper implements Constants {

    // Serializes the enqueueing of download batches
    static Object lock = new Object();
    /**
     * Shared record of items already being downloaded; calculateDownloadSize skips anything whose
     * URL matches an entry here, and the same holder reports whether a restore is running.
     */
    final DownloadDescriptionItemHolder downloadItemHolder;
    final ToastFactory toastFactory;
    /**
     * Bound to the main looper so toasts and notification updates posted from DownloadTask's
     * worker thread run on the UI thread, in the order they were posted.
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
    /**
     * Filled by field injection rather than by the constructor; only DownloadTask reads it, to
     * record a download of more than one selected item.
     */
    @Inject
    protected AppFeedback appFeedback;
    /**
     * Replaced by every startDownload call, so after a batch it holds the action of the last item
     * started; setFileAction can overwrite it from outside.
     */
    private FileAction currentFileAction = null;
    private final DownloadFileActionFactory fileActionFactory;
    private final Provider<BundleHelper> bundleHelperProvider;
    private final Provider<CancelAllDownloadTask> cancelAllDownloadTaskProvider;
    private final WarningFactory warningFactory;
    private final InstrumentationManager instrumentationManager;
    private final Context context;
    final CsDtoBuilder csDtoBuilder;

    /**
     * Only stores the collaborators; appFeedback is not among them and is set separately by
     * injection.
     */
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
     * Single-item path that runs on the calling thread: it checks as a non-restore call, prunes
     * and sizes a one-item list, and starts the item under a fresh request id. Its firstSet and
     * checkSpace arguments are not read; it always passes firstSet true and checkSpaceIfRestore
     * false, so the bundle asks for a space check.
     */
    public final void downloadItem(DescriptionItem descriptionItem, boolean firstSet, boolean checkSpace) {
        if (checkCanDownload(false)) {
            ArrayList<DescriptionItem> descriptionItems = new ArrayList<DescriptionItem>();
            descriptionItems.add(descriptionItem);

            long downloadSize = calculateDownloadSize(descriptionItems);
            int sizeCalculated = descriptionItems.size();
            // Zero means the item had no download URL or was already queued, so the jR toast is
            // shown instead of starting anything.
            if (sizeCalculated > 0) {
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
        // The holder's live list; isAlreadyQueued holds its monitor while scanning it.
        final List<DescriptionItem> downloadingItems = downloadItemHolder.getDescriptionItems();
        // Walks backwards so removing index i does not shift the items still to be visited. The
        // caller's list is changed: with sizes 10, 20 and 30 where the 20 has no URL, the list
        // keeps two items and 40 is returned.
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
     * Posts the toast to the main looper so it can be called from the worker thread; shortToast
     * picks LENGTH_SHORT, otherwise LENGTH_LONG is used.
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

    private boolean isAlreadyQueued(List<DescriptionItem> downloadingItems, DescriptionItem descriptionItem) {
        synchronized (downloadingItems) {
            for (int i = downloadingItems.size() - 1; i >= 0; i--) {
                DescriptionItem downloading = downloadingItems.get(i);
                if (stripPort(descriptionItem.getDownloadUrl()).equals(stripPort(downloading.getDownloadUrl()))) {
                    return true;
                }
            }
            return false;
        }
    }

    // Drops the default HTTPS port (plain or URL-encoded) so equal URLs compare equal
    private static String stripPort(String url) {
        // Null or empty input comes back unchanged; a queued entry without a URL therefore never
        // matches, because calculateDownloadSize only asks about items that have one.
        if (!TextUtils.isEmpty(url)) {
            return url.replace("%3A443", "").replace(":443", "");
        } else {
            return url;
        }
    }

    /**
     * Wraps one item in a bundle and hands it to a new download action, then returns that action's
     * result. enqueueDownloads stops the batch on false. Callers in DownloadTask pass their
     * firstSet as checkSpaceIfRestore and forced as wifiOnly.
     */
    public final boolean startDownload(long downloadId, DescriptionItem descriptionItem, boolean firstSet, long downloadSize, int sizeCalculated, boolean checkSpaceIfRestore, boolean wifiOnly, FileActionListener fileActionListener) {
        // Sends one instrumentation action for the kind of item; group items are classified by
        // their group type, and any other kind or group type sends nothing.
        if(descriptionItem != null && descriptionItem != null) {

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
        // Built from the item, then extended below with the batch data that every item of the same
        // batch shares.
        final Bundle action = bundleHelperProvider.get().buildDownloadBundle(descriptionItem);

        List<DescriptionItem> itemsToDownload = new ArrayList<DescriptionItem>();
        itemsToDownload.add(descriptionItem);
        // The item travels wrapped in a one-element container under description_container.
        DescriptionContainer descriptionContainer = new DescriptionContainer();
        descriptionContainer.setResultList(itemsToDownload);
        action.putSerializable("description_container", descriptionContainer);
        action.putBoolean("is_first", firstSet);
        // overall_size and batch_item_count are totals of the whole pruned batch, not of this
        // item, so enqueueDownloads gives every item the same two values.
        action.putLong("overall_size", downloadSize);
        action.putInt("batch_item_count", sizeCalculated);
        // Stored inverted: a restore call with checkSpaceIfRestore true sets checkSpace false,
        // while downloadItem's false sets it true.
        action.putBoolean("checkSpace", !checkSpaceIfRestore);
        action.putBoolean("wifiOnly", wifiOnly);
        // A new action for each item, tied to the batch's request id; it replaces
        // currentFileAction before execute runs.
        currentFileAction = fileActionFactory.createDownloadFileAction(downloadId);
        // execute gets no listener; the fileActionListener parameter is not passed on.
        return currentFileAction.execute(action, null);
    }

    /**
     * Background download of an explicit selection; firstSet is used for the restore check and,
     * inside the task, as checkSpaceIfRestore, and forced becomes wifiOnly.
     */
    public final void download(List<DescriptionItem> descriptionItems, boolean firstSet, boolean forced) {
        startDownloadTask(descriptionItems, null, null, null, firstSet, forced);
    }

    /**
     * Each public caller sets at most one of the four sources; DownloadTask.run uses the first
     * non-null one in the order query, items, shareItem, selectedItems. A refused check starts no
     * thread.
     */
    private void startDownloadTask(final List<DescriptionItem> selectedItems, final QueryDto query, final List<DescriptionItem> items, final ShareDescriptionItem shareItem, final boolean firstSet, final boolean forced) {
        if (checkCanDownload(firstSet)) {
            // One plain Thread per request; the static lock in enqueueDownloads keeps parallel
            // batches from interleaving their items.
            new Thread(new DownloadTask(this, query, firstSet, forced, items, shareItem, selectedItems)).start();
        }
    }

    /**
     * fromRestore true marks a call that belongs to a restore. While a restore runs, only such
     * calls pass; with no restore running, a restore call is refused while the queue is
     * downloading. An ordinary download with no restore running always passes.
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
        // If the factory returns no intent for the type, nothing is shown, but the caller still
        // refuses the download.
        Intent i = warningFactory.getWarningIntent(this.context, contextType);
        if (i != null) {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(i);
        }
    }

    /**
     * Resolves the query on the worker thread; the task receives false for firstSet and forced,
     * whatever is passed here.
     */
    public final void downloadQuery(QueryDto query, boolean firstSet, boolean forced) {
        startDownloadTask(null, query, null, null, false, false);
    }

    /**
     * Expands the given group items on the worker thread; firstSet and forced reach the task as
     * false.
     */
    public final void downloadItems(List<DescriptionItem> descriptionItems, boolean firstSet, boolean forced) {
        startDownloadTask(null, null, descriptionItems, null, false, false);
    }

    /**
     * Collects the share's resources on the worker thread; firstSet reaches the task as false.
     */
    public final void downloadShare(ShareDescriptionItem shareItem, boolean firstSet) {
        startDownloadTask(null, null, null, shareItem, false, false);
    }

    /**
     * Fetches only for special groups. It returns null for other groups and when the fetch throws
     * ModelException; a failed fetch also shows the toast that collectShareItems shows.
     */
    public final List<ShareResourceDescriptionItem> getShareResources(String token, ResourceSummaryGroup summary) {
        Object[] args = {token, summary.getType()};
        try {
            // Only the groups that collectShareItems skips are fetched here, with the same fetch
            // arguments it uses.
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

    /**
     * Does nothing when the queue is idle; otherwise a fresh task from the provider is executed.
     */
    public final void cancelAllDownloads() {
        if (downloadQueue.isDownloading()) {
            cancelAllDownloadTaskProvider.get().execute();
        }
    }

    /**
     * Worker for the background paths: it turns its one source into items and enqueues them,
     * reaching the helper's controllers, toasts and notifications through the stored helper.
     */
    static class DownloadTask implements Runnable {
        final DownloadHelper helper;
        final QueryDto query;
        final boolean firstSet;
        final boolean forced;
        final List<DescriptionItem> items;
        final ShareDescriptionItem shareItem;
        final List<DescriptionItem> selectedItems;

        DownloadTask(DownloadHelper helper, QueryDto query, boolean firstSet, boolean forced, List<DescriptionItem> items, ShareDescriptionItem shareItem, List<DescriptionItem> selectedItems) {
            this.helper = helper;
            this.query = query;
            this.firstSet = firstSet;
            this.forced = forced;
            this.items = items;
            this.shareItem = shareItem;
            this.selectedItems = selectedItems;
        }

        @Override
        public void run() {
            // A null result from a resolver means an error toast was already shown or, for
            // queries, the file controller is not a FileControllerImpl; nothing is enqueued then.
            if (query != null) {
                List<DescriptionItem> allItemsToDownload = queryFileItems(query);
                if (allItemsToDownload != null) {
                    enqueueDownloads(allItemsToDownload, firstSet, forced);
                }
            } else if (items != null) {
                List<DescriptionItem> allItemsToDownload = collectGroupItems(items);
                if (allItemsToDownload != null) {
                    enqueueDownloads(allItemsToDownload, firstSet, forced);
                }
            } else if (shareItem != null) {
                List<DescriptionItem> allItemsToDownload = collectShareItems(shareItem);
                // collectShareItems returns an empty list, without a toast, when the share has no
                // summary groups; that case is dropped here without a message.
                if (allItemsToDownload != null && !allItemsToDownload.isEmpty()) {
                    enqueueDownloads(allItemsToDownload, firstSet, forced);
                }
            } else if (selectedItems != null) {
                // Counted before pruning, so a selection whose items turn out to be already queued
                // is still recorded, except during a restore.
                if (selectedItems.size() > 1) {
                    if (!helper.downloadItemHolder.isRestoreInProgress()) {
                        helper.appFeedback.recordSuccess("multi_file_download");
                    }
                }
                // The caller's list is pruned in place by calculateDownloadSize.
                enqueueDownloads(selectedItems, firstSet, forced);
            }
        }

        /**
         * Expands group items into their members with one paged query per group; non-group items
         * add nothing. Any ModelException discards everything gathered so far and returns null
         * after the pq toast.
         */
        private List<DescriptionItem> collectGroupItems(List<DescriptionItem> items) {
            helper.showMessage(R.string.pr, true);
            // The notification shown here is cancelled by notifyProgressEnd on both the success
            // path and the ModelException path.
            long start = startProgress();
            List<DescriptionItem> allItemsToDownload;

            try {
                allItemsToDownload = new ArrayList<DescriptionItem>();
                for (DescriptionItem groupItem : items) {
                    if (groupItem instanceof GroupDescriptionItem) {
                        ListQueryDto listQuery = new ListQueryDto();
                        SortInfoDto sortInfo = new SortInfoDto();
                        sortInfo.setField("name");
                        sortInfo.setSortType("asc");
                        listQuery.setMode(1);
                        listQuery.setSorting(sortInfo);
                        listQuery.setStartItem(1);
                        listQuery.setCollectionName(groupItem.getCollectionName());
                        // This second call replaces the value set on the line above, so the query
                        // carries the group UID as its collection name while the album name keeps
                        // the collection name.
                        listQuery.setCollectionName(groupItem.getGroupUID());
                        listQuery.setAlbumName(groupItem.getCollectionName());

                        // Only these four group kinds get an item type; any other group leaves it
                        // unset, and the isEmpty check below skips the query.
                        if (groupItem instanceof SongGroupsDescriptionItem) {
                            listQuery.setTypeOfItem("SONG_WITH_SPECIFIC_PLAYLIST");
                        } else if (groupItem instanceof VideoCollectionsDescriptionItem) {
                            listQuery.setTypeOfItem("MOVIES_WITH_SPECIFIC_COLLECTION");
                        } else if (groupItem instanceof PictureAlbumsDescriptionItem) {
                            listQuery.setTypeOfItem("PICTURES_WITH_SPECIFIC_ALBUM");
                        } else if (groupItem instanceof GalleryAlbumsDescriptionItem) {
                            listQuery.setTypeOfItem("GALLERY_WITH_SPECIFIC_ALBUM");
                        }
                        if (!TextUtils.isEmpty(listQuery.getTypeOfItem())) {
                            List<DescriptionItem> listItems = helper.playlistQueryController.queryAllPages(listQuery);
                            if (!listItems.isEmpty()) {
                                allItemsToDownload.addAll(listItems);
                            }
                        }
                    }
                }
            } catch (ModelException e) {
                helper.showMessage(R.string.pq, false);
                allItemsToDownload = null;
            }
            notifyProgressEnd(start);
            return allItemsToDownload;
        }

        /**
         * Sets name-ascending sorting, mode 1 and start item 1 on the caller's query, then
         * collects every page. A ModelException shows the pq toast and yields an empty list, so
         * the share walk goes on with its other resources.
         */
        private List<DescriptionItem> queryShareResources(ShareResourcesQueryDto query) {
            List<DescriptionItem> allItemsToDownload = new ArrayList<DescriptionItem>();
            try {
                SortInfoDto sortInfo = new SortInfoDto();
                sortInfo.setField("name");
                sortInfo.setSortType("asc");
                query.setMode(1);
                query.setSorting(sortInfo);
                query.setStartItem(1);
                List<DescriptionItem> queryItems = helper.playlistQueryController.queryAllPages(query);
                if (!queryItems.isEmpty()) {
                    allItemsToDownload.addAll(queryItems);
                }
            } catch (ModelException e) {
                helper.showMessage(R.string.pq, false);
            }
            return allItemsToDownload;
        }

        /**
         * Walks each non-special summary group of the share and turns its resources into download
         * items: plain files directly, folders through a folder query, and image, video or audio
         * playlists through queryShareResources. A group whose fetch throws shows the ss toast and
         * is skipped while later groups are still tried. With zero groups an empty list comes back
         * with no toast or notification; a walk that finds nothing shows ss and returns null.
         */
        private List<DescriptionItem> collectShareItems(final ShareDescriptionItem shareItem) {
            List<DescriptionItem> allItemsToDownload = new ArrayList<DescriptionItem>();
            if (shareItem.getResourceSummaryGroupCount() > 0) {
                helper.showMessage(R.string.pr, true);
                long start = startProgress();
                for (ResourceSummaryGroup summary : shareItem.getResourceSummaryGroups()) {
                    List<ShareResourceDescriptionItem> shareResources = null;
                    try {
                        // Special groups are skipped here; getShareResources is the method that
                        // fetches only those.
                        if (CsDtoBuilder.isSpecialGroup(summary) || CsDtoBuilder.isOtherSpecialGroup(summary)) {
                            continue;
                        }
                        shareResources = helper.shareResourcesQueryController
                                .fetchAllResources(shareItem.getContentToken(), summary.getType(), summary.getSubType(), 40, false);
                    } catch (ModelException e) {
                        helper.showMessage(R.string.ss, true);
                    }
                    if (shareResources != null) {
                        // Counts file resources with a positive size whose conversion threw
                        // ModelException; they are left out of the batch.
                        int tooBigMediaCount = 0;
                        for (ShareResourceDescriptionItem resource : shareResources) {
                            if (!CsDtoBuilder.isSpecialResource(resource) && !CsDtoBuilder.isOtherSpecialResource(resource)
                                    && !"playlist".equalsIgnoreCase(resource.getType()) && !CsDtoBuilder.isFolder(resource)) {
                                // Plain file resource: added directly
                                try {
                                    allItemsToDownload.add(helper.remoteDescriptionFactory.createShareItem(shareItem, resource,
                                            helper.csDtoBuilder));
                                } catch (ModelException e) {
                                    // Zero-size resources that fail to convert are left out as
                                    // well, but are not counted.
                                    if (resource.getSize() > 0L) {
                                        tooBigMediaCount++;
                                    } else {
                                        Log log = helper.log;
                                        Object[] args = {resource.getName()};
                                    }
                                }
                            } else if (CsDtoBuilder.isFolder(resource)) {
                                ShareResourcesQueryDto query = new ShareResourcesQueryDto();
                                query.setTypeOfItem("FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME");
                                query.setShareUid(shareItem.getContentToken());
                                query.setShareLocation(summary.getSample().getLocation());
                                query.setServer(helper.remoteDescriptionFactory.findDvLink(summary.getSample(), false));
                                // queryFileItems posts its own notify and cancel for the same
                                // notification id that this walk uses, and returns null when the
                                // file controller is not a FileControllerImpl or the query fails.
                                List<DescriptionItem> allFolderFiles = queryFileItems(query);
                                if (allFolderFiles != null && !allFolderFiles.isEmpty()) {
                                    for (DescriptionItem folderFileItem : allFolderFiles) {
                                        // Sub-folders are not descended into; only the files at
                                        // this folder level are kept.
                                        if (!(folderFileItem instanceof FolderDescriptionItem)) {
                                            allItemsToDownload.add(folderFileItem);
                                        }
                                    }
                                }
                            } else if ("playlist".equalsIgnoreCase(resource.getType())) {
                                ShareResourcesQueryDto query = new ShareResourcesQueryDto();
                                // The subtype picks the item type of the query; a playlist with
                                // any other subtype is skipped through continue.
                                if ("image".equalsIgnoreCase(resource.getSubType())) {
                                    query.setTypeOfItem(
                                            "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME");
                                } else if ("video".equalsIgnoreCase(resource.getSubType())) {
                                    query.setTypeOfItem(
                                            "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME");
                                } else if ("audio".equalsIgnoreCase(resource.getSubType())) {
                                    query.setTypeOfItem("SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME");
                                } else {
                                    Log log = helper.log;
                                    Object[] args = {resource.getType(), resource.getSubType()};
                                    continue;
                                }
                                query.setShareUid(shareItem.getContentToken());
                                query.setShareLocation(summary.getSample().getLocation());
                                query.setServer(
                                        helper.remoteDescriptionFactory.findDvLink(summary.getSample(), true));
                                allItemsToDownload.addAll(queryShareResources(query));
                            } else {
                                Log log = helper.log;
                                Object[] args = {resource.getType()};
                            }
                        }
                        if (tooBigMediaCount > 0) {
                            Log log = helper.log;
                            Object[] args = {tooBigMediaCount};
                        }
                    }
                }

                // Null rather than empty here, so run treats a share that has groups but nothing
                // downloadable like a failure, with the ss toast shown.
                if (allItemsToDownload.isEmpty()) {
                    notifyProgressEnd(start);
                    helper.showMessage(R.string.ss, true);
                    allItemsToDownload = null;
                } else {
                    notifyProgressEnd(start);
                }
            }
            return allItemsToDownload;
        }

        /**
         * Calls getAllItems only when the file controller is a FileControllerImpl; otherwise it
         * returns null without a toast, after showing and cancelling the progress notification. A
         * ModelException shows the pq toast and also returns null.
         */
        private List<DescriptionItem> queryFileItems(final QueryDto query) {
            List<DescriptionItem> allItemsToDownload = null;
            helper.showMessage(R.string.pr, true);
            long start = startProgress();
            try {
                if (helper.fileController instanceof FileControllerImpl) {
                    FileControllerImpl impl = (FileControllerImpl) helper.fileController;
                    allItemsToDownload = impl.getAllItems(query);
                }
            } catch (ModelException e) {
                helper.showMessage(R.string.pq, false);
                allItemsToDownload = null;
            }
            notifyProgressEnd(start);
            return allItemsToDownload;
        }

        /**
         * Holds the static lock for the whole batch, so one batch's items reach startDownload in
         * order before a batch from any other thread or helper starts. Items are pruned and sized
         * once, and all of them share one request id from nextRequestId.
         */
        private void enqueueDownloads(List<DescriptionItem> items, boolean firstSet, boolean forced) {
            synchronized (DownloadHelper.lock) {
                if (items != null && !items.isEmpty()) {
                    // Taken before pruning, so it reflects how many items the caller asked for and
                    // picks between the single-item and multi-item toasts below.
                    boolean firstItemDownload = items.size() < 2;
                    long downloadSize = helper.calculateDownloadSize(items);
                    int sizeCalculated = items.size();
                    long requestId = helper.downloadQueue.nextRequestId();
                    if (sizeCalculated > 0) {
                        boolean first = true;
                        for (DescriptionItem item : items) {
                            // Checked before each item; once isAfterCancelPoint returns false for
                            // this request id, the rest of the batch is dropped.
                            if (helper.downloadQueue.isAfterCancelPoint(requestId)) {
                                // Only the first item gets first set to true; firstSet goes in as
                                // checkSpaceIfRestore and forced as wifiOnly, and a false result
                                // ends the batch.
                                if (!helper.startDownload(requestId, item, first, downloadSize, sizeCalculated, firstSet, forced, null)) {
                                    return;
                                }
                                first = false;
                            } else {
                                Log log = helper.log;
                                Object[] args = {requestId};
                                return;
                            }
                        }
                        return;
                    }
                    // Every item was pruned. For example, two items that are both already queued
                    // leave sizeCalculated at 0 with firstItemDownload false, so the toast is ny
                    // when firstSet is true and nx otherwise.
                    if (firstSet) {
                        if (firstItemDownload) {
                            helper.showMessage(R.string.jS, false);
                        } else {
                            helper.showMessage(R.string.ny, false);
                        }
                    } else if (firstItemDownload) {
                        helper.showMessage(R.string.jR, false);
                    } else {
                        helper.showMessage(R.string.nx, false);
                    }
                } else if (firstSet) {
                    helper.showMessage(R.string.nA, false);
                } else {
                    helper.showMessage(R.string.nz, false);
                }
            }
        }

        /**
         * Posted to the main looper after the notify from startProgress on the same thread, so the
         * cancel runs after the notification has been shown.
         */
        private void notifyProgressEnd(final long start) {
            helper.handler.post(new Runnable() {

                @Override
                public void run() {
                    helper.notificationManager.cancel(53657);
                }
            });
        }

        /**
         * Builds the notification on the calling thread but posts notify to the main looper; the
         * returned time is what callers pass to notifyProgressEnd.
         */
        private long startProgress() {
            final long start = System.currentTimeMillis();
            final Notification notification = helper.notificationCreator.createNotification(53657);
            helper.handler.post(new Runnable() {

                @Override
                public void run() {
                    helper.notificationManager.notify(53657, notification);
                }
            });
            return start;
        }
    }
}

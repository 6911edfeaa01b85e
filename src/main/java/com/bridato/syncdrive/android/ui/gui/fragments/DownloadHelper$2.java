package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Notification;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.workers.FileControllerImpl;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Background job built by DownloadHelper.startDownloadTask. It expands one source into items and
 * enqueues them.
 */
class DownloadHelper$2 implements Runnable {
    final DownloadHelper helper;
    final QueryDto query;
    final boolean firstSet;
    final boolean forced;
    final List<DescriptionItem> items;
    final ShareDescriptionItem shareItem;
    final List<DescriptionItem> selectedItems;

    DownloadHelper$2(DownloadHelper helper, QueryDto query, boolean firstSet, boolean forced, List<DescriptionItem> items, ShareDescriptionItem shareItem, List<DescriptionItem> selectedItems) {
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
        // Only the first non-null source is used, in this order.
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
            // collectShareItems returns null or an empty list when nothing was found.
            if (allItemsToDownload != null && !allItemsToDownload.isEmpty()) {
                enqueueDownloads(allItemsToDownload, firstSet, forced);
            }
        } else if (selectedItems != null) {
            if (selectedItems.size() > 1) {
                // Multi-file feedback is recorded only for more than one selected item and never
                // during a restore.
                if (!helper.downloadItemHolder.isRestoreInProgress()) {
                    helper.appFeedback.recordSuccess("multi_file_download");
                }
            }
            // The caller's list is passed on unchanged, so the filtering in calculateDownloadSize
            // removes items from it.
            enqueueDownloads(selectedItems, firstSet, forced);
        }
    }

    /**
     * Expands each group into its members with a paged query, sorted by name ascending from item
     * 1. Non-group items are skipped. Any ModelException discards everything gathered so far and
     * returns null.
     */
    private List<DescriptionItem> collectGroupItems(List<DescriptionItem> items) {
        helper.showMessage(R.string.pr, true);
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
                    listQuery.setCollectionName(groupItem.getGroupUID());
                    listQuery.setAlbumName(groupItem.getCollectionName());

                    if (groupItem instanceof SongGroupsDescriptionItem) {
                        listQuery.setTypeOfItem("SONG_WITH_SPECIFIC_PLAYLIST");
                    } else if (groupItem instanceof VideoCollectionsDescriptionItem) {
                        listQuery.setTypeOfItem("MOVIES_WITH_SPECIFIC_COLLECTION");
                    } else if (groupItem instanceof PictureAlbumsDescriptionItem) {
                        listQuery.setTypeOfItem("PICTURES_WITH_SPECIFIC_ALBUM");
                    } else if (groupItem instanceof GalleryAlbumsDescriptionItem) {
                        listQuery.setTypeOfItem("GALLERY_WITH_SPECIFIC_ALBUM");
                    }
                    // Only groups that got a type above are queried.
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
        // Reached on both success and failure, so the progress notification is always cleared
        // here.
        notifyProgressEnd(start);
        return allItemsToDownload;
    }

    /**
     * Mutates the given query's mode, sorting and start item. On error it shows a toast and
     * returns the list as it stands, never null.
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

    private List<DescriptionItem> collectShareItems(final ShareDescriptionItem shareItem) {
        List<DescriptionItem> allItemsToDownload = new ArrayList<DescriptionItem>();
        // With no groups, this returns an empty list without a toast or progress notification, and
        // run() then enqueues nothing.
        if (shareItem.getResourceSummaryGroupCount() > 0) {
            helper.showMessage(R.string.pr, true);
            long start = startProgress();
            for (ResourceSummaryGroup summary : shareItem.getResourceSummaryGroups()) {
                List<ShareResourceDescriptionItem> shareResources = null;
                try {
                    // Special groups are skipped here. getShareResources is the one that fetches
                    // them.
                    if (CsDtoBuilder.isSpecialGroup(summary) || CsDtoBuilder.isOtherSpecialGroup(summary)) {
                        continue;
                    }
                    shareResources = helper.shareResourcesQueryController
                            .fetchAllResources(shareItem.getContentToken(), summary.getType(), summary.getSubType(), 40, false);
                } catch (ModelException e) {
                    // A failed group shows a toast, and the loop moves on to the next group.
                    helper.showMessage(R.string.ss, true);
                }
                if (shareResources != null) {
                    int tooBigMediaCount = 0;
                    for (ShareResourceDescriptionItem resource : shareResources) {
                        // Each resource is classed as a plain file, a folder or a playlist.
                        // Anything else is only skipped.
                        if (!CsDtoBuilder.isSpecialResource(resource) && !CsDtoBuilder.isOtherSpecialResource(resource)
                                && !"playlist".equalsIgnoreCase(resource.getType()) && !CsDtoBuilder.isFolder(resource)) {
                            // Plain file resource: added directly
                            try {
                                allItemsToDownload.add(helper.remoteDescriptionFactory.createShareItem(shareItem, resource,
                                        helper.csDtoBuilder));
                            } catch (ModelException e) {
                                // Failures with a positive size are only counted. Either way the
                                // resource is not added.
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
                            // Location and permission come from the group's sample, not from this
                            // resource.
                            query.setShareLocation(summary.getSample().getLocation());
                            query.setServer(helper.remoteDescriptionFactory.findDvLink(summary.getSample(), false));
                            // Goes through the file controller. Subfolders in the result are
                            // dropped rather than expanded.
                            List<DescriptionItem> allFolderFiles = queryFileItems(query);
                            if (allFolderFiles != null && !allFolderFiles.isEmpty()) {
                                for (DescriptionItem folderFileItem : allFolderFiles) {
                                    if (!(folderFileItem instanceof FolderDescriptionItem)) {
                                        allItemsToDownload.add(folderFileItem);
                                    }
                                }
                            }
                        } else if ("playlist".equalsIgnoreCase(resource.getType())) {
                            ShareResourcesQueryDto query = new ShareResourcesQueryDto();
                            // Only image, video and audio subtypes are queried. Other playlists
                            // are skipped.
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
     * Only FileControllerImpl offers getAllItems. With any other controller the result is null,
     * and callers treat null as nothing to download.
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
     * The class-wide lock keeps batches from interleaving. One request id covers the whole batch.
     */
    private void enqueueDownloads(List<DescriptionItem> items, boolean firstSet, boolean forced) {
        synchronized (DownloadHelper.lock) {
            if (items != null && !items.isEmpty()) {
                // Taken before filtering. For example, three selected items that are all already
                // queued still count as a multi-item request.
                boolean firstItemDownload = items.size() < 2;
                long downloadSize = helper.calculateDownloadSize(items);
                int sizeCalculated = items.size();
                long requestId = helper.downloadQueue.nextRequestId();
                if (sizeCalculated > 0) {
                    boolean first = true;
                    for (DescriptionItem item : items) {
                        // Once a cancel-all covers this request id, the rest of the batch is
                        // abandoned.
                        if (helper.downloadQueue.isAfterCancelPoint(requestId)) {
                            // first is true only for the first item started. The first refusal
                            // ends the batch, and the remaining items are not started.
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
                // Reached only when filtering removed every item. The message depends on firstSet
                // and on whether one or several items were requested.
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

    private void notifyProgressEnd(final long start) {
        helper.handler.post(new Runnable() {

            @Override
            public void run() {
                // Uses the same id that startProgress posts, so this clears that notification.
                helper.notificationManager.cancel(53657);
            }
        });
    }

    /**
     * Posts the progress notification on the main thread and returns the start time.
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

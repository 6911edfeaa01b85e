/*
 * Starts a download of one item. It fills a Bundle from a DescriptionItem and executes the
 * FileAction that SyncListener returns for a new DownloadQueue request id. Progress and results go
 * to the inherited actionListener. cancel acts only once ready is set, which StartTransferTask
 * does after startTransfer returns. It then cancels all active downloads and wakes any thread
 * waiting on the shared lock.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

public class DownloadTransferOperation extends TransferOperation {

    private ApiConfigManager apiConfigManager;
    private Provider<DownloadQueue> downloadQueueProvider;

    @Override
    public final void cancel() {
        // Before ready is set, cancel does nothing, so a cancel that arrives while startTransfer
        // is still running is dropped.
        if (ready) {
            final DownloadQueue downloadQueue = downloadQueueProvider.get();
            if (downloadQueue.isTransferActive()) {
                downloadQueue.cancelAll();
            }
            // Any thread waiting on lock is woken even when no download was active.
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    @Override
    protected final void startTransfer(DescriptionItem descriptionItem) {
        final FileActionListener listener = actionListener;
        // Each transfer takes a new request id, which is then used to look up its FileAction.
        long requestId = downloadQueueProvider.get().nextRequestId();
        final Bundle bundle = new Bundle();
        String downloadUrl = descriptionItem.getDownloadUrl();
        // The download URL is preferred, and the id path of the file is used when there is none.
        if (downloadUrl != null) {
            bundle.putString("path", descriptionItem.getDownloadUrl());
        } else {
            bundle.putString("path", descriptionItem.getIdPathFile());
        }
        String itemType = descriptionItem.getFileType();
        // Matching uses contains, so any type string holding "SONG" gets a mime type.
        if (itemType != null && itemType.contains("SONG")) {
            bundle.putString("mime_type", descriptionItem.getContentType().getType());
        }
        // With the flag on, MOVIE, PICTURE, SONG and DOCUMENT types get a content token; with it
        // off, only MOVIE and PICTURE do. For example, a SONG item gets a token only when the flag
        // is on.
        if (apiConfigManager.isContentTokenForAllTypes()) {
            if (itemType != null && (itemType.contains("MOVIE") || itemType.contains("PICTURE") || itemType.contains("SONG") || itemType.contains("DOCUMENT"))) {
                bundle.putString("content_token", descriptionItem.getContentToken());
            }
        } else if (itemType != null && (itemType.contains("MOVIE") || itemType.contains("PICTURE"))) {
            bundle.putString("content_token", descriptionItem.getContentToken());
        }
        bundle.putString("item_type", itemType);
        // getContentType() is used without a null check here and at the two other uses, so it must
        // be non-null for every item.
        bundle.putLong("size", descriptionItem.getContentType().getSize());
        bundle.putString("title", descriptionItem.getFileName());
        bundle.putString("name", descriptionItem.getFileName());

        List<DescriptionItem> resultList = new ArrayList<DescriptionItem>();
        resultList.add(descriptionItem);
        // The item is wrapped as a one-element result list; the batch fields below describe a
        // batch of one whose total size equals the item's size.
        DescriptionContainer descriptionContainer = new DescriptionContainer();
        descriptionContainer.setResultList(resultList);

        bundle.putSerializable("description_container", descriptionContainer);
        bundle.putBoolean("is_first", true);
        bundle.putLong("overall_size", descriptionItem.getContentType().getSize());
        bundle.putInt("batch_item_count", 1);
        bundle.putBoolean("checkSpace", true);
        bundle.putBoolean("wifiOnly", false);
        bundle.putString("download_dir", descriptionItem.getParentFolderPath());
        // The FileAction is looked up by the request id taken above; a null result would throw at
        // execute.
        final FileAction action = syncListener.getFileActionById(requestId);
        action.execute(bundle, listener);
    }

}

/*
 * Sets up a download action that saves an item for offline access. It builds the item query from
 * the arguments bundle and keeps the item's offline-access state in step with the base class's
 * download lifecycle. buildQuery copies the name, size, type, content token, share uid and server
 * from the bundle, and always asks for the full file with the offline flag set. Song and movie
 * items get a playable URL built from the item's content token instead of the stored path. Each
 * mark hook first lets the superclass run, then sets PENDING, DOWNLOADED or FAILED on the item.
 */
package com.bridato.syncdrive.android.ui.offline.fileactions;

import android.content.Context;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.appfeedback.AppFeedback;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.TypeRecognizationUtils;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.NotificationHandlerFactory;
import com.bridato.syncdrive.android.ui.util.PlayableUrlHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DescriptionItem.OfflineAccessItemState;
import com.minonia.storage.DataStorage;
import com.minonia.util.Log;

public class OfflineAccessFileAction extends DownloadFileAction
{
    /**
     * Builds the stream URLs that replace the path for song and movie items. It is set once in the
     * constructor and never replaced.
     */
    private final PlayableUrlHelper playableUrlHelper;

    public OfflineAccessFileAction(Log log, Converter converter, TypeRecognizationUtils typeRecognizer, DownloadDescriptionItemHolder itemHolder, ApiConfigManager apiConfigManager, DownloadQueue downloadQueue, DataStorage dataStorage, FileDownloadController fileDownloadController, ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, LocalDescriptionHelper localDescriptionHelper, NetworkSwitchingDialogs networkingDialogs, ToastFactory toastFactory, NotificationHandlerFactory notificationHandlerFactory, TransferStatusActivityUtils transferStatusActivityUtils, Context context, long actionType, InstrumentationManager instrumentation, PlayableUrlHelper aPlayableUrlHelper, PermissionManager permissionManager, AppFeedback appFeedback)
    {
        // Every shared collaborator goes to the download base class; this subclass keeps only the
        // URL helper.
        super(log, converter, typeRecognizer, itemHolder, apiConfigManager, downloadQueue, dataStorage, fileDownloadController, thumbnailCacheManagerProvider, localDescriptionHelper, networkingDialogs, toastFactory, notificationHandlerFactory, transferStatusActivityUtils, context, actionType, instrumentation, permissionManager, appFeedback);
        this.playableUrlHelper = aPlayableUrlHelper;
    }

    @Override
    public final int getActionId()
    {
        // Fixed identifier this action reports to callers of getActionId.
        return 16;
    }

    @Override
    protected final ItemQueryDto buildQuery(DescriptionItem descriptionItem)
    {
        // The arguments bundle is a precondition here: if it is null, the first getString call
        // below throws a NullPointerException.
        final Bundle bundle = this.getArguments();
        final ItemQueryDto itemQueryDto = new ItemQueryDto();
        itemQueryDto.setTypeOfItem(bundle.getString("item_type"));
        itemQueryDto.setOnlyPreview(false);
        String s = bundle.getString("path");
        itemQueryDto.setMimeType("");
        itemQueryDto.setFileName(bundle.getString("name"));
        // Bundle.getLong returns 0 when the "size" key is absent, so a missing size reaches the
        // query as zero.
        itemQueryDto.setSize(bundle.getLong("size"));
        itemQueryDto.setContentToken(bundle.getString("content_token"));
        itemQueryDto.setDownloadForOffline(true);
        // This is a substring test, so a type string that merely contains "SONG" also takes the
        // mp3 URL. SONG is tested first, so a type containing both words gets the mp3 URL and
        // never the alternate one. Both branches read the token from descriptionItem, not from the
        // bundle, so the item must be non-null when the type matches.
        if (itemQueryDto.getTypeOfItem().contains("SONG")) {
            s = this.playableUrlHelper.buildMp3Url(descriptionItem.getContentToken());
        } else if (itemQueryDto.getTypeOfItem().contains("MOVIE")) {
            s = this.playableUrlHelper.buildAlternateUrl(descriptionItem.getContentToken());
        }
        // The path is the bundle's "path" value for other types, or the built stream URL for songs
        // and movies.
        itemQueryDto.setPath(new Path(s));
        itemQueryDto.setShareUid(bundle.getString("share_uid"));
        itemQueryDto.setServer(bundle.getString("server"));
        return itemQueryDto;
    }

    @Override
    protected final void markPending(DescriptionItem descriptionItem)
    {
        // The superclass runs first, and it gets the call even for a null item. Only a non-null
        // item gets its offline state changed.
        super.markPending(descriptionItem);
        if (descriptionItem != null) {
            descriptionItem.setOfflineAccessItemState(DescriptionItem.OfflineAccessItemState.PENDING);
        }
    }

    @Override
    protected final void markDownloaded(DescriptionItem descriptionItem)
    {
        super.markDownloaded(descriptionItem);
        if (descriptionItem != null) {
            descriptionItem.setOfflineAccessItemState(DescriptionItem.OfflineAccessItemState.DOWNLOADED);
        }
    }

    @Override
    protected final void markFailed(DescriptionItem descriptionItem)
    {
        super.markFailed(descriptionItem);
        if (descriptionItem != null) {
            descriptionItem.setOfflineAccessItemState(DescriptionItem.OfflineAccessItemState.FAILED);
        }
    }
}

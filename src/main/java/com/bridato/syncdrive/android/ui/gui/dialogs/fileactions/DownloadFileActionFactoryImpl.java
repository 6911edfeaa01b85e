/*
 * Builds download and offline-access file actions from one shared set of injected dependencies.
 * The injector supplies every collaborator once, through the constructor. Each create call then
 * passes those same instances, plus the caller's long argument, to a new action object, so all
 * actions from one factory share the queue, controller, storage and other services. The two create
 * methods differ only in the action class, and in the offline action also receiving the
 * PlayableUrlHelper.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;

import com.bridato.syncdrive.android.model.appfeedback.AppFeedback;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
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
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.NotificationHandlerFactory;
import com.bridato.syncdrive.android.ui.offline.fileactions.OfflineAccessFileAction;
import com.bridato.syncdrive.android.ui.util.PlayableUrlHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.storage.DataStorage;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class DownloadFileActionFactoryImpl implements DownloadFileActionFactory {

    /**
     * Every field is final and set once in the constructor, and each is passed unchanged to the
     * actions created below.
     */
    private final Log log;

    private final Converter converter;

    private final TypeRecognizationUtils typeRecognizationUtils;

    private final DownloadDescriptionItemHolder downloadDescriptionItemHolder;

    private final ApiConfigManager apiConfigManager;

    private final DownloadQueue downloadQueue;

    private final DataStorage dataStorage;

    private final FileDownloadController fileDownloadController;

    private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;

    private final LocalDescriptionHelper localDescriptionHelper;

    private final NetworkSwitchingDialogs networkSwitchingDialogs;

    private final ToastFactory toastFactory;

    private final NotificationHandlerFactory notificationHandlerFactory;

    private final TransferStatusActivityUtils transferStatusActivityUtils;

    private final Context context;

    private final InstrumentationManager instrumentationManager;

    /**
     * Only createOfflineAccessFileAction uses this; createDownloadFileAction does not pass it.
     */
    private final PlayableUrlHelper playableUrlHelper;

    private final PermissionManager permissionManager;

    private final AppFeedback appFeedback;

    @Inject
    public DownloadFileActionFactoryImpl(final Log log, final Converter converter,
                                         final TypeRecognizationUtils typeRecognizationUtils,
                                         final DownloadDescriptionItemHolder downloadDescriptionItemHolder,
                                         final ApiConfigManager apiConfigManager, final DownloadQueue downloadQueue,
                                         final DataStorage dataStorage,
                                         final FileDownloadController fileDownloadController,
                                         ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
                                         LocalDescriptionHelper localDescriptionHelper,
                                         NetworkSwitchingDialogs networkSwitchingDialogs,
                                         ToastFactory toastFactory,
                                         NotificationHandlerFactory notificationHandlerFactory,
                                         @Named("download") TransferStatusActivityUtils transferStatusActivityUtils,
                                         Context context,
                                         InstrumentationManager instrumentationManager,
                                         PlayableUrlHelper playableUrlHelper,
                                         PermissionManager permissionManager,
                                         AppFeedback appFeedback) {
        this.log = log;
        this.converter = converter;
        this.typeRecognizationUtils = typeRecognizationUtils;
        this.downloadDescriptionItemHolder = downloadDescriptionItemHolder;
        this.apiConfigManager = apiConfigManager;
        this.downloadQueue = downloadQueue;
        this.dataStorage = dataStorage;
        this.fileDownloadController = fileDownloadController;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.localDescriptionHelper = localDescriptionHelper;
        this.networkSwitchingDialogs = networkSwitchingDialogs;
        this.toastFactory = toastFactory;
        this.notificationHandlerFactory = notificationHandlerFactory;
        this.transferStatusActivityUtils = transferStatusActivityUtils;
        this.context = context;
        this.instrumentationManager = instrumentationManager;
        this.playableUrlHelper = playableUrlHelper;
        this.permissionManager = permissionManager;
        this.appFeedback = appFeedback;
    }

    /**
     * Returns a new DownloadFileAction on each call. The arguments are positional: the caller's
     * value goes after context and before the InstrumentationManager, so any change to the
     * DownloadFileAction constructor's parameter order needs a matching change here.
     */
    @Override
    public final DownloadFileAction createDownloadFileAction(long itemIdsToDownload) {
        return new DownloadFileAction(log, converter, typeRecognizationUtils,
                downloadDescriptionItemHolder, apiConfigManager, downloadQueue,
                dataStorage, fileDownloadController, thumbnailCacheManagerProvider,
                localDescriptionHelper, networkSwitchingDialogs, toastFactory,
                notificationHandlerFactory, transferStatusActivityUtils, context,
                itemIdsToDownload, this.instrumentationManager, permissionManager, appFeedback);
    }

    /**
     * Returns a new OfflineAccessFileAction on each call. Its arguments match
     * createDownloadFileAction up to the InstrumentationManager, then add playableUrlHelper before
     * permissionManager and appFeedback.
     */
    @Override
    public final OfflineAccessFileAction createOfflineAccessFileAction(long itemIdsToDownload) {
        return new OfflineAccessFileAction(log, converter, typeRecognizationUtils,
                downloadDescriptionItemHolder, apiConfigManager, downloadQueue,
                dataStorage, fileDownloadController, thumbnailCacheManagerProvider,
                localDescriptionHelper, networkSwitchingDialogs, toastFactory,
                notificationHandlerFactory, transferStatusActivityUtils, context,
                itemIdsToDownload, this.instrumentationManager,
                playableUrlHelper, permissionManager, appFeedback);
    }
}

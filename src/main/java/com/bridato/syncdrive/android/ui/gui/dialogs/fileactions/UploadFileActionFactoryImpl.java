/*
 * Builds UploadFileAction objects on demand from a fixed set of injected collaborators. The
 * singleton keeps twenty-four shared dependencies plus one provider. Each create call takes an
 * UploadStatusUiUpdater from that provider and passes it, the shared dependencies and the caller's
 * context into a new action. Nothing is cached between calls, so the actions differ only in the
 * context and updater each one receives.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.res.Resources;

import com.bridato.syncdrive.android.model.application.WifiConnectionStateListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Holds the shared dependencies; each create call builds a new (non-silent) upload action whose
 * context is the given activity, with its own status updater.
 */
@Singleton
public class UploadFileActionFactoryImpl implements UploadFileActionFactory {
    private final Log log;
    private final SyncUtils syncUtils;
    private final PreferencesEndPoint preferences;
    private final Converter converter;
    private final NotificationUtils notificationUtils;
    private final PreferenceManager preferenceManager;
    private final ApiConfigManager apiConfigManager;
    private final SyncState syncState;
    private final UploadQueue uploadQueue;
    private final NotificationManager notificationManager;
    private final LocalDescriptionHelper localDescriptionHelper;
    /**
     * Stored as a provider, not an instance, so create can call get() once per action instead of
     * every action receiving one updater held by the factory.
     */
    private final Provider<UploadStatusUiUpdater> statusUiUpdaterProvider;
    private final LocalDataEndPoint localDataEndPoint;
    private final StorageMeterTaskFactory storageMeterTaskFactory;
    private final Resources resources;
    /**
     * A download controller is handed to every upload action, alongside the upload queue.
     */
    private final FileDownloadController downloadController;
    private final WifiStatusProvider wifiStatusProvider;
    private final ToastFactory toastFactory;
    private final WifiConnectionStateListener wifiStateListener;
    private final WarningFactory warningFactory;
    private final TransferStatusActivityUtils transferStatusUtils;
    private final NetworkSwitchingDialogs networkSwitchingDialogs;
    private final PackageSignatureHelper packageSignatureHelper;
    private final ActivityRuntimeState runtimeState;
    private final PackageNameHelper packageNameHelper;

    /**
     * Stores each argument as given, with no null checks. The factory's whole state is these final
     * references, so they cannot change after construction.
     */
    @Inject
    public UploadFileActionFactoryImpl(Log log,
            SyncUtils syncUtils,
            PreferencesEndPoint preferences,
            Converter converter,
            NotificationUtils notificationUtils,
            PreferenceManager preferenceManager,
            ApiConfigManager apiConfigManager,
            SyncState syncState,
            UploadQueue uploadQueue,
            NotificationManager notificationManager,
            LocalDescriptionHelper localDescriptionHelper,
            Provider<UploadStatusUiUpdater> statusUiUpdaterProvider,
            LocalDataEndPoint localDataEndPoint,
            StorageMeterTaskFactory storageMeterTaskFactory,
            Resources resources,
            FileDownloadController downloadController,
            WifiStatusProvider wifiStatusProvider,
            ToastFactory toastFactory,
            WifiConnectionStateListener wifiStateListener,
            WarningFactory warningFactory,
            @Named("upload") TransferStatusActivityUtils transferStatusUtils,
            NetworkSwitchingDialogs networkSwitchingDialogs,
            PackageSignatureHelper packageSignatureHelper,
            ActivityRuntimeState runtimeState,
            PackageNameHelper packageNameHelper) {
        this.log = log;
        this.syncUtils = syncUtils;
        this.preferences = preferences;
        this.converter = converter;
        this.notificationUtils = notificationUtils;
        this.preferenceManager = preferenceManager;
        this.apiConfigManager = apiConfigManager;
        this.syncState = syncState;
        this.uploadQueue = uploadQueue;
        this.notificationManager = notificationManager;
        this.localDescriptionHelper = localDescriptionHelper;
        this.statusUiUpdaterProvider = statusUiUpdaterProvider;
        this.localDataEndPoint = localDataEndPoint;
        this.storageMeterTaskFactory = storageMeterTaskFactory;
        this.resources = resources;
        this.downloadController = downloadController;
        this.wifiStatusProvider = wifiStatusProvider;
        this.toastFactory = toastFactory;
        this.wifiStateListener = wifiStateListener;
        this.warningFactory = warningFactory;
        this.transferStatusUtils = transferStatusUtils;
        this.networkSwitchingDialogs = networkSwitchingDialogs;
        this.packageSignatureHelper = packageSignatureHelper;
        this.runtimeState = runtimeState;
        this.packageNameHelper = packageNameHelper;
    }

    /**
     * The parameter is named activity but typed Context, so any Context, including one that is not
     * an activity, is accepted and forwarded as is.
     */
    @Override
    public final UploadFileAction create(Context activity) {
        // The arguments are positional, and the context goes between networkSwitchingDialogs and
        // packageSignatureHelper rather than at the end. statusUiUpdaterProvider.get() is called
        // here, once per action. Keep this argument order in step with the UploadFileAction
        // constructor when adding or moving a dependency.
        return new UploadFileAction(log, syncUtils, preferences, converter, notificationUtils, preferenceManager, apiConfigManager, syncState, uploadQueue, notificationManager, localDescriptionHelper, statusUiUpdaterProvider.get(), localDataEndPoint, storageMeterTaskFactory, resources, downloadController, wifiStatusProvider, toastFactory, wifiStateListener, warningFactory, transferStatusUtils, networkSwitchingDialogs, activity, packageSignatureHelper, runtimeState, packageNameHelper);
    }
}

/*
 * A singleton factory that creates one NotificationHandler for each DownloadFileAction. It keeps
 * the collaborators it was constructed with and passes them into every handler it builds. The only
 * value that changes from call to call is the action.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.content.Context;

import com.bridato.syncdrive.android.model.application.WifiConnectionStateListener;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileAction;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * One shared instance, so every handler it creates gets the same preference store, queue, logger
 * and context objects.
 */
@Singleton
public class NotificationHandlerFactoryImpl implements NotificationHandlerFactory {

    private final NotificationUtils notificationUtils;
    private final DownloadDescriptionItemHolder downloadItemHolder;
    private final Log log;
    private final DownloadQueue downloadQueue;
    private final WifiConnectionStateListener wifiConnectionStateListener;
    private final WifiStatusProvider wifiStatusProvider;
    private final WarningFactory warningFactory;
    private final TransferStatusActivityUtils transferStatusActivityUtils;
    private final Context context;
    private final PackageSignatureHelper packageSignatureHelper;
    private final PackageNameHelper packageNameHelper;
    private final PreferencesEndPoint preferencesEndPoint;

    @Inject
    public NotificationHandlerFactoryImpl(PreferencesEndPoint preferencesEndPoint,
            NotificationUtils notificationUtils, DownloadDescriptionItemHolder downloadItemHolder,
            Log log, DownloadQueue downloadQueue,
            WifiConnectionStateListener wifiConnectionStateListener,
            WifiStatusProvider wifiStatusProvider, WarningFactory warningFactory,
            @Named("download") TransferStatusActivityUtils transferStatusActivityUtils,
            Context context, PackageSignatureHelper packageSignatureHelper,
            PackageNameHelper packageNameHelper) {
        this.preferencesEndPoint = preferencesEndPoint;
        this.notificationUtils = notificationUtils;
        this.downloadItemHolder = downloadItemHolder;
        this.log = log;
        this.downloadQueue = downloadQueue;
        this.wifiConnectionStateListener = wifiConnectionStateListener;
        this.wifiStatusProvider = wifiStatusProvider;
        this.warningFactory = warningFactory;
        this.transferStatusActivityUtils = transferStatusActivityUtils;
        this.context = context;
        this.packageSignatureHelper = packageSignatureHelper;
        this.packageNameHelper = packageNameHelper;
    }

    /**
     * Each call builds a new handler and caches nothing, so two calls with the same action give
     * two independent handlers. The argument order must match the NotificationHandler
     * constructor's parameter order, since several parameters could be confused if swapped.
     */
    @Override
    public final NotificationHandler createHandler(DownloadFileAction action) {
        return new NotificationHandler(preferencesEndPoint, notificationUtils, downloadItemHolder, log, downloadQueue, warningFactory, transferStatusActivityUtils, context, action, packageSignatureHelper, packageNameHelper);
    }

}

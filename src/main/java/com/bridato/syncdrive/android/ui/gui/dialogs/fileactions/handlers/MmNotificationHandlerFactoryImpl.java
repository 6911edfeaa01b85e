/*
 * Creates MmNotificationHandler instances from dependencies injected into this singleton. The
 * TransferStatusActivityUtils it receives is the binding named "download". Each create() call
 * returns a new handler, but handlers still share a single cached notification through that
 * class's static fields.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.content.Context;

import com.bridato.syncdrive.android.model.application.WifiConnectionStateListener;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class MmNotificationHandlerFactoryImpl implements MmNotificationHandlerFactory {
    private final NotificationUtils notificationUtils;
    private final WifiConnectionStateListener wifiListener;
    private final TransferStatusActivityUtils transferStatusUtils;
    private final WifiStatusProvider wifiStatusProvider;
    private final Log log;
    private final PreferencesEndPoint preferences;
    private final Context context;
    private final PackageSignatureHelper packageSignatureHelper;
    private final PackageNameHelper packageNameHelper;
    private final WarningFactory warningFactory;

    @Inject
    public MmNotificationHandlerFactoryImpl(
        PreferencesEndPoint preferences,
        NotificationUtils notificationUtils,
        Log log,
        WifiConnectionStateListener wifiListener,
        @Named("download")
        TransferStatusActivityUtils transferStatusUtils,
        WifiStatusProvider wifiStatusProvider,
        WarningFactory warningFactory,
        Context context,
        PackageSignatureHelper packageSignatureHelper,
        PackageNameHelper packageNameHelper) {
        this.preferences = preferences;
        this.notificationUtils = notificationUtils;
        this.transferStatusUtils = transferStatusUtils;
        this.log = log;
        this.wifiListener = wifiListener;
        this.wifiStatusProvider = wifiStatusProvider;
        this.warningFactory = warningFactory;
        this.context = context;
        this.packageSignatureHelper = packageSignatureHelper;
        this.packageNameHelper = packageNameHelper;
    }

    /**
     * Returns a new handler on every call, and this factory keeps no reference to it. Each new
     * handler looks up the NotificationManager and calls getSignature() again in its constructor.
     * Because handlers keep their notification and displayed values in static fields, handlers
     * from separate calls edit the same notification. Calling createRestoreNotification on a
     * second handler keeps the notification the first one built.
     */
    @Override
    public final MmNotificationHandler create() {
            return new MmNotificationHandler(notificationUtils,
                    transferStatusUtils,
                    log, context,
                    packageSignatureHelper,
                    packageNameHelper);
    }
}

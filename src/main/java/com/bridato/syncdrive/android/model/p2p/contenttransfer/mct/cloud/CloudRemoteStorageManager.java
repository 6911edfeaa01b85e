/*
 * Presents cloud storage to the content-transfer SDK as a RemoteStorageManager named "cloud". It
 * builds on PauseableTransport, which takes connectivity, telephony, battery and idle state.
 * Whether it is supported is fixed at construction from a boolean resource. cancel passes the
 * request on to CloudAuthHelper and TransferStatus. Network events refresh TransferStatus
 * notifications after the superclass has handled them. Transfer activity is read from the upload
 * and download queues, fetched through providers on each call.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.transport.DirectUploadHelper;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.PauseableTransport;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.model.util.marshmallow.IdleStateMonitor;
import com.bridato.syncdrive.android.model.util.marshmallow.LightIdleStateMonitor;
import com.bridato.syncdrive.android.model.workers.FileController;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class CloudRemoteStorageManager extends PauseableTransport implements Constants, RemoteStorageManager {

    private final ApiConfigManager apiConfigManager;
    private final Context context;
    private final FileController fileController;
    private final UsageManager usageManager;
    private final DirectUploadHelper directUploadHelper;
    private final Handler handler;
    private final Provider<UploadQueue> uploadQueueProvider;
    private final Provider<DownloadQueue> downloadQueueProvider;
    private final RemoteDescriptionFactory remoteDescriptionFactory;
    private final Provider<RepositoryManager> repositoryManagerProvider;
    private final RemoteFileManager remoteFileManager;
    private final Provider<RemoteFolderManager> remoteFolderManagerProvider;
    private final SyncListener syncListener;
    private final CloudAuthHelper cloudAuthHelper;
    private final TransferStatus transferStatus;
    private final HttpRequest httpRequest;
    private final FileDownloadController fileDownloadController;

    /**
     * Read once in the constructor; isSupported returns it without checking the resource again.
     */
    private final boolean enabledByResource;

    @SuppressWarnings("unused")
    private final ArrayList<String> syncFilePaths = new SyncFilePathList(this);

    @Inject
    public CloudRemoteStorageManager(Log log, PreferencesEndPoint preferencesEndPoint, ApiConfigManager apiConfigManager, Context context, FileController fileController, UsageManager usageManager, DirectUploadHelper directUploadHelper, Provider<UploadQueue> uploadQueueProvider, Provider<DownloadQueue> downloadQueueProvider, RemoteDescriptionFactory remoteDescriptionFactory, @Named("non-sync") Provider<RepositoryManager> repositoryManagerProvider, @Named("non-sync") RemoteFileManager remoteFileManager, @Named("non-sync") Provider<RemoteFolderManager> remoteFolderManagerProvider, SyncListener syncListener, CloudAuthHelper cloudAuthHelper, TransferStatus transferStatus, HttpRequest httpRequest, FileDownloadController fileDownloadController, ConnectivityState connectivityState, TelephonyState telephonyState, BatteryState batteryState, IdleStateMonitor idleStateMonitor, LightIdleStateMonitor lightIdleStateMonitor) {
        // Java requires the superclass constructor to run first; it receives the state monitors
        // that drive pausing.
        super(log, connectivityState, telephonyState, batteryState, idleStateMonitor, lightIdleStateMonitor, preferencesEndPoint);
        enabledByResource = context.getResources().getBoolean(R.bool.cloud_transfer_enabled);
        this.apiConfigManager = apiConfigManager;
        this.context = context;
        this.fileController = fileController;
        this.usageManager = usageManager;
        this.directUploadHelper = directUploadHelper;
        // Bound to the main looper, so work posted to it runs on the UI thread whatever thread
        // built this object.
        handler = new Handler(Looper.getMainLooper());
        this.uploadQueueProvider = uploadQueueProvider;
        this.downloadQueueProvider = downloadQueueProvider;
        this.remoteDescriptionFactory = remoteDescriptionFactory;
        this.repositoryManagerProvider = repositoryManagerProvider;
        this.remoteFileManager = remoteFileManager;
        this.remoteFolderManagerProvider = remoteFolderManagerProvider;
        this.syncListener = syncListener;
        this.cloudAuthHelper = cloudAuthHelper;
        this.transferStatus = transferStatus;
        this.httpRequest = httpRequest;
        this.fileDownloadController = fileDownloadController;
    }

    @Override
    public final String getName() {
        return "cloud";
    }

    @Override
    public final boolean isSupported() {
        return enabledByResource;
    }

    @Override
    public final void prepare() {

    }

    @Override
    public final void release() {

    }

    @Override
    public final void cancel() {
        // The order matters. The stopped flag is set first, so the updateNotifications call inside
        // cancelOperations clears notifications instead of scheduling checks. The authentication
        // flag is cleared last, which wakes any thread waiting on CloudAuthHelper's lock.
        cloudAuthHelper.cancelTransfers();
        transferStatus.cancelOperations();
        cloudAuthHelper.setAuthenticated(false);
    }

    @Override
    public final void onNetworkTypeChanged(int type) {
        // The superclass updates its network state before notifications are refreshed from it.
        super.onNetworkTypeChanged(type);
        transferStatus.updateNotifications();
    }

    @Override
    public final void onNetworkLost() {
        super.onNetworkLost();
        transferStatus.updateNotifications();
    }

    @Override
    public void onBatteryLow() {

    }

    @Override
    public void onBatteryOk() {

    }

    /** Roaming rules are applied again for the current network. */
    @Override
    public final void onRoamingStarted() {
        // Reuses onNetworkTypeChanged with the current type, so the superclass sees the network
        // again and notifications refresh.
        onNetworkTypeChanged(getNetworkType());
    }

    @Override
    public final void onRoamingStopped() {
        // Clears bit 128 in stateFlags, then passes the same bit value to resume.
        stateFlags &= ~128;
        resume(128);
    }

    /** A transfer runs while the upload or the download queue is busy. */
    @Override
    public final boolean isTransferActive() {
        // Each provider is asked on every call. The || short-circuits, so when an upload is active
        // the download queue is never fetched.
        return uploadQueueProvider.get().isTransferActive() || downloadQueueProvider.get().isTransferActive();
    }

    /**
     * Static nested class; it reaches the manager only through the outer reference passed to its
     * constructor.
     */
    static class SyncFilePathList extends ArrayList<String> {
        final CloudRemoteStorageManager outer;

        SyncFilePathList(CloudRemoteStorageManager outer) {
            this.outer = outer;
            add("/inventory.txt");
            add("/settings.txt");
            add("/dc.txt");
            add("/contacts.sync.vcf");
            add("/calllogs.sync.json");
            add("/sms.sync.json");
            add("/mms.sync.json");
            add("/mms.sync.attachments.zip");
        }
    }
}

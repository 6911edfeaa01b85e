/*
 * Runs an upload request built from a bundle of description items. execute filters and checks the
 * items; startUpload then builds the shared in-progress notification, queues the first items on
 * UploadQueue and hands it three callbacks: the upload callback, this object for pause and state
 * events, and a GUI callback. Progress and completion come back through
 * UploadFileAction$UploadFileUploadCallback, which writes into this object's package-private
 * fields, while onStateChanged either asks the user about a paused item or redraws the status
 * text. The in-progress notification is a static field posted under id 3 that MyHandler and all
 * instances share; completion and cancel use 47857, and errors use 47857 or 64017.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.WifiConnectionStateListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.transport.PauseableTransport;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.AsyncTaskWrapper;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.GenericExceptionHelper;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.ClearNotifsBroadcastReceiver;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.UploadDownloadStatusActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.AlertActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory.NotificationWrapper;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningButtonsActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class UploadFileAction implements Constants, FileAction, PauseableTransport.Callback {

    /**
     * Last percentage drawn by the progress callback; onStateChanged redraws it together with the
     * new status text.
     */
    volatile int progress;

    /**
     * Set by showToastOnce and never reset, so each action shows that toast only once.
     */
    volatile boolean toastShown = false;

    /**
     * The bundle of the last execute call, returned by getArguments.
     */
    private Bundle requestBundle;

    final Log log;

    final SyncUtils syncUtils;

    final PreferencesEndPoint preferences;

    final Converter converter;

    private final NotificationUtils notificationUtils;

    final PreferenceManager preferenceManager;

    final ApiConfigManager apiConfigManager;

    final SyncState syncState;

    final UploadQueue uploadQueue;

    final Context context;

    final NotificationManager notificationManager;

    final WifiConnectionStateListener wifiStateListener;

    final ToastFactory toastFactory;

    /**
     * Signature bytes from the package signature helper, attached as cert_bytes to the
     * status-screen intents.
     */
    private final byte[] signature;

    private final PackageNameHelper packageNameHelper;

    private final LocalDescriptionHelper localDescriptionHelper;

    /**
     * Its enabled flag doubles as a cancelled marker: execute clears it, cancel sets it, and
     * onError checks it.
     */
    final UploadStatusUiUpdater statusUiUpdater;

    final LocalDataEndPoint localDataEndPoint;

    final StorageMeterTaskFactory storageMeterTaskFactory;

    private final Resources resources;

    final FileDownloadController downloadController;

    private final WarningFactory warningFactory;

    final TransferStatusActivityUtils transferStatusUtils;

    private final NetworkSwitchingDialogs networkSwitchingDialogs;

    /**
     * Read from the request bundle in execute; in startUpload it selects whether the queue's last
     * item is put back in front.
     */
    private boolean restoreLastFp = false;

    /**
     * Read from a boolean resource in initFields; it suppresses the warning screens and makes the
     * listener receive progress and finish calls.
     */
    boolean silentMode = false;

    /**
     * Created in initFields and passed to the queue as the third callback; its onSuccess handles a
     * false result by cancelling the sync.
     */
    private GuiCallback<Boolean> guiCallback;

    private final ActivityRuntimeState runtimeState;

    /**
     * Created in initFields; startUpload passes it to the queue and calls refreshProgress on it
     * once the first items are queued.
     */
    UploadFileAction$UploadFileUploadCallback uploadCallback;

    /**
     * Counts updateProgress calls since the last layout swap.
     */
    private int layoutRefreshCount = 0;

    /**
     * The static in-progress notification is cleared only when the queue is idle, so an action
     * created during a running upload keeps drawing into the same one. The queue's operation and
     * notification settings are applied in every case, even while it is uploading.
     */
    @SuppressLint("StringFormatMatches")
    public UploadFileAction(Log log,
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
                            UploadStatusUiUpdater statusUiUpdater,
                            LocalDataEndPoint localDataEndPoint,
                            StorageMeterTaskFactory storageMeterTaskFactory,
                            Resources resources,
                            FileDownloadController downloadController,
                            WifiStatusProvider wifiStatusProvider,
                            ToastFactory toastFactory,
                            WifiConnectionStateListener wifiStateListener,
                            WarningFactory warningFactory,
                            TransferStatusActivityUtils transferStatusUtils,
                            NetworkSwitchingDialogs networkSwitchingDialogs,
                            Context context,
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
        this.statusUiUpdater = statusUiUpdater;
        this.localDataEndPoint = localDataEndPoint;
        this.storageMeterTaskFactory = storageMeterTaskFactory;
        this.resources = resources;
        this.downloadController = downloadController;
        this.wifiStateListener = wifiStateListener;
        this.toastFactory = toastFactory;
        this.warningFactory = warningFactory;
        this.transferStatusUtils = transferStatusUtils;
        this.networkSwitchingDialogs = networkSwitchingDialogs;
        this.context = context;
        this.runtimeState = runtimeState;
        this.packageNameHelper = packageNameHelper;
        this.signature = packageSignatureHelper.getSignature();
        silentUpload = false;
        if (!this.uploadQueue.isUploading()) {
            currentNotification = null;
        }

        // The four notification wrappers are built up front; the id comes from a static counter
        // that decreases with every action.
        startNotification = createUploadNotification();
        progressNotification = createDismissNotification();
        errorNotification = createErrorNotification();
        cancelNotification = createCancelNotification();
        notificationId = nextNotificationId();

        // initFields reads silentMode and creates both callbacks before injection and before the
        // handler is registered.
        initFields();
        SyncDriveApplication.getInstance().inject(UploadFileAction.this);
        uploadHandler = new UploadFileAction$MyHandler(this.log, wifiStatusProvider, this.uploadQueue, this.context, this.transferStatusUtils);

        wifiStateListener.addHandler(uploadHandler);
        this.uploadQueue.setOperation(-1, 0);
        this.uploadQueue.setNotificationsEnabled(true);
    }

    /**
     * silentUpload holds only when requested and the queue is not showing notifications. The
     * shared notification is always reset here, and startUpload builds a new one. The queue's
     * operation and notification setting change only when the queue is idle, and a silent upload
     * disables the queue's notifications.
     */
    @SuppressLint("StringFormatMatches")
    public UploadFileAction(Log log,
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
                            UploadStatusUiUpdater statusUiUpdater,
                            LocalDataEndPoint localDataEndPoint,
                            StorageMeterTaskFactory storageMeterTaskFactory,
                            Resources resources,
                            FileDownloadController downloadController,
                            WifiStatusProvider wifiStatusProvider,
                            ToastFactory toastFactory,
                            WifiConnectionStateListener wifiStateListener,
                            WarningFactory warningFactory,
                            TransferStatusActivityUtils transferStatusUtils,
                            NetworkSwitchingDialogs networkSwitchingDialogs,
                            Context context,
                            PackageSignatureHelper packageSignatureHelper,
                            ActivityRuntimeState runtimeState,
                            PackageNameHelper packageNameHelper,
                            boolean isSilentUpload) {
        this.log = log;
        this.toastFactory = toastFactory;
        this.wifiStateListener = wifiStateListener;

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
        this.statusUiUpdater = statusUiUpdater;
        this.localDataEndPoint = localDataEndPoint;
        this.storageMeterTaskFactory = storageMeterTaskFactory;
        this.resources = resources;
        this.downloadController = downloadController;
        this.warningFactory = warningFactory;
        this.transferStatusUtils = transferStatusUtils;
        this.networkSwitchingDialogs = networkSwitchingDialogs;
        this.context = context;
        this.runtimeState = runtimeState;
        this.signature = packageSignatureHelper.getSignature();
        this.packageNameHelper = packageNameHelper;
        // a silent upload is only possible while the queue shows no notifications
        this.silentUpload = isSilentUpload && !this.uploadQueue.isShowingNotifications();
        currentNotification = null;

        startNotification = createUploadNotification();
        progressNotification = createDismissNotification();
        errorNotification = createErrorNotification();
        cancelNotification = createCancelNotification();
        notificationId = nextNotificationId();

        initFields();
        SyncDriveApplication.getInstance().inject(UploadFileAction.this);
        uploadHandler = new UploadFileAction$MyHandler(this.log, wifiStatusProvider, this.uploadQueue, this.context, this.transferStatusUtils);
        wifiStateListener.addHandler(uploadHandler);
        if (!this.uploadQueue.isUploading()) {
            this.uploadQueue.setOperation(-1, 0);
            this.uploadQueue.setNotificationsEnabled(!silentUpload);
        }
    }

    /**
     * silentUpload stays false in this variant. isSilentUpload only picks the queue operation: 2
     * for a silent request without restore, and -1 otherwise. restoreLastFp is handed to the
     * queue, and queue notifications are always enabled.
     */
    public UploadFileAction(Log log,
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
                            UploadStatusUiUpdater statusUiUpdater,
                            LocalDataEndPoint localDataEndPoint,
                            StorageMeterTaskFactory storageMeterTaskFactory,
                            Resources resources,
                            FileDownloadController downloadController,
                            WifiStatusProvider wifiStatusProvider,
                            ToastFactory toastFactory,
                            WifiConnectionStateListener wifiStateListener,
                            WarningFactory warningFactory,
                            TransferStatusActivityUtils transferStatusUtils,
                            NetworkSwitchingDialogs networkSwitchingDialogs,
                            Context context,
                            PackageSignatureHelper packageSignatureHelper,
                            ActivityRuntimeState runtimeState,
                            PackageNameHelper packageNameHelper,
                            boolean isSilentUpload,
                            boolean restoreLastFp) {
        this.log = log;
        this.wifiStateListener = wifiStateListener;
        this.syncUtils = syncUtils;
        this.preferences = preferences;
        this.converter = converter;
        this.notificationUtils = notificationUtils;
        this.preferenceManager = preferenceManager;
        this.apiConfigManager = apiConfigManager;
        this.syncState = syncState;
        this.uploadQueue = uploadQueue;
        this.notificationManager = notificationManager;
        this.toastFactory = toastFactory;
        this.localDescriptionHelper = localDescriptionHelper;
        this.statusUiUpdater = statusUiUpdater;
        this.localDataEndPoint = localDataEndPoint;
        this.storageMeterTaskFactory = storageMeterTaskFactory;
        this.resources = resources;
        this.downloadController = downloadController;
        this.warningFactory = warningFactory;
        this.transferStatusUtils = transferStatusUtils;
        this.networkSwitchingDialogs = networkSwitchingDialogs;
        this.context = context;
        this.runtimeState = runtimeState;
        this.signature = packageSignatureHelper.getSignature();
        this.packageNameHelper = packageNameHelper;
        silentUpload = false;
        currentNotification = null;

        startNotification = createUploadNotification();
        progressNotification = createDismissNotification();
        errorNotification = createErrorNotification();
        cancelNotification = createCancelNotification();
        notificationId = nextNotificationId();

        initFields();
        SyncDriveApplication.getInstance().inject(UploadFileAction.this);
        uploadHandler = new UploadFileAction$MyHandler(this.log, wifiStatusProvider, this.uploadQueue, this.context, transferStatusUtils);
        wifiStateListener.addHandler(uploadHandler);
        this.uploadQueue.setRestoreLastFp(restoreLastFp);
        if (isSilentUpload && !restoreLastFp) {
            this.uploadQueue.setOperation(2, 0);
        } else {
            this.uploadQueue.setOperation(-1, 0);
        }

        this.uploadQueue.setNotificationsEnabled(true);
    }

    public final void pauseUpload() {
        uploadQueue.setPaused(true);
    }

    /**
     * Returns false when the bundle has no description_container, or when a size or connection
     * check fails, after notifying the listener. Otherwise it returns true, including when bit 8
     * refuses the request or when the api config manager reports running and nothing starts.
     */
    @Override
    public final boolean execute(Bundle requestBundle, FileActionListener listener) {
        this.listener = listener;
        this.requestBundle = requestBundle;
        final DescriptionContainer dc =
                (DescriptionContainer) requestBundle.getSerializable("description_container");

        // An earlier pauseUpload is undone before any check, even if the request is then refused.
        uploadQueue.setPaused(false);
        if (dc == null) {
            notifyFinished();
        } else {
            // A null result list becomes empty; with an empty list, firstItem keeps its previous
            // value.
            items = dc.getResultList();
            if (items == null) {
                items = new ArrayList<DescriptionItem>();
            }
            if (items != null && !items.isEmpty()) {
                firstItem = items.get(0);
            }
            boolean isUpload = requestBundle.getBoolean("sync_bundle");
            restoreLastFp = requestBundle.getBoolean("restore_last_fp");

            if (!isUpload) {
                // Items whose file is missing are dropped in place, and i steps back so the item
                // that slid into the freed slot is checked too. For example, in [a, b, c] with a
                // missing, b is checked next at index 0.
                for (int i = 0; i < items.size(); i++) {
                    final DescriptionItem item = items.get(i);
                    String fileName = item.getLocalFilePath();
                    // An empty stored path falls back to the path that the description helper
                    // derives from the item's id path and file type.
                    if (fileName == null || fileName.length() == 0) {
                        fileName = localDescriptionHelper.getLocalFilePath(context,
                                item.getIdPathFile(),
                                item.getFileType());
                    }
                    // this can be null (and will be in some cases)
                    if (fileName == null || !new File(fileName).exists()) {
                        items.remove(i);
                        i--;
                    } else {
                        item.setTranscodedPath(fileName);
                        // One item failing the size check ends the whole request, even if earlier
                        // items have already been dropped from the list.
                        if (!downloadController.isCompleted(item.getFileSize())) {
                            if (!silentMode) {
                                showFileSizeWarning();
                            }
                            notifyFinished();
                            return false;
                        }
                    }
                }
            } else {
                // For sync requests the checks arrive as bundle flags; the connection flag is
                // checked before the size flag.
                if (requestBundle.getBoolean("triggerConnectionWarning")) {
                    if (!silentMode) {
                        showConnectionWarning(new Exception("SyncService connection warning"));
                    }
                    notifyFinished();
                    return false;
                } else if (requestBundle.getBoolean("triggerFileSizeWarning")) {
                    if (!silentMode) {
                        showFileSizeWarning();
                    }
                    notifyFinished();
                    return false;
                }
            }

            // Bit 8 means a running upload is paused on an item; a new request then only gets the
            // in-progress warning, shown from the Activity when the context is one.
            if (uploadQueue.isUploading()
                    && (uploadQueue.getStatusFlags() & 8) != 0) {
                if (this.context instanceof Activity) {
                    warningFactory.showWarningFromActivity((Activity) this.context,
                            "err_uploading_in_progress");
                } else {
                    warningFactory.showWarning(this.context,
                            "err_uploading_in_progress");
                }
                notifyFinished();
            } else {
                // Clearing this flag rearms cancel() and onError for this upload, and clearing the
                // sync state's cancel flag keeps the background item loop in startUpload from
                // stopping at once.
                statusUiUpdater.setEnabled(false);
                syncState.setCancelled(false);

                // is_only_upload is written before the upload starts: true for a plain file
                // upload, false for a sync.
                if (!apiConfigManager.isRunning()) {
                    if (isUpload) {
                        preferences.putBoolean("is_only_upload", false);
                    } else {
                        preferences.putBoolean("is_only_upload", true);
                    }
                    startUpload();
                }
            }

            return true;
        }

        return false;
    }

    private void initFields() {
        silentMode = resources.getBoolean(R.bool.at);
        guiCallback = new AbstractGuiCallback() {

            @Override
            public final void onSuccess(Object result) {
                // A false result always cancels the sync. Outside silent mode it first removes
                // notifications, which for auto backups means ids 3 and 47857, then opens the
                // warning screen and swaps the in-progress notification for the dismissable one at
                // 0% under 47857.
                Boolean res = (Boolean) result;
                if (!res) {
                    if (silentMode) {
                        notifyFinished();
                    } else {
                        cancelNotifications();
                        Bundle warningBundle = new Bundle();
                        warningBundle.putInt("TITLE", R.string.xg);
                        warningBundle.putInt("HEAD", R.string.xf);
                        warningBundle.putInt("BODY", R.string.xe);
                        warningBundle.putInt("BUTTON", R.string.pG);
                        Intent errorIntent = new Intent(context, WarningButtonsActivity.class);
                        errorIntent.putExtras(warningBundle);
                        launchIntent(errorIntent, true);
                        // The swap is posted to the action's handler, so it runs after the warning
                        // activity has been started, on the thread that created this action.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notificationManager.cancel(3);
                                setNotificationTitle(context.getString(R.string.gp));
                                setNotificationDetail(log, transferStatusUtils.getUploadTitle());
                                progressNotification.getNotification().contentView
                                        .setProgressBar(R.id.oY, 100, 0, false);
                                postNotification(47857, progressNotification.getNotification());
                            }
                        });
                    }
                    syncUtils.cancelSync(true);
                }
            }

            @Override
            public final boolean onError(Exception e) {
                // Only a login error cancels the queue through onUploadError; every error returns
                // true and, in silent mode, notifies the listener.
                boolean isLoginError = e != null
                        && e instanceof ModelException
                        && "err_cannot_login".equals(((ModelException) e).getCode());
                if (isLoginError) {
                    onUploadError(e);
                }
                if (silentMode) {
                    notifyFinished();
                }
                return true;
            }
        };

        uploadCallback = new UploadFileAction$UploadFileUploadCallback(this, log);
    }

    /**
     * Only an auto-backup upload that is not silent has its in-progress (3) and completion (47857)
     * notifications removed.
     */
    protected final void cancelNotifications() {
        if (syncUtils.isAutoBackupEnabled() && !silentUpload) {
            notificationManager.cancel(3);
            notificationManager.cancel(47857);
        }
    }

    /**
     * Shows the warning and logs the exception only when the runtime state reports an active
     * alert; otherwise it does nothing.
     */
    final void showConnectionWarning(Exception e) {
        if (runtimeState.isAlertActive()) {
            Bundle bundle = new Bundle();
            bundle.putInt("TITLE", R.string.vr);
            bundle.putInt("HEAD", R.string.wf);
            bundle.putInt("BODY", R.string.we);
            Intent warningIntent = new Intent(context, WarningActivity.class);
            warningIntent.putExtras(bundle);
            launchIntent(warningIntent, true);
            GenericExceptionHelper.logException(log, e);
        }
    }

    private void showFileSizeWarning() {
        // -1120 is stored as the first item's result code before the warning opens.
        uploadQueue.setResultCode(UploadQueue.getItemKey(firstItem), "-1120");
        Bundle bundle = new Bundle();
        bundle.putInt("TITLE", R.string.vr);
        bundle.putInt("HEAD", R.string.xx);
        String fullBody = context.getString(R.string.xt);
        // The limit is read in KB and shown in MB with one decimal place, so 51200 KB becomes 50.0
        // MB.
        long mux = apiConfigManager.getMaxUploadSizeKb();
        DecimalFormat df = new DecimalFormat("0.0");
        fullBody = fullBody + " " + df.format(((double) mux) / 1024) + " MB ";
        fullBody = fullBody + context.getString(R.string.xw);
        bundle.putString("BODY_FULL", fullBody);
        Intent warningIntent = new Intent(context, WarningActivity.class);
        warningIntent.putExtras(bundle);
        launchIntent(warningIntent, true);
    }

    /**
     * Picks a warning intent by ModelException code. err_sdcard_unmounted returns with no
     * notification, and any other exception or code gets the generic upload warning.
     */
    protected final void showUploadError(Exception e) {
        Intent intent = null;
        if (e instanceof ModelException && "err_sdcard_unmounted".equals(((ModelException) e).getCode())) {
            return;
        } else if (e instanceof ModelException && "err_no_tmp_space_on_device".equals(((ModelException) e).getCode())) {
            intent = warningFactory.getWarningIntent(context, "err_no_tmp_space_on_device");
        } else if (e instanceof ModelException && "err_card_not_inserted".equals(((ModelException) e).getCode())) {
            intent = warningFactory.getWarningIntent(context, "err_card_not_inserted");
        } else if (e instanceof ModelException
                && "err_file_could_not_be_uploaded_need_to_log_in".equals(((ModelException) e).getCode())) {
            intent = warningFactory.getWarningIntent(context, "err_file_could_not_be_uploaded_need_to_log_in");
        } else if (e instanceof ModelException && "err_filenotfound".equals(((ModelException) e).getCode())) {
            intent = warningFactory.getWarningIntent(context, "err_filenotfound");
        } else if (e instanceof ModelException && "err_permissions_virus".equals(((ModelException) e).getCode())) {
            intent = warningFactory.getWarningIntent(context, "err_permissions_virus");
        } else { // handle all Other Exceptions
            intent = warningFactory.getWarningIntent(context, "err_file_could_not_be_uploaded");
        }

        // The error notification opens the chosen warning and is posted under 64017; a silent
        // upload instead clears ids 3, 64017 and 47857. The in-progress preference is cleared
        // either way.
        if (intent != null) {
            errorNotification.getNotification().contentIntent = PendingIntent.getActivity(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            errorNotification.updateContent(context,  context.getString(R.string.vr),
                    transferStatusUtils.getUploadTitle(),
                    errorNotification.getNotification().contentIntent);
            errorNotification.getNotification().tickerText = context.getString(R.string.vr);
            if (!silentUpload) {
                postNotification(64017, errorNotification.getNotification());
            } else {
                notificationManager.cancel(3);
                notificationManager.cancel(64017);
                notificationManager.cancel(47857);
            }

            if (preferences != null) {
                preferences.putBoolean("is_upload_in_progress_key", false);
            }
        }
    }

    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; single-top and
     * clear-top are added in every case.
     */
    private void launchIntent(Intent intent, boolean alert) {
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Order matters here. The notification is built, this instance is registered with the
     * receiver, the callbacks are set, any restored item is queued, and up to three items are
     * queued right away; then the queue is started. The rest are queued by a background runnable.
     */
    private void startUpload() {
        boolean restoredSuccessfully;
        // Nothing is built or queued while the api config manager reports running; execute checks
        // the same condition before it calls here.
        if (!apiConfigManager.isRunning()) {
            // status notification bar creation
            int icon = NotificationFactory.getSmallIconRes();
            String tickerText = context.getString(R.string.gt);
            long when = System.currentTimeMillis();
            Intent intent = new Intent(packageNameHelper.getPackageNameWithSuffix(".intent.action.UPLOAD_STATUS"), null, context,
                    UploadDownloadStatusActivity.class);
            intent.putExtra("cert_bytes", signature);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The in-progress notification is assembled by hand with the same layout, colours and
            // 0% bar as the wrapper notifications. It is stored in the static field, so the
            // callbacks and MyHandler draw into it.
            Notification notification = new Notification(icon, tickerText, when);
            RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.dU);
            layout.setImageViewResource(R.id.oX, NotificationFactory.getDefaultIconRes());
            layout.setTextColor(R.id.pa, notificationUtils.resolveTextColor());
            layout.setTextColor(R.id.oW, notificationUtils.resolveTextColor());
            layout.setTextColor(R.id.oZ, notificationUtils.resolveTextColor());
            if (context.getResources().getBoolean(R.bool.A)) {
                layout.setViewVisibility(R.id.oZ, View.VISIBLE);
            }
            notification.contentView = layout;
            notification.contentIntent = contentIntent;
            notification.contentView.setProgressBar(R.id.oY, 100, 0, false);
            currentNotification = notification;

            // Only an idle queue with no status flags gets the start notification and the
            // in-progress preferences; joining a running queue skips this block.
            if (!uploadQueue.isUploading() && uploadQueue.getStatusFlags() == 0) {
                String status = "";
                // For one item the status is the part of its path after the last '/', so
                // /sdcard/DCIM/a.jpg gives a.jpg. Any other count, including zero, is shown as the
                // number followed by a resource string.
                if (items.size() == 1) {
                    String fileInPreparationPhase = items.get(0).getTranscodedPath();
                    if (fileInPreparationPhase != null) {
                        int i = fileInPreparationPhase.lastIndexOf("/");
                        status = fileInPreparationPhase.substring(i + 1);
                    }
                } else {
                    Resources res = context.getResources();
                    status = String.valueOf(items.size()) + " " + res.getString(R.string.gB);
                }
                startNotification.updateContent(context,
                        context.getString(R.string.yq),
                        status,
                        PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
                startNotification.getNotification().tickerText = context.getString(R.string.yq);
                if (!silentUpload) {
                    postNotification(3, startNotification.getNotification());
                }

                if (preferences != null) {
                    preferences.putBoolean("is_upload_in_progress_key", true);
                    preferences.putString("upload_in_progress_name_key", status);
                }

                // A completion notification left from an earlier upload is removed, and the
                // in-progress notification's tap target is set to the status screen.
                notificationManager.cancel(47857);
                setNotificationIntent(true);
            }

            // Registered before the queue starts, so a CANCEL_UPLOAD broadcast can reach this
            // action during the upload.
            UploadFileAction$UploadBroadcastReceiver.setActiveUpload(log, this);

            // The callbacks are set before any item is added or the queue is started.
            this.uploadQueue.setCallbacks(uploadCallback, this, guiCallback);

            if (restoreLastFp) {
                DescriptionItem firstItem;
                try {
                    firstItem = this.uploadQueue.getLastItem();
                    if (firstItem != null) {
                        // The queue's last item moves to the front and an item with the same file
                        // name is dropped, so that file is listed once. A null last item or an
                        // IllegalStateException leaves the list unchanged.
                        removeDuplicateItem(items, firstItem);
                        items.add(0, firstItem);
                        restoredSuccessfully = true;
                    } else {
                        restoredSuccessfully = false;
                    }
                } catch (IllegalStateException e) {
                    restoredSuccessfully = false;
                }
            } else {
                restoredSuccessfully = false;
            }

            // The restored item is queued through its own method before the regular items.
            if (restoredSuccessfully) {
                this.uploadQueue.addRestoredItem(items.get(0));
                items.remove(0);
            }

            // At most three items are queued before the start; with seven items, three go in here
            // and four are left for the background runnable.
            for (int i = 0; (i< 3 && items.size() > 0); i++) {
                this.uploadQueue.addItem(items.get(0));
                items.remove(0);
            }
            uploadQueue.prepare();
            uploadQueue.start(UploadQueue.class.getName(), !silentUpload);

            AsyncTaskWrapper asyncTaskWrapper = new AsyncTaskWrapper(
                    log,
                    handler,
                    new Runnable() {
                        @Override
                        public void run() {
                            // The first runnable adds the remaining items and stops early when the
                            // sync is cancelled or the api config manager reports running; items
                            // is cleared afterwards either way.
                            for (DescriptionItem item : items) {
                                if (syncState.isCancelled() || apiConfigManager.isRunning()) {
                                    break;
                                }

                                uploadQueue.addItem(item);
                            }
                            items.clear();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // The second runnable checks the outcome. An empty queue cancels
                            // everything, warns outside silent mode and ends the action;
                            // otherwise, while the state type is 0, it draws the first status text
                            // and forces a progress refresh.
                            if (uploadQueue.getQueuedCount() == 0) {
                                onUploadError(new Exception(
                                        "No items could be added to the queue, canceling upload."));
                                if (!silentMode) {
                                    showConnectionWarning(new Exception(
                                            "No items could be added to the queue, canceling upload."));
                                }
                                notifyFinished();
                            } else if (eventType == 0) {
                                if (!uploadQueue.isUserUpload()) {
                                    setNotificationDetail(log,
                                            statusUiUpdater.buildUploadStatus(context));
                                    transferStatusUtils
                                            .showText(statusUiUpdater.buildUploadStatus(context));
                                } else {
                                    setNotificationDetail(log,
                                            transferStatusUtils.getUploadTitle());
                                    transferStatusUtils
                                            .showText(transferStatusUtils.getUploadTitle());
                                }
                                String detail = transferStatusUtils.getUploadRemainingTime();
                                if ((currentNotification != null)
                                        && (currentNotification.contentView != null)
                                        && (detail != null)) {
                                    if (context.getResources().getBoolean(R.bool.A)) {
                                        currentNotification.contentView.setViewVisibility(R.id.oZ,
                                                View.VISIBLE);
                                    }
                                    currentNotification.contentView.setTextViewText(R.id.oZ, detail);
                                }

                                if (uploadCallback != null) {
                                    uploadCallback.refreshProgress();
                                }
                            }
                        }
                    });
            asyncTaskWrapper.runOnUi();
        }
    }

    /**
     * Removes only the first item whose file name equals the restored item's; returning right
     * after the removal ends the for-each loop before it could go on over the changed list. A null
     * or empty name removes nothing.
     */
    private void removeDuplicateItem(List<DescriptionItem> items, DescriptionItem firstItem) {
        String fpName = firstItem.getFileName();
        if (!TextUtils.isEmpty(fpName)) {
            for (DescriptionItem item : items) {
                String itemName = item.getFileName();
                if (fpName.equals(itemName)) {
                    items.remove(item);
                    return;
                }
            }
        }

    }

    @Override
    public final int getActionId() {
        return 3;
    }

    @Override
    public final Bundle getArguments() {
        return requestBundle;
    }

    /**
     * Set the action for the upload notification, based on the notification type. While the upload
     * is in progress, the notification launches the UploadDownloadStatusActivity. For the
     * "upload complete" notification, the completion texts are set instead.
     *
     * @param isUploadInProgress
     *            true for "upload in progress" notification, false for "upload complete" notification
     */
    void setNotificationIntent(boolean isUploadInProgress) {
        // Create intent based on notification type
        Intent intent;
        if (isUploadInProgress) {
            intent = new Intent(packageNameHelper.getPackageNameWithSuffix(".intent.action.UPLOAD_STATUS"), null, context,
                    UploadDownloadStatusActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // For "upload complete" notification, the intent does nothing
            intent = new Intent();
        }
        // cert_bytes is attached to both intents, including the empty one used after completion.
        intent.putExtra("cert_bytes", signature);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Update the completion texts or the intent of the current notification
        if (!isUploadInProgress) {
            // The completion texts go into the dismissable notification, not into the in-progress
            // one, whose intent stays as it was.
            progressNotification.getNotification().contentView.setTextViewText(R.id.oW,
                    context.getString(R.string.vi));
            progressNotification.getNotification().contentView.setTextViewText(R.id.pa,
                    transferStatusUtils.getUploadTitle());
            progressNotification.getNotification().tickerText = context.getString(R.string.vi);
        } else if (currentNotification != null) {
            currentNotification.contentIntent = contentIntent;
        }
    }

    /**
     * Builds the dismissable notification posted under 47857 at completion. Tapping it broadcasts
     * notifid 3 to ClearNotifsBroadcastReceiver, with request code 4096 and FLAG_CANCEL_CURRENT,
     * so an earlier pending intent with that code is replaced.
     */
    private NotificationWrapper createDismissNotification() {
        String apptitle = context.getString(R.string.gp);
        NotificationWrapper progressNotification = NotificationFactory.getInstance()
                .createNotification(context, apptitle);
        RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.dU);
        layout.setImageViewResource(R.id.oX, NotificationFactory.getDefaultIconRes());
        layout.setTextColor(R.id.pa, notificationUtils.resolveTextColor());
        layout.setTextColor(R.id.oW, notificationUtils.resolveTextColor());
        layout.setTextColor(R.id.oZ, notificationUtils.resolveTextColor());
        if (context.getResources().getBoolean(R.bool.A)) {
            layout.setViewVisibility(R.id.oZ, View.VISIBLE);
        }
        progressNotification.getNotification().contentView = layout;
        progressNotification.getNotification().contentView.setProgressBar(R.id.oY, 100, 0, false);
        // Dismissable
        Intent deleteNotifyIntent = new Intent(context, ClearNotifsBroadcastReceiver.class);
        deleteNotifyIntent.putExtra("notifid", 3);
        progressNotification.getNotification().contentIntent = PendingIntent
                .getBroadcast(context, 4096, deleteNotifyIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        return progressNotification;
    }

    private NotificationWrapper createCancelNotification() {
        return NotificationFactory.getInstance().createTertiaryNotification(context);
    }

    private NotificationWrapper createErrorNotification() {
        return NotificationFactory.getInstance().createSecondaryNotification(context);
    }

    /**
     * Static, so MyHandler and the upload callback can set the detail line without an instance. It
     * does nothing without an in-progress notification and ignores layout exceptions; the text
     * shows only after the notification is posted again.
     */
    static void setNotificationDetail(Log log, String text) {
        if (currentNotification != null) {
            try {
                currentNotification.contentView.setTextViewText(R.id.oW, text);
            } catch (Exception e) {
                // the detail text is optional
            }
        }
    }

    /**
     * The remaining-time line's visibility changes only when the boolean resource enables that
     * line.
     */
    private void setDetailVisibility(int visible) {
        if ((currentNotification != null) && context.getResources().getBoolean(R.bool.A)) {
            currentNotification.contentView.setViewVisibility(R.id.oZ, visible);
        }
    }

    void setNotificationTitle(String text) {
        if (currentNotification != null) {
            currentNotification.contentView.setTextViewText(R.id.pa, text);
        }

    }

    /**
     * From the sixth call on, the in-progress layout is replaced by a fresh one that carries only
     * the icon and colours, so calls 1 to 5 just redraw the bar. The counter resets only when a
     * notification exists. Texts set before a swap are lost, which is why callers set title and
     * detail after calling this.
     */
    void updateProgress(int newProgress) {
        layoutRefreshCount++;
        // the layout is rebuilt every sixth update
        if (layoutRefreshCount >= 6) {
            RemoteViews newLayout = new RemoteViews(context.getPackageName(), R.layout.dU);
            try {
                newLayout.setImageViewResource(R.id.oX, NotificationFactory.getDefaultIconRes());
                newLayout.setTextColor(R.id.pa, notificationUtils.resolveTextColor());
                newLayout.setTextColor(R.id.oW, notificationUtils.resolveTextColor());
                newLayout.setTextColor(R.id.oZ, notificationUtils.resolveTextColor());
            } catch (Exception e) {
                // keep the layout as far as it could be set up
            }

            if (currentNotification != null) {
                currentNotification.contentView = null;
                layoutRefreshCount = 0;
                currentNotification.contentView = newLayout;
            }
        }

        if (currentNotification != null) {
            currentNotification.contentView.setProgressBar(R.id.oY, 100, newProgress, false);
        }
    }

    /**
     * Non-silent actions show this toast once per instance.
     */
    void showToastOnce() {
        if (!silentUpload && !toastShown) {
            toastShown = true;
            String toastMsg = context.getString(
                    R.string.ps,
                    context.getString(R.string.ax));
            toastFactory.makeText(toastMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels the whole queue after posting an error notification under 47857 (unless silent) and
     * clearing the in-progress preference. It is reached from the cancel broadcast, from a login
     * error in the GUI callback and from an empty queue in startUpload.
     */
    public final void onUploadError(Exception e) {
        if (errorNotification != null) {
            Intent intent = new Intent();
            errorNotification.getNotification().contentIntent = PendingIntent.getActivity(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String title = context.getString(syncUtils.isAutoBackupEnabled() ? R.string.aS : R.string.fL);
            errorNotification.updateContent(context,
                    title,
                    transferStatusUtils.getUploadStatusText(),
                    errorNotification.getNotification().contentIntent);
            errorNotification.getNotification().tickerText = title;
            if (!silentUpload) {
                notificationManager.cancel(3);
                errorNotification.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                postNotification(47857, errorNotification.getNotification());
            }
        }

        if (preferences != null) {
            preferences.putBoolean("is_upload_in_progress_key", false);
        }

        uploadQueue.cancelAll();

        // When there is no exception, the action itself is logged.
        GenericExceptionHelper.logObjectException(log, e != null ? e : this);
    }

    //region PauseableTransport.Callback
    @Override
    public final void onStateChanged(int type, boolean isVisible) {
        // The type is kept for finishUpload and startUpload, which redraw progress only while it
        // is 0. Type 8 asks the user about the current item. Any other type redraws the stored
        // percentage with the status text for that type.
        this.eventType = type;

        if (type == 8) {
            if (uploadQueue.isUserUpload()) {
                final DescriptionItem item = uploadQueue.getCurrentItem();
                // set up the intent and launch AlertActivity
                Intent intent = new Intent(context, AlertActivity.class);
                // Listeners are keyed by this action's notification id, and ids come from a
                // decreasing counter, so two actions do not share a key.
                intent.putExtra("id", "" + notificationId);
                intent.putExtra("title", R.string.vL);
                intent.putExtra("message", R.string.vO);
                intent.putExtra("actionbuttontext", R.string.yv);
                intent.putExtra("cancelbuttontext", R.string.nu);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                AlertActivity.putListeners(
                        "" + notificationId,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only user uploads show the toast when resumed; both variants
                                // clear bit 8 with resume(8), and the other button skips the item.
                                showToastOnce();
                                uploadQueue.resume(8);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                uploadQueue.skipItem(item);
                            }
                        }
                );

                launchIntent(intent, true);
            } else {
                // Other uploads replace the in-progress notification under id 3 with a
                // non-clearable one whose tap opens the same alert.
                final DescriptionItem item = uploadQueue.getCurrentItem();
                notificationManager.cancel(3);

                // set up the intent launched from the notification
                Intent intent = new Intent(context, AlertActivity.class);
                intent.putExtra("id", "" + notificationId);
                intent.putExtra("title", R.string.vL);
                intent.putExtra("message", R.string.vO);
                intent.putExtra("actionbuttontext", R.string.yv);
                intent.putExtra("cancelbuttontext", R.string.nu);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                AlertActivity.putListeners(
                        "" + notificationId,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                uploadQueue.resume(8);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                uploadQueue.skipItem(item);
                            }
                        }
                );

                NotificationWrapper notification = NotificationFactory
                        .getInstance()
                        .createSecondaryNotification(context);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Assigning the flags replaces any flags the wrapper set, leaving only
                // FLAG_NO_CLEAR.
                notification.getNotification().flags = Notification.FLAG_NO_CLEAR;
                notification.getNotification().contentIntent = contentIntent;
                notification.updateContent(context, context.getString(R.string.vr),
                        transferStatusUtils.getUploadTitle(),
                        contentIntent);
                notification.getNotification().tickerText = context.getString(R.string.vL);

                postNotification(3, notification.getNotification());
            }
        } else {
            // setStatusMode gives the text for this state type or null; null falls back to the
            // last text the progress callback drew.
            String newStatus = transferStatusUtils.setStatusMode(
                    type,
                    uploadQueue.isBackup());

            if (newStatus == null) {
                newStatus = lastStatusText;
            }

            // Title and detail are set after updateProgress because a layout swap there drops
            // earlier texts; isVisible shows or hides the remaining-time line in both the
            // notification and the status screen.
            updateProgress(progress);
            setNotificationDetail(log, newStatus);
            setNotificationTitle(progress + "%");
            if (isVisible) {
                setDetailVisibility(View.VISIBLE);
            } else {
                setDetailVisibility(View.INVISIBLE);
            }
            if (currentNotification != null) {
                if (!silentUpload) {
                    postNotification(3, currentNotification);
                }
            }

            transferStatusUtils
                    .updateProgress(progress, newStatus, "");

            if (context.getResources().getBoolean(R.bool.A)) {
                transferStatusUtils.setRemainingTimeVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Every post in this action goes through here; an exception from the notification manager is
     * swallowed so the caller carries on.
     */
    void postNotification(int notificationId, Notification notification) {
        try {
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            // the notification is not essential
        }
    }

    /**
     * The result of the network switching dialog goes straight back to the queue.
     */
    @Override
    public final boolean isPolicyNetworkAllowed() {
        boolean needConfirmation = networkSwitchingDialogs.showDialog(NetworkSwitchingDialogs.WifiDialogType.WIFI_SWITCHING_TO_MOBILE_QUESTION,
                uploadQueue);
        return needConfirmation; // shows Alert activity
    }
    //endregion

    private static int instanceCount = 0;
    /**
     * Static and shared by all instances, the upload callback and MyHandler; constructors may
     * reset it to null, and startUpload replaces it.
     */
    static Notification currentNotification;

    /**
     * Fixed per constructor; it suppresses toasts and the start, error and cancel notifications.
     */
    final boolean silentUpload;
    /**
     * Last status text drawn by the progress callback, reused by onStateChanged when setStatusMode
     * returns null.
     */
    String lastStatusText = null;

    /**
     * The start notification is the first one posted under id 3; the progress wrapper is the
     * dismissable completion notification posted under 47857.
     */
    private final NotificationWrapper startNotification;
    final NotificationWrapper progressNotification;
    /**
     * The error wrapper is used by showUploadError and onUploadError, and the cancel wrapper by
     * the callback's cancel.
     */
    private final NotificationWrapper errorNotification;
    final NotificationWrapper cancelNotification;
    /**
     * Key for the AlertActivity listeners of this action.
     */
    private final int notificationId;
    /**
     * Set in execute; every use checks it for null.
     */
    FileActionListener listener;

    /**
     * Items still to be queued; startUpload takes them from the front and clears the list after
     * the background loop.
     */
    List<DescriptionItem> items;
    /**
     * Type of the last onStateChanged event; 0 allows progress redraws in finishUpload and in
     * startUpload's UI runnable.
     */
    volatile int eventType = 0;

    final Handler uploadHandler;
    /**
     * Created on the thread that constructs the action; the GUI callback and the async task
     * wrapper post through it.
     */
    final Handler handler = new Handler();

    /**
     * Builds the ongoing start notification with the same layout, text colours and empty progress
     * bar as the others.
     */
    private NotificationWrapper createUploadNotification() {
        NotificationWrapper startNotification = NotificationFactory.getInstance().createOngoingNotification(context);
        RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.dU);
        layout.setImageViewResource(R.id.oX, NotificationFactory.getDefaultIconRes());
        layout.setTextColor(R.id.pa, notificationUtils.resolveTextColor());
        layout.setTextColor(R.id.oW, notificationUtils.resolveTextColor());
        layout.setTextColor(R.id.oZ, notificationUtils.resolveTextColor());
        if (context.getResources().getBoolean(R.bool.A)) {
            layout.setViewVisibility(R.id.oZ, View.VISIBLE);
        }
        startNotification.getNotification().contentView = layout;
        startNotification.getNotification().contentView.setProgressBar(R.id.oY, 100, 0, false);
        return startNotification;
    }

    /**
     * Key for stored result codes; it is set only when a request's item list is not empty.
     */
    DescriptionItem firstItem = null;

    /**
     * Returns the counter and then decrements it, so the first action gets 0, the next -1, then
     * -2.
     */
    private static synchronized int nextNotificationId() {
        return instanceCount--;
    }

    /**
     * Ending the action is reported through shouldConfirm on the listener, when there is one.
     */
    final void notifyFinished() {
        if (listener != null) {
            listener.shouldConfirm(this);
        }
    }

    /**
     * FLAG_ONLY_ALERT_ONCE is set only for the post and removed afterwards, because the flags stay
     * on the shared notification that other posts reuse. synchronized keeps two refreshes from
     * interleaving the set, post and clear.
     */
    protected final synchronized void refreshNotification(boolean showProgress) {
        if (showProgress && currentNotification != null) {
            currentNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }

        if (currentNotification != null && uploadQueue.isShowingNotifications()) {
            postNotification(3, currentNotification);
        }

        if (showProgress && currentNotification != null) {
            currentNotification.flags &= (~Notification.FLAG_ONLY_ALERT_ONCE);
        }
    }
}

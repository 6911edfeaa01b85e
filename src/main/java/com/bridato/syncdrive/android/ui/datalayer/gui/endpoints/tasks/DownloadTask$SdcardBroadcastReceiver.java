/*
 * Reacts to storage-media broadcasts by tracking, in static fields, whether removable storage is
 * usable and whether the current removal has already been handled. An eject or unmount that finds
 * storage unreadable does its work once per removal. It cancels uploads, may show a toast, then
 * stops streams and downloads or raises a warning screen or interruption notifications, and
 * broadcasts a removal change. A scanner-finished event re-arms that handling, may switch data
 * storage to internal, and broadcasts an insertion change. A mounted event only updates the
 * availability flag and may show a toast.
 */
package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.ui.R;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.sdcardclient.CloseAllStreams;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory.NotificationWrapper;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;

public class DownloadTask$SdcardBroadcastReceiver extends InjectedBroadcastReceiver {
    /**
     * Monitor for the eject/unmount block only. It is static, so every instance in the process
     * locks the same object. The scanner-finished and mounted branches read and write the flags
     * without it.
     */
    private static final Object stateLock;
    /**
     * Latch that lets only the first eject or unmount of a removal do the work. It is cleared when
     * that removal is handled and set back to true only by MEDIA_SCANNER_FINISHED. It starts true,
     * so the first removal after the class loads is handled.
     */
    private static boolean ejectHandled;
    /**
     * Last known usability of removable storage. It goes false on a handled removal or a mount
     * that does not report mounted. It goes true on a scanner finish with a read-write mount, or
     * on a mount event that reports mounted.
     */
    private static boolean sdcardAvailable;
    @Inject
    ApiConfigManager mApiConfigManager;
    @Inject
    CloseAllStreams mCloseAllStreams;
    @Inject
    DataStorage mDataStorage;
    @Inject
    DownloadQueue mDownloadQueue;
    @Inject
    Log mLog;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    Storage mStorage;
    @Inject
    SyncUtils mSyncUtils;
    @Inject
    ToastFactory mToastFactory;
    @Inject
    UploadQueue mUploadQueue;
    @Inject
    WarningFactory mWarningFactory;

    static {
        stateLock = new Object();
        ejectHandled = true;
        sdcardAvailable = true;
    }

    public DownloadTask$SdcardBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        intent.getAction();
        intent.getDataString();
        Object[] logArgs = new Object[1];
        logArgs[0] = this.mDataStorage.enabled;
        synchronized(DownloadTask$SdcardBroadcastReceiver.stateLock) {
            if("android.intent.action.MEDIA_EJECT".equals(intent.getAction()) || "android.intent.action.MEDIA_UNMOUNTED".equals(intent.getAction())) {
                // Acts only when storage is no longer readable. isStorageMounted reports false on
                // an exception too, so a failing check counts as a removal.
                if(!this.isStorageMounted(HandsetStorageDetectionReason.READ_ONLY_ACCESS).booleanValue()) {
                    DownloadTask$SdcardBroadcastReceiver.sdcardAvailable = false;
                    // Example: an eject followed by an unmount for the same card enters here once.
                    // The second finds the latch false and does nothing until a scanner-finished
                    // event re-arms it.
                    if(DownloadTask$SdcardBroadcastReceiver.ejectHandled) {
                        DownloadTask$SdcardBroadcastReceiver.ejectHandled = false;
                        if(this.mDataStorage.enabled) {
                            // Uploads are told to cancel only when data storage is enabled, with
                            // an extra marking card removal as the cause.
                            Intent cancelIntent = new Intent("com.bridato.syncdrive.intent.action.CANCEL_UPLOAD");
                            cancelIntent.putExtra("SD_CARD_REMOVED", true);
                            context.sendBroadcast(cancelIntent);
                        }
                        // These three values decide both the toast below and, in the
                        // enabled-but-not-ready case, whether interrupted transfers are notified.
                        boolean downloadInProgress = this.mPreferencesEndPoint.getBoolean2("is_download_in_progress_key");
                        boolean uploadInProgress = this.mPreferencesEndPoint.getBoolean2("is_upload_in_progress_key");
                        boolean autoBackupEnabled = this.mSyncUtils.isAutoBackupEnabled();
                        Object[] stateArgs = {Boolean.valueOf(downloadInProgress), Boolean.valueOf(uploadInProgress), Boolean.valueOf(autoBackupEnabled)};
                        // A toast is shown only while busy. With data storage disabled, the upload
                        // flag wins over the download flag, which wins over auto backup. Otherwise
                        // active uploads come first, then a ready data storage, then the generic
                        // message. Example: disabled, no upload flag and the download flag set
                        // gives the downloads message.
                        if(this.mApiConfigManager.isBusy()) {
                            boolean uploadsActive = this.mUploadQueue.hasActiveUploads();
                            Object[] queueArgs = new Object[1];
                            queueArgs[0] = Boolean.valueOf(uploadsActive);
                            if(!this.mDataStorage.enabled && uploadInProgress) {
                                this.mToastFactory.makeToast(R.string.sdcard_removed_uploads, 1).show();
                            }
                            else if(!this.mDataStorage.enabled && downloadInProgress) {
                                this.mToastFactory.makeToast(R.string.sdcard_removed_downloads, 1).show();
                            }
                            else if(!this.mDataStorage.enabled && autoBackupEnabled) {
                                this.mToastFactory.makeToast(R.string.sdcard_removed_backup, 1).show();
                            }
                            else if(uploadsActive) {
                                this.mToastFactory.makeToast(R.string.sdcard_removed_uploads, 1).show();
                            }
                            else if(this.mDataStorage.isReady()) {
                                this.mToastFactory.makeToast(R.string.sdcard_removed_downloads, 1).show();
                            }
                            else {
                                this.mToastFactory.makeToast(R.string.sdcard_removed, 1).show();
                            }
                        }
                        // Three exclusive cases follow. When data storage is enabled and ready,
                        // streams are closed before the download queue is cancelled. The warning
                        // screen is launched only if phone storage is not mounted for read-write
                        // access.
                        if(this.mDataStorage.enabled && this.mDataStorage.isReady()) {
                            this.mCloseAllStreams.closeAll();
                            this.mDownloadQueue.cancelAll();
                            if(!"mounted".equals(this.mStorage.getPhoneStorageState("datalayer.gui.endpoints.tasks.DownloadTask.SDCardBroadcastReceiver", HandsetStorageDetectionReason.READ_WRITE_ACCESS))) {
                                Bundle warningExtras = new Bundle();
                                // Title, head and body are passed as string resource ids, not as
                                // text.
                                warningExtras.putInt("TITLE", R.string.sdcard_warning_title);
                                warningExtras.putInt("HEAD", R.string.sdcard_warning_head);
                                warningExtras.putInt("BODY", R.string.sdcard_warning_body);
                                warningExtras.putBoolean("BACK_TO_MAIN", true);
                                Intent warningIntent = new Intent(context, WarningActivity.class).addFlags(0x80000);
                                warningIntent.putExtras(warningExtras);
                                warningIntent.addFlags(0x10000000);
                                context.startActivity(warningIntent);
                            }
                        }
                        else if(!this.mDataStorage.enabled) {
                            this.mDataStorage.enabled = true;
                            this.notifyInProgressTransfers(context, this.mPreferencesEndPoint);
                        }
                        else if(this.mDataStorage.enabled && !this.mDataStorage.isReady()) {
                            boolean shouldNotify;
                            // When data storage is enabled but not ready, a download in progress
                            // is enough to notify. With no download, upload or auto backup,
                            // nothing is posted.
                            if(downloadInProgress) {
                                shouldNotify = true;
                            }
                            else if(uploadInProgress || autoBackupEnabled) {
                                // notify when phone storage is unsupported or not mounted
                                shouldNotify = !this.mStorage.supportsPhoneStorage("datalayer.gui.endpoints.tasks.DownloadTask.SDCardBroadcastReceiver", HandsetStorageDetectionReason.READ_ONLY_ACCESS) || !"mounted".equals(this.mStorage.getPhoneStorageState("datalayer.gui.endpoints.tasks.DownloadTask.SDCardBroadcastReceiver", HandsetStorageDetectionReason.READ_ONLY_ACCESS));
                            }
                            else {
                                shouldNotify = false;
                            }
                            if(shouldNotify) {
                                this.notifyInProgressTransfers(context, this.mPreferencesEndPoint);
                            }
                        }
                        // Sent after every handled removal, whichever case ran above, with the
                        // insert extra false. Listeners tell removal from insertion by that extra.
                        Intent removedIntent = new Intent("com.bridato.syncdrive.android.ui.SD_CARD_CHANGED");
                        removedIntent.putExtra("com.bridato.syncdrive.android.ui.SD_CARD_INSERT_EXTRA", false);
                        context.sendBroadcast(removedIntent);
                    }
                }
            }
        }
        // Runs outside stateLock. It re-arms the removal latch and re-derives availability from a
        // read-write mount check.
        if("android.intent.action.MEDIA_SCANNER_FINISHED".equals(intent.getAction())) {
            DownloadTask$SdcardBroadcastReceiver.sdcardAvailable = this.isStorageMounted(HandsetStorageDetectionReason.READ_WRITE_ACCESS).booleanValue();
            DownloadTask$SdcardBroadcastReceiver.ejectHandled = true;
            // When removable storage reports mounted for read-write but phone storage does not,
            // data storage is told to use internal storage.
            if("mounted".equals(this.mStorage.getExternalStorageState("datalayer.gui.endpoints.tasks.DownloadTask.SDCardBroadcastReceiver", HandsetStorageDetectionReason.READ_WRITE_ACCESS)) && !"mounted".equals(this.mStorage.getPhoneStorageState("datalayer.gui.endpoints.tasks.DownloadTask.SDCardBroadcastReceiver", HandsetStorageDetectionReason.READ_WRITE_ACCESS))) {
                this.mDataStorage.setUseInternal(true);
            }
            // Sent after every scanner finish, whether or not the switch above happened.
            Intent insertedIntent = new Intent("com.bridato.syncdrive.android.ui.SD_CARD_CHANGED");
            insertedIntent.putExtra("com.bridato.syncdrive.android.ui.SD_CARD_INSERT_EXTRA", true);
            context.sendBroadcast(insertedIntent);
        }
        String action = intent.getAction();
        if("android.intent.action.MEDIA_MOUNTED".equals(action)) {
            // Only a card previously marked unavailable is re-marked here, and the early return
            // skips the check below. When the flag is already true, it changes only if external
            // storage now reports something other than mounted.
            if(!DownloadTask$SdcardBroadcastReceiver.sdcardAvailable) {
                String externalState = this.mStorage.getExternalStorageState("datalayer.gui.endpoints.tasks.DownloadTask.SDCardBroadcastReceiver", HandsetStorageDetectionReason.READ_WRITE_ACCESS);
                if("mounted".equals(externalState)) {
                    DownloadTask$SdcardBroadcastReceiver.sdcardAvailable = true;
                    if(this.mApiConfigManager.isBusy()) {
                        this.mToastFactory.makeToast(context.getString(R.string.sdcard_mounted), 1).show();
                    }
                    return;
                }
            }
            if(!"mounted".equals(this.mStorage.getExternalStorageState("datalayer.gui.endpoints.tasks.DownloadTask.SDCardBroadcastReceiver", HandsetStorageDetectionReason.READ_WRITE_ACCESS))) {
                DownloadTask$SdcardBroadcastReceiver.sdcardAvailable = false;
            }
        }
    }

    /**
     * Wraps the data storage mount check so that any exception reads as not mounted. Callers pass
     * the access level: read-only for removal, read-write for the scanner finish.
     */
    private Boolean isStorageMounted(HandsetStorageDetectionReason reason) {
        boolean mounted = false;
        try {
            mounted = this.mDataStorage.isMounted("datalayer.gui.endpoints.tasks.DownloadTask.SDCardBroadcastReceiver", reason);
        }
        catch(Exception ignored) {
        }
        return Boolean.valueOf(mounted);
    }

    /**
     * Posts one interrupted-transfer notification per active kind. All of them share one wrapper
     * and one PendingIntent that opens the card-not-inserted warning. Nothing is posted at all
     * when the warning factory returns no intent.
     */
    private void notifyInProgressTransfers(Context context, PreferencesEndPoint preferences) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
        NotificationFactory.NotificationWrapper wrapper = NotificationFactory.getInstance().createNotification(context, context.getString(R.string.sdcard_warning_title));
        Intent intent = this.mWarningFactory.getWarningIntent(context, "err_card_not_inserted");
        if(intent != null) {
            intent.addFlags(0x80000);
            // Existing extras are kept and DO_EXIT is added to them, because putExtras merges into
            // the intent's extras.
            Bundle extras = intent.getExtras();
            if(extras == null) {
                extras = new Bundle();
            }
            extras.putBoolean("DO_EXIT", true);
            intent.putExtras(extras);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0x8000000);
            // Flags are read again here rather than taken from onReceive, so they are current at
            // posting time.
            boolean downloadInProgress = preferences.getBoolean2("is_download_in_progress_key");
            boolean uploadInProgress = preferences.getBoolean2("is_upload_in_progress_key");
            boolean autoBackupEnabled = this.mSyncUtils.isAutoBackupEnabled();
            // A download uses id 2 and clears its flag, so the same download is not reported by a
            // later removal.
            if(downloadInProgress) {
                String downloadName = preferences.getString2("download_in_progress_name_key");
                Object[] downloadArgs = new Object[1];
                downloadArgs[0] = downloadName;
                wrapper.updateContent(context, context.getString(R.string.transfer_interrupted), downloadName, pendingIntent);
                preferences.putBoolean("is_download_in_progress_key", false);
                notificationManager.notify(2, wrapper.getNotification());
            }
            // Backup is reported whenever auto backup is on, even if no upload flag is set. It
            // marks the initial sync as scheduled and leaves the upload flag untouched.
            if(autoBackupEnabled) {
                String backupName = preferences.getString2("upload_in_progress_name_key");
                Object[] backupArgs = new Object[1];
                backupArgs[0] = backupName;
                wrapper.updateContent(context, context.getString(R.string.backup_interrupted), backupName, pendingIntent);
                this.mSyncUtils.markInitialSyncScheduled();
                notificationManager.notify(3, wrapper.getNotification());
            }
            // This notification shares id 3 with the backup one, but the !autoBackupEnabled test
            // keeps both from being posted in one call. The wrapper is reused, so each
            // updateContent replaces the previous content before its own notify.
            if(uploadInProgress && !autoBackupEnabled) {
                String uploadName = preferences.getString2("upload_in_progress_name_key");
                Object[] uploadArgs = new Object[1];
                uploadArgs[0] = uploadName;
                wrapper.updateContent(context, context.getString(R.string.transfer_interrupted), uploadName, pendingIntent);
                preferences.putBoolean("is_upload_in_progress_key", false);
                notificationManager.notify(3, wrapper.getNotification());
            }
        }
    }
}

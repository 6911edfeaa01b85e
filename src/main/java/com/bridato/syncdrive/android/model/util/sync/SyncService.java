/*
 * Runs a background service that backs up call logs, SMS/MMS, settings and media files for one
 * request carried in a ParcelableBackupSession extra. onStart decodes the session's flag bits into
 * fields and, when no sync is in progress and no worker thread is alive, starts a
 * SyncService$ServiceWorker that calls syncMessages, syncSettings, backupMedia and
 * queueBackupItems in turn. These methods pass results through shared fields, not return values.
 * queueBackupItems leaves its work in resultBundle, which onDestroy hands to a FileAction from the
 * SyncListener; notifyStateChange is the common exit for cancelled and finished states.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.appfeedback.AppFeedback;
import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.bridato.syncdrive.android.model.util.MessageLooperThread;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_INFO;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_STATE;
import com.bridato.syncdrive.android.model.util.sync.mm.AuthNotReadyException;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager;
import com.bridato.syncdrive.android.model.util.sync.mm.NetworkNotAllowedException;
import com.bridato.syncdrive.android.model.util.sync.mm.NotEnoughSpaceException;
import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager;
import com.bridato.syncdrive.android.model.workers.FileController;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class SyncService extends InjectedService implements Constants {

    /**
     * Bit set copied from the session state in onStart: 1 user-initiated, 2 force upload, 8 media
     * only, 0x10 restore last file; backupMedia also reads bit 4 to log auto-upload stats. E.g.
     * 0x0B sets userInitiated, forceUpload and mediaOnly.
     */
    int syncFlags;
    boolean userInitiated;
    boolean forceUpload;
    /**
     * When true, checkBackupConditions skips its connectivity, battery and roaming checks and the
     * worker skips message sync; the worker clears it when the upload queue has no last item.
     */
    boolean restoreLastFp;

    @Inject
    Log mLog;

    @Inject
    AppFeedback mAppFeedback;

    @Inject
    Converter mConverter;

    @Inject
    Provider<Calendar> mCalendarProvider;

    @Inject
    ConnectivityManager mConnectivityManager;

    @Inject
    MessageManager mMessageManager;

    @Inject
    SyncState mSyncState;

    @Inject
    MessageLooperThread mMessageLooperThread;

    @Inject
    ThreadFactory mThreadFactory;

    @Inject
    UploadQueue mUploadQueue;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    SettingsManager mSettingsManager;

    @Inject
    SyncListener mSyncListener;

    @Inject
    TelephonyState mTelephonyState;

    @Inject
    BatteryState mBatteryState;

    @Inject
    LocalDescriptionHelper mLocalDescriptionHelper;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    NotificationUtils mNotificationUtils;

    @Inject
    PowerManager mPowerManager;

    @Inject
    DebugProperties mDebugProperties;

    @Inject
    InstrumentationManager mInstrumentationManager;

    @Inject
    FileController mFileController;

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    ApiConfigUpdater mApiConfigUpdater;

    @Inject
    FileFactory mFileFactory;

    @Inject
    LocalDescriptionItemsUtils mLocalDescriptionItemsUtils;

    @Inject
    Provider<LocalMediaScanner> mLocalMediaScannerProvider;

    @Inject
    Provider <HashtableWrapper> mHashtableWrapperProvider;

    @Inject
    Storage mStorage;

    @Inject
    AuthenticationManager mAuthenticationManager;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    /**
     * Created in onCreate and acquired or released only through SyncUtils with the same tag.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * File action run from onDestroy with resultBundle; chosen by whether a listener is attached.
     */
    private FileAction pendingFileAction;

    private BroadcastReceiver storageReceiver;

    /**
     * Last stored remind-me-later time in milliseconds, read in onStart for automatic runs only.
     */
    private long remindLaterTimeStamp = 0;
    /**
     * Set at construction and refreshed in onStart before the remind-me-later difference is
     * computed.
     */
    private long currentTime = System.currentTimeMillis();

    boolean mediaOnly;
    /**
     * True only for an automatic run started within the remind-me-later period; it suppresses
     * queuing, the not-enough-space callback and the onDestroy hand-off.
     */
    boolean remindLater = false;
    /**
     * Set by each check that has already reported a cancellation, so queueBackupItems does not
     * report a second finished or cancelled state.
     */
    boolean backupCancelled;
    public boolean hasListener = false;
    /**
     * Result of queueBackupItems read by onDestroy; null means there is nothing to hand to a file
     * action.
     */
    Bundle resultBundle;
    /**
     * Media items still to upload; backupMedia fills it and queueBackupItems filters it in place.
     */
    List<DescriptionItem> itemsToBackup;
    /**
     * Starts true in onCreate; set false whenever the "is.wifi.on" preference is off, and only
     * onCreate sets it back to true.
     */
    boolean wifiOnly;
    /**
     * When true, queueBackupItems takes its Wi-Fi-cancelled branch instead of building a bundle.
     */
    boolean wifiCanceled;

    protected TransferServiceRemoteInterface transferService = null;

    /**
     * Refreshed by updateWifiState before each read in the connectivity checks.
     */
    boolean wifiConnected;

    /**
     * Refreshed by updateMobileState; a mobile network that is only available also counts.
     */
    boolean mobileConnected;

    private ParcelableBackupSession backupSession;


    /**
     * Thread of the current worker; onStart starts another only when this is null or no longer
     * alive.
     */
    private Thread workerThread;

    /**
     * Runs the message sync task on the calling thread and waits for it. A last-sync time is
     * stored only for a type that is enabled and whose callback reported success. The
     * MessageException is rethrown for three causes: not enough space, a wifi-only or no-network
     * cancellation, and auth not ready. Every other failure is absorbed and reported through
     * markMmBackupFailed, so the caller carries on with settings and media.
     */
    void syncMessages(List<MessageType> messageTypes) throws MessageException {
        try {
            // Last-sync times are written only for types enabled both in preferences and by the
            // API config, the same rule getMessageTypesToSync uses.
            boolean needToConfigureCallLogs = mSyncConfigurationPrefHelper.isEnabled("calllogs.sync")
                                              && mApiConfigManager.isCallLogSyncEnabled();
            boolean needToConfigureMessages = mSyncConfigurationPrefHelper.isEnabled("messages.sync")
                                              && mApiConfigManager.isMessageSyncEnabled();
            // One-element arrays let the anonymous callback write results that this method reads
            // after the task ends, since captured locals cannot be reassigned.
            final boolean callLogUpdateStatus[] = {false};
            final boolean messageUpdateStatus[] = {false};
            String correlationId = UUID.randomUUID().toString();

            if (hasListener) {
                mSyncListener.onMessagesExtracted(messageTypes);
            }

            if (!mSyncState.isCancelled()) {
                FutureTask<Boolean> task = mMessageManager.createSyncTask(new ContentProgress() {
                    @Override
                    public void onDownloadProgress(MessageType messageType, int percent) {
                    }

                    @Override
                    public void onSyncStatus(MessageType messageType, boolean status) {
                        // CALL reports go to the call-log flag; every other type (SMS or MMS) goes
                        // to the message flag, so the last of those reports decides it.
                        if (messageType.equals(MessageType.CALL)) {
                            callLogUpdateStatus[0] = status;
                        } else {
                            messageUpdateStatus[0] = status;
                        }
                    }
                }, forceUpload, messageTypes, correlationId);

                mSyncState.setTask(task);
                // run() executes the task on this worker thread; get() then returns or throws an
                // ExecutionException wrapping what the task threw, which is how a MessageException
                // reaches the catch below.
                task.run();
                task.get();
                // One timestamp is used for both keys so call logs and messages record the same
                // sync time.
                long time = System.currentTimeMillis();

                if (needToConfigureCallLogs && callLogUpdateStatus[0]) {
                    mPreferencesEndPoint.putLong("call_logs_last_sync_key", time);
                }

                if (needToConfigureMessages && messageUpdateStatus[0]) {
                    mPreferencesEndPoint.putLong("message_last_sync_key", time);
                }
                // Marked completed even when neither callback reported success; only the two
                // timestamps depend on the reported statuses.
                mSyncUtils.markMmBackupCompleted();
            }

            if (hasListener) {
                mSyncListener.onMessagesBackedUp(messageTypes);
            }
        } catch (ExecutionException e) {
            // Each kind of failure is recognised either on the exception itself or on its direct
            // cause.
            if (e.getCause() instanceof MessageException) {
                MessageException messageException = (MessageException) e.getCause();

                if (mSyncListener != null) {
                    if (messageException instanceof NotEnoughSpaceException
                        || messageException.getCause() instanceof NotEnoughSpaceException) {
                        // Automatic runs inside the remind-me-later period skip the callback but
                        // still rethrow, so the worker takes its failure path.
                        if (!remindLater || userInitiated) {
                            mSyncListener.onBackupStateChanged(BACKUP_STATE.CANCELLED, BACKUP_INFO.NOT_ENOUGH_SPACE, false);
                        }

                        throw messageException;
                    } else if (messageException instanceof NetworkNotAllowedException
                        || messageException.getCause() instanceof NetworkNotAllowedException) {
                        // Re-applies the same Wi-Fi rules as checkBackupConditions with freshly
                        // read network state.
                        if (!mSyncConfigurationPrefHelper.isEnabled("is.wifi.on")) {
                            wifiOnly = false;
                        }
                        updateWifiState();

                        updateMobileState();

                        // E.g. wifiOnly true, no Wi-Fi and not forced cancels; with forceUpload
                        // set it falls through to the no-network check instead.
                        if (wifiOnly && !wifiConnected && !forceUpload) {
                            backupCancelled = true;

                            if (userInitiated) {
                                notifyStateChange(BACKUP_STATE.CANCELLED,
                                  BACKUP_INFO.NO_WIFI, true, true);
                            }

                            throw messageException;
                        }

                        // If some network is present, the network-not-allowed failure is absorbed
                        // and only marked as failed below.
                        if (!wifiConnected && !mobileConnected) {
                            backupCancelled = true;
                            notifyStateChange(BACKUP_STATE.CANCELLED,
                              BACKUP_INFO.NO_WIFI_OR_MOBILE, true, true);

                            throw messageException;
                        }
                    } else {
                        // Auth-not-ready is rethrown without any notification; other message
                        // failures fall through and are absorbed.
                        if (messageException instanceof AuthNotReadyException || messageException.getCause() instanceof AuthNotReadyException) {
                            throw messageException;
                        }
                    }
                }
            } else {
                e.getMessage();
            }

            // Reached for every absorbed ExecutionException, including when mSyncListener is null.
            mSyncUtils.markMmBackupFailed();
        } catch (Exception e) {
            e.getMessage();
            mSyncUtils.markMmBackupFailed();
        }
    }

    /**
     * Runs after message sync on the worker thread; when the "settings" preference is off nothing
     * is marked and nothing is reported.
     */
    void syncSettings() {
        if (mSyncConfigurationPrefHelper.isEnabled("settings")) {
            mSyncUtils.markSettingsBackupStarted();

            if (hasListener) {
                mSyncListener.onSyncStart();
            }

            mSettingsManager.uploadSettings(mSyncUtils, hasListener, mSyncListener, mSyncState);
        }
    }

    /**
     * Turns itemsToBackup into resultBundle for onDestroy, editing the list in place. It drops
     * items whose file name is already queued for upload, then drops items whose local file is
     * gone while checking free space, then sorts the rest by size and packs them. A null or empty
     * list only reports a state; wifiCanceled marks the run failed; a cancelled sync with
     * wifiCanceled false does nothing.
     */
    void queueBackupItems() {
        if (!mSyncState.isCancelled() && !wifiCanceled) {
            if (itemsToBackup != null && !itemsToBackup.isEmpty()) {
                if (itemsToBackup != null && !itemsToBackup.isEmpty()) {
                    DescriptionContainer<DescriptionItem> resultList = new DescriptionContainer<DescriptionItem>();
                    // skip items that are already waiting in the upload queue
                    if (mUploadQueue.hasQueuedItems()) {
                        List<DescriptionItem> transferQueueSnapshot = mUploadQueue.getQueuedItems();
                        // Removing at i and stepping i back keeps the index on the following item,
                        // and break ends the scan of the queue after a match. E.g. with [a, b, c]
                        // and b queued, b is removed at i=1, i drops to 0 and returns to 1, so c
                        // is checked next.
                        for (int i = 0; i < itemsToBackup.size(); i++) {
                            for (int j = 0; j < transferQueueSnapshot.size(); j++) {
                                final DescriptionItem transferQueueItem = transferQueueSnapshot.get(j);
                                if (transferQueueItem != null) {
                                    String transferQueueItemPath = transferQueueItem.getFileName();
                                    if (transferQueueItemPath != null) {
                                        if (itemsToBackup.get(i) != null && transferQueueItemPath.equals(itemsToBackup.get(i).getFileName())) {
                                            Object[] args = {itemsToBackup.get(i).getFileName(), transferQueueSnapshot.size()};
                                            itemsToBackup.remove(i);
                                            i--;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!itemsToBackup.isEmpty()) {
                        boolean loadBeforeTranscoding = false;
                        boolean loadingNotAllowed = false;
                        for (int i = 0; i < itemsToBackup.size(); i++) {
                            DescriptionItem item = itemsToBackup.get(i);
                            // Falls back to resolving the path from the item's id path and file
                            // type when the item carries no local path.
                            String itemPath = item.getLocalFilePath();

                            if (itemPath == null || itemPath.length() == 0) {
                                itemPath = mLocalDescriptionHelper.getLocalFilePath(getApplicationContext(), item.getIdPathFile(), item.getFileType());
                            }

                            // An existing local file becomes the transcoded path as well, so the
                            // upload reads the original file.
                            if (itemPath != null && (mFileFactory.create(itemPath)).exists()) {
                                item.setTranscodedPath(itemPath);
                                // checkFreeSpace has three outcomes: null raises the connection
                                // warning, false raises the file-size warning. Either one stops
                                // the loop, so items after that point are not checked for
                                // existence.
                                Boolean sizeAllowed = mFileController.checkFreeSpace(item.getFileSize());
                                if (sizeAllowed == null) {
                                    loadingNotAllowed = true;
                                    break;
                                } else if (!sizeAllowed) {
                                    loadBeforeTranscoding = true;
                                    break;
                                }
                            } else {
                                // the local file is gone, so the item is dropped
                                if (itemPath == null) {
                                    Object[] args = {item.getIdPathFile()};
                                } else {
                                    Object[] args = {item.getIdPathFile(), itemPath};
                                }
                                // Same index step-back as above, so the next item is not skipped
                                // after the removal.
                                itemsToBackup.remove(i);
                                i--;
                            }
                        }
                        // Every item was dropped, so the run is reported finished with no data and
                        // no bundle is left for onDestroy.
                        if (itemsToBackup.isEmpty()) {
                            notifyStateChange(BACKUP_STATE.FINISHED, BACKUP_INFO.NO_DATA, true, true);
                            mSyncUtils.markInitialSyncScheduled();
                            resultBundle = null;
                        } else {
                            // Smallest files go first; Collections.sort is stable, so items of
                            // equal size keep their previous order.
                            Collections.sort(itemsToBackup, new FileSizeComparator());
                            resultList.setResultList(itemsToBackup);
                            resultBundle = new Bundle();
                            // These keys are read by the FileAction that onDestroy executes with
                            // this bundle.
                            resultBundle.putBoolean("sync_bundle", true);
                            resultBundle.putSerializable("description_container", resultList);
                            if (loadingNotAllowed) {
                                resultBundle.putBoolean("triggerConnectionWarning", true);
                            }
                            if (loadBeforeTranscoding) {
                                resultBundle.putBoolean("triggerFileSizeWarning", true);
                            }

                            // The upload queue's transport mode depends only on wifiOnly and
                            // forceUpload: the first value is used only for a Wi-Fi-only run that
                            // was not forced.
                            if (wifiOnly && !forceUpload) {
                                mUploadQueue.setTransportMode(2, 0);
                            } else {
                                mUploadQueue.setTransportMode(-1, 0);
                            }
                        }
                    }
                }
            } else {
                // Reached when the list is null or empty; a state is reported only if no earlier
                // check already reported a cancellation.
                mSyncUtils.markInitialSyncScheduled();
                if (!backupCancelled) {
                    if (!mSyncState.isCancelled()) {
                        notifyStateChange(BACKUP_STATE.FINISHED, BACKUP_INFO.NO_DATA, true, true);
                    } else {
                        notifyStateChange(BACKUP_STATE.CANCELLED, BACKUP_INFO.NONE, true, true);
                        mLocalDescriptionItemsUtils.resetSyncState();
                    }
                }
            }
        } else if (wifiCanceled) {
            // Mirrors the worker's failure path and also reports the Wi-Fi cancellation to any
            // listener.
            mSyncUtils.markInitialSyncStarted();
            mSyncUtils.markMmBackupFailed();
            mSyncUtils.clearWifiWait();
            notifyStateChange(BACKUP_STATE.CANCELLED, BACKUP_INFO.WIFI_CANCELED, true, true);
        }
    }

    /**
     * Passes the lock made in onCreate and a tag; releaseWakeLock passes the same pair, so both
     * act on one lock.
     */
    public final void acquireWakeLock() {
        mSyncUtils.acquireWakeLock(wakeLock, "util.SyncService");
    }

    private void releaseWakeLock() {
        mSyncUtils.releaseWakeLock(wakeLock, "util.SyncService");
    }

    /**
     * Returning null means clients cannot bind; the service is driven only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs before the first onStart and resets the per-instance Wi-Fi flags and the cancelled
     * state.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // A partial wake lock keeps the CPU running while the screen is off during the backup.
        wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SYNCSD");

        wifiCanceled = false;
        wifiOnly = true;

        mSyncState.setCancelled(false);

        mNotificationUtils.updateTextColor();
    }

    /**
     * Hands queueBackupItems' result to a file action, or finishes the session when there is no
     * result. When a bundle exists but the run is automatic inside the remind-me-later period,
     * nothing is executed here.
     */
    @Override
    public void onDestroy() {
        if (resultBundle != null) {
            if (!remindLater || userInitiated) {
                if (hasListener) {
                    // With a listener the action also receives forceUpload; without one it is
                    // chosen from wifiOnly alone.
                    pendingFileAction = mSyncListener.getFileActionForState(wifiOnly, forceUpload);
                } else {
                    pendingFileAction = mSyncListener.getFileActionForSync(wifiOnly);
                }

                mUploadQueue.setVisibleToUser(hasListener);

                resultBundle.putBoolean("restore_last_fp", restoreLastFp);
                // The wrapping listener finishes the session when the action asks to confirm, asks
                // for input or delivers a result.
                pendingFileAction.execute(resultBundle, new SyncService$MediaBackupFinishedListener(backupSession));
                resultBundle = null;
            }
        } else {
            if (backupSession != null) {
                backupSession.finish();
            }
        }
        backupSession = null;

        releaseWakeLock();

        // Matches the register call in the worker; notifyStateChange may already have unregistered
        // under the same name.
        mUploadQueue.unregister(SyncService.class.getName());
    }

    @Override
    public synchronized void onStart(Intent intent, int startId) {
        // A start without an intent is ignored and no session is read.
        if (intent == null) {
            return;
        }

        backupSession = (ParcelableBackupSession) intent.getParcelableExtra("com.bridato.syncdrive.android.model.util.sync.extra.BACKUP_SESSION");

        // The session extra is expected to be present, since its state is read right away.
        syncFlags = backupSession.getState();

        userInitiated = (syncFlags & 1) > 0;

        remindLater = false;
        long diff = 0;
        // Only automatic runs check the remind-me-later window. E.g. a stamp taken 7,200,000 ms
        // ago against a period of 86,400,000 sets remindLater. Math.abs makes a stamp in the
        // future count by its distance. A missing stamp defaults to 0, so diff is the whole
        // current epoch time and remindLater stays false unless the period is larger.
        if (!userInitiated) {
            currentTime = System.currentTimeMillis();
            remindLaterTimeStamp = mPreferencesEndPoint.getLongOrDefault("remind_me_later_time_stamp", 0L);
            diff = Math.abs(currentTime - remindLaterTimeStamp);
            if (diff < mApiConfigManager.getRemindMeLaterPeriod()) {
                remindLater = true;
                double days = diff / (double) (1000 * 60 * 60 * 24);
            }
        }

        forceUpload = (syncFlags & 2) > 0;

        mediaOnly = (syncFlags & 8) > 0;

        restoreLastFp = (syncFlags & 0x10) > 0;

        boolean sessionHandled = false;
        // No worker starts when a sync is in progress or a worker is still alive; the session is
        // then finished at the end of this method.
        if (!mSyncUtils.isSyncInProgress()) {
            if (workerThread == null || !workerThread.isAlive()) {
                // The condition reduces to userInitiated || !remindLater; only automatic runs
                // inside the remind-me-later window skip the worker.
                if (userInitiated || (!remindLater && !userInitiated)) {
                    // Marked active before the thread starts; the worker sets it again when it
                    // begins running.
                    mSyncState.setActive(true);

                    workerThread = mThreadFactory.newThread(new SyncService$ServiceWorker(this, backupSession));
                    workerThread.setName("SyncService");
                    // Runs the worker two steps below normal priority, i.e. at priority 3.
                    workerThread.setPriority(Thread.NORM_PRIORITY - 2);
                    workerThread.start();
                    sessionHandled = true;
                } else {
                    // A skipped run still finishes its session so the sender's session does not
                    // stay open.
                    backupSession.finish();
                    Object[] args = {remindLater, userInitiated};
                    sessionHandled = true;
                }
            }
        }

        // The session is finished here only when no worker was launched and it was not already finished.
        if (!sessionHandled) {
            backupSession.finish();
        }
    }

    /**
     * CALL is added for call logs, and SMS and MMS for messages, each only when both the
     * preference and the API config allow it; an empty list means no message sync.
     * getSyncErrorDescription builds the same list, so its size is 0, 1, 2 or 3.
     */
    final List<MessageType> getMessageTypesToSync() {
        List<MessageType> messageTypes = new ArrayList<>();
        if (mSyncConfigurationPrefHelper.isEnabled("calllogs.sync") && mApiConfigManager.isCallLogSyncEnabled()) {
            messageTypes.add(MessageType.CALL);
        }
        if (mSyncConfigurationPrefHelper.isEnabled("messages.sync") && mApiConfigManager.isMessageSyncEnabled()) {
            messageTypes.add(MessageType.SMS);
            messageTypes.add(MessageType.MMS);
        }
        return messageTypes;
    }

    /**
     * Collects local media not yet uploaded into itemsToBackup, or reports why it cannot.
     * Cancellation is checked on entry, after the auth token request, after the preference loop
     * and after listing local items; a cancel there resets the local sync state, and, when a
     * listener is attached, also notifies it and unregisters the storage receiver.
     */
    public final void backupMedia() {
        if (mSyncState.isCancelled()) {
            mLocalDescriptionItemsUtils.resetSyncState();

            if (hasListener) {
                mSyncListener.onBackupCancel();
                unregisterReceiverSafely(storageReceiver);
            }
        } else {
            // Either primary or secondary storage reporting "mounted" (the
            // Environment.MEDIA_MOUNTED value) is enough to continue.
            boolean isSdCardMounted = "mounted".equals(mStorage.getPrimaryStorageState("util.SyncService",
                                                                                        HandsetStorageDetectionReason.READ_ONLY_ACCESS))
                                      || "mounted".equals(mStorage.getSecondaryStorageState("util.SyncService",
                                                                                           HandsetStorageDetectionReason.READ_ONLY_ACCESS));
            if (!isSdCardMounted) {
                backupCancelled = true;
                notifyStateChange(BACKUP_STATE.CANCELLED, BACKUP_INFO.NO_STORAGE, true, true);
            } else if (!mAuthenticationStorage.isAccountDeactivated()) {
                // Re-evaluated with fresh network and battery state; the worker evaluated it once
                // before calling this method.
                if (checkBackupConditions()) {
                    if (mSyncConfigurationPrefHelper.isMediaSyncEnabled()) {
                        // The API config must already be present or be fetched now, and an account
                        // configuration must exist; otherwise the run is cancelled with no reason
                        // given.
                        if ((mApiConfigManager.isConfigured() || mApiConfigUpdater.retrieveConfig())
                            && mApiConfigManager.getAccountConfiguration() != null) {
                            // consume and removeNotification are false, so the wake lock and
                            // upload-queue registration stay and the info goes to the listener
                            // unresolved.
                            notifyStateChange(BACKUP_STATE.STARTED, BACKUP_INFO.NONE, false, false);

                            // Messages 1 and 2 to the looper handler bracket the collection; 2 is
                            // sent on every path inside this branch, cancellations included.
                            mMessageLooperThread.getHandler().sendEmptyMessage(1);

                            List<DescriptionItem> localItems;

                            mAuthenticationManager.requestAuthToken(false, true, false);

                            if (mSyncState.isCancelled()) {
                                mLocalDescriptionItemsUtils.resetSyncState();

                                if (hasListener) {
                                    mSyncListener.onBackupCancel();

                                    unregisterReceiverSafely(storageReceiver);
                                }
                            } else {
                                for (int i = 0; i < SyncConfigurationPrefHelper.mediaSyncKeys.length; i++) {
                                    String key = SyncConfigurationPrefHelper.mediaSyncKeys[i];
                                    mSyncConfigurationPrefHelper.isEnabled(key);
                                }

                                if (mSyncState.isCancelled()) {
                                    mLocalDescriptionItemsUtils.resetSyncState();

                                    if (hasListener) {
                                        mSyncListener.onBackupCancel();
                                        unregisterReceiverSafely(storageReceiver);
                                    }
                                } else {
                                    // Local items are listed only after the auth token request and
                                    // both cancellation checks.
                                    localItems = mLocalDescriptionItemsUtils.getLocalItems(false);

                                    if (localItems != null && !localItems.isEmpty()) {
                                        for (int i = 0; i < localItems.size(); i++) {
                                            DescriptionItem item = localItems.get(i);
                                            Object[] infos = {i, item.getFileName()};
                                        }
                                        if (mSyncState.isCancelled()) {
                                            mLocalDescriptionItemsUtils.resetSyncState();
                                        } else {
                                            if (itemsToBackup == null) {
                                                itemsToBackup = new ArrayList<>();
                                            } else {
                                                itemsToBackup.clear();
                                            }
                                            // filterUploaded may return null. That case is
                                            // reported below as finished or cancelled.
                                            itemsToBackup = mHashtableWrapperProvider.get().filterUploaded(localItems);

                                            // Bit 4 of syncFlags turns on the per-type
                                            // instrumentation events for this run.
                                            if ((syncFlags & 4) > 0) {
                                                logAutoUploadStats(itemsToBackup);
                                            }

                                            // Each remaining item is flagged as a backup item
                                            // before queueBackupItems filters them.
                                            if (itemsToBackup != null) {
                                                for (int i = 0; i < itemsToBackup.size(); i++) {
                                                    DescriptionItem item = itemsToBackup.get(i);
                                                    item.setBackup(true);
                                                    Object[] infos = {i, item.getFileName()};
                                                }
                                            } else if (!mSyncState.isCancelled()) {
                                                notifyStateChange(BACKUP_STATE.FINISHED, BACKUP_INFO.NO_DATA, true, true);
                                            } else {
                                                notifyStateChange(BACKUP_STATE.CANCELLED, BACKUP_INFO.NONE, true, true);

                                                if (hasListener) {
                                                    mSyncListener.onBackupCancel();
                                                    unregisterReceiverSafely(storageReceiver);
                                                }
                                            }
                                        }
                                    } else {
                                        // No local items: the list is dropped, so queueBackupItems
                                        // reaches its empty-list branch.
                                        itemsToBackup = null;
                                        if (!mSyncState.isCancelled()) {
                                            notifyStateChange(BACKUP_STATE.FINISHED, BACKUP_INFO.NO_DATA, true, true);
                                        } else {
                                            notifyStateChange(BACKUP_STATE.CANCELLED, BACKUP_INFO.NONE, true, true);

                                            if (hasListener) {
                                                mSyncListener.onBackupCancel();
                                                unregisterReceiverSafely(storageReceiver);
                                            }
                                        }
                                    }
                                }
                            }

                            mMessageLooperThread.getHandler().sendEmptyMessage(2);

                        } else {
                            notifyStateChange(BACKUP_STATE.CANCELLED, BACKUP_INFO.NONE, true, true);
                        }
                    } else {
                        backupCancelled = true;
                        notifyStateChange(BACKUP_STATE.CANCELLED, BACKUP_INFO.NO_DATA_TYPES, true, true);
                    }
                }
            }
        }
    }

    /**
     * Runs every check except roaming even after one fails, so one call can raise several
     * notifications. E.g. a Wi-Fi-only automatic run with no network calls waitForWifi and then
     * reports NO_WIFI_OR_MOBILE. With restoreLastFp set, only the network state is refreshed and
     * true is returned.
     */
    final boolean checkBackupConditions() {
        if (!mSyncConfigurationPrefHelper.isEnabled("is.wifi.on")) {
            wifiOnly = false;
        }
        updateWifiState();

        updateMobileState();
        boolean canBackup = true;
        if (!restoreLastFp) {
            // User-started runs are told there is no Wi-Fi; automatic runs instead hand their
            // flags to waitForWifi.
            if (wifiOnly && !wifiConnected && !forceUpload) {
                backupCancelled = true;

                if (userInitiated) {
                    notifyStateChange(BACKUP_STATE.CANCELLED, BACKUP_INFO.NO_WIFI, true, true);
                } else {
                    mSyncUtils.waitForWifi(syncFlags);
                }
                canBackup = false;
            }
            if (!wifiConnected && !mobileConnected) {
                backupCancelled = true;
                notifyStateChange(BACKUP_STATE.CANCELLED, BACKUP_INFO.NO_WIFI_OR_MOBILE, true, true);
                canBackup = false;
            }

            // The battery check applies only when the API config gives a battery level above 0; a
            // level of 0 or less turns it off.
            if (!mBatteryState.isBatteryOk() && mApiConfigManager.getBatteryLevel() > 0) {
                backupCancelled = true;
                notifyStateChange(BACKUP_STATE.CANCELLED, BACKUP_INFO.BATTERY_LOW, true, true);
                canBackup = false;
            }

            // Roaming is checked only without Wi-Fi and with media sync off. A missing preference
            // means pause here, while isPausedForRoaming treats a missing preference as no pause.
            if (!wifiConnected && !mSyncConfigurationPrefHelper.isMediaSyncEnabled()) {
                boolean pauseSyncBackupUponRoaming = true;
                if (mPreferencesEndPoint.getSharedPreferences().
                    contains("settings_pause_sync_backup_upon_roaming")) {
                    pauseSyncBackupUponRoaming =
                            mPreferencesEndPoint.getBoolean2("settings_pause_sync_backup_upon_roaming");
                }
                List<MessageType> messageTypes = getMessageTypesToSync();
                if (mTelephonyState.isRoaming()
                    && pauseSyncBackupUponRoaming
                    && !messageTypes.isEmpty()) {
                    backupCancelled = true;
                    // Returns at once after the roaming notification, unlike the other checks,
                    // which only clear canBackup.
                    showNotification(17, getApplicationContext().getText(R.string.dialog_sync_error_title), getSyncErrorDescription());

                    return false;
                }
            }
        }
        return canBackup;
    }

    /**
     * Wi-Fi counts as connected when any network whose type name is WIFI, in any case, is
     * connected; a null array leaves it false.
     */
    final void updateWifiState() {
        NetworkInfo[] networkInfo = mConnectivityManager.getAllNetworkInfo();
        if (networkInfo != null) {
            for (NetworkInfo net : networkInfo) {
                if (net.getTypeName().equalsIgnoreCase("WIFI") && net.isConnected()) {
                    wifiConnected = true;
                    return;
                }
            }
        }

        wifiConnected = false;
    }

    final void updateMobileState() {
        NetworkInfo[] networkInfo = mConnectivityManager.getAllNetworkInfo();
        if (networkInfo != null) {
            for (NetworkInfo net : networkInfo) {
                // Unlike Wi-Fi, a mobile network that is only available, not yet connected, also
                // counts.
                if (net.getTypeName().equalsIgnoreCase("MOBILE") && (net.isConnected() || net.isAvailable())) {
                    mobileConnected = true;
                    return;
                }
            }
        }

        mobileConnected = false;
    }

    /**
     * removeNotification releases the wake lock and unregisters from the upload queue, ending the
     * run's hold on both. A FINISHED state with consume records a success. With consume, res is
     * passed through resolveBackupInfo with userInitiated before reaching the listener. Without a
     * listener only these side effects happen.
     */
    final void notifyStateChange(final BACKUP_STATE state, final BACKUP_INFO res, final boolean consume, boolean removeNotification) {
        if (removeNotification) {
            releaseWakeLock();
            mUploadQueue.unregister(SyncService.class.getName());
        }

        if (state == BACKUP_STATE.FINISHED && consume) {
            mAppFeedback.recordSuccess("backup_finished");
        }

        if (hasListener) {
            mSyncListener.onBackupStateChanged(state, consume ? mSyncUtils.resolveBackupInfo(res, userInitiated) : res, removeNotification);
        }
    }

    /**
     * Returns true only without Wi-Fi, with the roaming-pause preference present and true, and
     * while roaming. cancelBackup additionally marks the backup cancelled and shows the sync-error
     * notification.
     */
    final boolean isPausedForRoaming(boolean cancelBackup) {
        boolean pauseSyncBackupUponRoaming = false;
        if (!wifiConnected) {
            if (mPreferencesEndPoint.getSharedPreferences().
                contains("settings_pause_sync_backup_upon_roaming")) {
                pauseSyncBackupUponRoaming =
                        mPreferencesEndPoint.getBoolean2("settings_pause_sync_backup_upon_roaming")
                        && mTelephonyState.isRoaming();
            }
            if (pauseSyncBackupUponRoaming && cancelBackup) {
                backupCancelled = true;
                showNotification(17, getApplicationContext().getText(R.string.dialog_sync_error_title), getSyncErrorDescription());
            }
        }
        return pauseSyncBackupUponRoaming;
    }

    /** A receiver that was never registered (or is null) is skipped. */
    private void unregisterReceiverSafely(BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void showNotification(final int notificationId, final CharSequence title, String tickerText) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setTicker(tickerText);
        builder.setContentTitle(title);
        builder.setWhen(System.currentTimeMillis());

        Notification notify;
        // Notification.Builder.build() exists only from Jelly Bean (API 16); older platforms use
        // getNotification().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notify = builder.getNotification();
        } else {
            notify = builder.build();
        }
        // Auto-cancel removes the notification when the user taps it.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        notify.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                                                         new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notify);
    }

    private String getSyncErrorDescription() {
        List<MessageType> messageTypes = new ArrayList<>();
        if (mSyncConfigurationPrefHelper.isEnabled("calllogs.sync") && mApiConfigManager.isCallLogSyncEnabled()) {
            messageTypes.add(MessageType.CALL);
        }
        if (mSyncConfigurationPrefHelper.isEnabled("messages.sync") && mApiConfigManager.isMessageSyncEnabled()) {
            messageTypes.add(MessageType.SMS);
            messageTypes.add(MessageType.MMS);
        }
        String msg;
        // The list size says which types are enabled. 1 means only call logs, 2 only SMS and MMS,
        // 3 all three; 0 falls to the default text.
        switch (messageTypes.size()) {
            case 1:
                msg = getApplicationContext().getResources().getString(R.string.sync_service_disabled_text);
                break;
            case 2:
                msg = getApplicationContext().getResources().getString(R.string.dialog_sync_error_description2);
                break;
            case 3:
                msg = getApplicationContext().getResources().getString(R.string.dialog_sync_error_description1);
                break;
            default:
                msg = getApplicationContext().getResources().getString(R.string.dialog_sync_error_description);
                break;
        }
        return msg;
    }

    /**
     * Splits items by file type string, ignoring case; any other type is left out, and a null list
     * sends nothing since every group stays empty.
     */
    private void logAutoUploadStats(List<DescriptionItem> items) {
        List<DescriptionItem> videoItemsToBackup = new ArrayList<>();
        List<DescriptionItem> musicItemsToBackup = new ArrayList<>();
        List<DescriptionItem> photoItemsToBackup = new ArrayList<>();
        List<DescriptionItem> documentsItemsToBackup = new ArrayList<>();

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getFileType().equalsIgnoreCase("MOVIE")) {
                    videoItemsToBackup.add(items.get(i));
                } else if (items.get(i).getFileType().equalsIgnoreCase("SONG")) {
                    musicItemsToBackup.add(items.get(i));
                } else if (items.get(i).getFileType().equalsIgnoreCase("PICTURE")) {
                    photoItemsToBackup.add(items.get(i));
                } else if (items.get(i).getFileType().equalsIgnoreCase("DOCUMENT")) {
                    documentsItemsToBackup.add(items.get(i));
                }
            }
        }
        logItemStats(videoItemsToBackup);
        logItemStats(musicItemsToBackup);
        logItemStats(photoItemsToBackup);
        logItemStats(documentsItemsToBackup);
    }

    /**
     * Sends a count and a summed size for one group, keyed by the class of its first item only.
     * E.g. three pictures of 1,000, 2,000 and 500 bytes send OnAutoUploadingPhotosNumber=3 and
     * OnAutoUploadingPhotosSize=3500. An empty list or an unmatched first item sends nothing.
     */
    private void logItemStats(List<DescriptionItem> items) {
        long size = 0;
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                size += items.get(i).getFileSize();
            }
            DescriptionItem item = items.get(0);
            String nrKey = null;
            if (item != null) {
                if (item instanceof PictureDescriptionItem) {
                    nrKey = "OnAutoUploadingPhotosNumber";
                } else if (item instanceof MovieDescriptionItem) {
                    nrKey = "OnAutoUploadingVideosNumber";
                } else if (item instanceof SongDescriptionItem) {
                    nrKey = "OnAutoUploadingMusicNumber";
                } else if (item instanceof DocumentDescriptionItem) {
                    nrKey = "OnAutoUploadingDocumentsNumber";
                }
            }
            if (nrKey != null) {
                logInstrumentationEvent(nrKey, String.valueOf(items.size()));
            }
            String szKey = null;

            if (item != null) {
                if (item instanceof PictureDescriptionItem) {
                    szKey = "OnAutoUploadingPhotosSize";
                } else if (item instanceof MovieDescriptionItem) {
                    szKey = "OnAutoUploadingVideosSize";
                } else if (item instanceof SongDescriptionItem) {
                    szKey = "OnAutoUploadingMusicSize";
                } else if (item instanceof DocumentDescriptionItem) {
                    szKey = "OnAutoUploadingDocumentsSize";
                }
            }
            if (szKey != null) {
                logInstrumentationEvent(szKey, String.valueOf(size));
            }
        }


    }

    /**
     * Each event carries the key as action, the count or size as value, a fixed type and the
     * instrumentation client id.
     */
    private void logInstrumentationEvent(String key, String nr) {
        Map<String, String> myEventMap = new HashMap<String, String>();
        myEventMap.put("action", key);
        myEventMap.put("value", nr);
        myEventMap.put("type", "o");
        myEventMap.put("lcid", mInstrumentationManager.getClientId());
        mInstrumentationManager.sendEventWithParams("event", myEventMap);
    }

    /** Orders the items to back up by file size, smallest first. */
    static final class FileSizeComparator implements Comparator<DescriptionItem> {
        @Override
        public int compare(DescriptionItem lhs, DescriptionItem rhs) {
            // Long.compare is used instead of subtraction, so very large size differences cannot
            // overflow the int result.
            return Long.compare(lhs.getFileSize(), rhs.getFileSize());
        }
    }
}

/*
 * Coordinates backup and contacts-sync sessions from start to finish. startBackupSession clears
 * any wifi wait, rejects sessions while a sync runs, and runs an update check. Its callback routes
 * the session either to requestContactsSync or, via the permission check in
 * checkPermissionsAndBackup, to runBackupSession. runBackupSession leads to handleBackupSession,
 * which applies the network rules, may start SyncService, and hands off to scheduleBackupSession;
 * that method runs the contacts backup on a new thread through performNabBackup. Session state is
 * an int of bit flags read in several methods, and persisted status lives in syncPreferences and
 * preferencesEndPoint.
 */
package com.bridato.syncdrive.android.model.util.sync;

import com.torsavio.android.sync.provider.Settings;
import android.accounts.Account;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.appfeedback.AppFeedback;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.UpdateCheckUtilsTask;
import com.bridato.syncdrive.android.model.permission.CommonPermissionConstants;
import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.permission.PermissionCallable;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.sng.SnsAuthToken;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Util class for sync
 */
@Singleton
public class SyncUtils implements Constants {
    /**
     * Field-injected listener, set by the injector after the constructor runs. It is used only in
     * the success handler of performNabBackup; every other call goes to the constructor-supplied
     * syncListener.
     */
    @Inject
    SyncListener mSynclistener;

    /**
     * Guards the paired reads and writes of resumed and pendingSync in onResume and onPause, so
     * the two cannot interleave.
     */
    private final Object lock = new Object();

    /**
     * The task last created by runBackupSession. cancelSync cancels it and sets it back to null.
     */
    private SyncUtilsTask syncTask;

    /**
     * Set only in onResume. Once it is true, each later onPause restarts the default backup at
     * once instead of deferring it.
     */
    private volatile boolean resumed = false;

    /**
     * Set when onPause arrives before any onResume. The next onResume clears it and performs the
     * deferred restart.
     */
    private volatile boolean pendingSync = false;

    final Context context;

    final ApiConfigManager apiConfigManager;

    final SyncListener syncListener;

    final SyncPreferences syncPreferences;

    final PreferencesEndPoint preferencesEndPoint;

    final Provider<SyncConfigurationPrefHelper> prefHelperProvider;

    final Provider<PermissionManager> permissionManagerProvider;

    private final SyncUtilsTaskFactory taskFactory;

    private final Log log;

    private final WifiStatusProvider wifiStatusProvider;

    private final Storage storage;

    private final DataStorage dataStorage;

    private final SyncState syncState;

    private final PreferenceManager preferenceManager;

    private final ErrorListener errorListener;

    private final NabManager nabManager;

    private final AuthenticationManager authenticationManager;

    private final Provider<UploadQueue> uploadQueueProvider;

    protected final ActivityManager activityManager;

    /**
     * When true, isAppInForeground returns false for calls that are not about photo/video backup,
     * so the no-network error in handleBackupSession is not raised.
     */
    protected final boolean suppressConnectionAlerts;

    /**
     * Replaced by a new task on every checkForUpdate call; only the latest task is kept.
     */
    public UpdateCheckUtilsTask updateCheckTask;

    /**
     * Permission constants used to check the optional dataclass permissions
     */
    IPermissionConstants permissionConstants;

    /**
     * Consulted only for scheduled (bit 4) sessions that skip the permission prompt, to decide
     * whether they may run at all.
     */
    @Inject
    IPermissionNotification mPermissionNotifications;

    /**
     * Account passed to ContentResolver.requestSync in requestContactsSync.
     */
    private final Account backupAccount;

    @Inject
    public AppFeedback appFeedback;

    @Inject
    public InstrumentationManager mInstrumentationManager;

    @Inject
    public SyncUtils(final Context context, final SyncListener syncListener, final SyncUtilsTaskFactory taskFactory,
            final Log log, final WifiStatusProvider wifiStatusProvider, final ApiConfigManager apiConfigManager,
            final Storage storage, final DataStorage dataStorage, final SyncPreferences syncPreferences,
            final Provider<SyncConfigurationPrefHelper> prefHelperProvider,
            final Provider<UploadQueue> uploadQueueProvider, final SyncState syncState,
            final PreferenceManager preferenceManager, final PreferencesEndPoint preferencesEndPoint,
            final ErrorListener errorListener, final NabManager nabManager,
            final Provider<PermissionManager> permissionManagerProvider, final ActivityManager activityManager,
                       final AuthenticationManager authenticationManager,
                       @Named("backup-account") final Account account, @Named("suppress_connection_alerts") final boolean suppressConnAlerts) {
        super();
        this.context = context;
        this.syncListener = syncListener;
        this.taskFactory = taskFactory;
        this.log = log;
        this.wifiStatusProvider = wifiStatusProvider;
        this.apiConfigManager = apiConfigManager;
        this.storage = storage;
        this.dataStorage = dataStorage;
        this.syncPreferences = syncPreferences;
        this.prefHelperProvider = prefHelperProvider;
        this.uploadQueueProvider = uploadQueueProvider;
        this.syncState = syncState;
        this.preferenceManager = preferenceManager;
        this.preferencesEndPoint = preferencesEndPoint;
        this.errorListener = errorListener;
        this.nabManager = nabManager;
        this.permissionManagerProvider = permissionManagerProvider;
        this.activityManager = activityManager;
        this.suppressConnectionAlerts = suppressConnAlerts;
        // Built here rather than injected, so checkPermissionsAndBackup always asks for the common
        // permission set.
        permissionConstants = new CommonPermissionConstants();
        this.authenticationManager = authenticationManager;
        this.backupAccount = account;
    }

    /**
     * Flags are read as bits: 1 picks how a missing network is reported and whether to abort or
     * wait, 2 allows mobile data, and 0x10 skips every network check below. Each early exit calls
     * notifyStarted or notifyStartedAndFinished before returning.
     */
    private void handleBackupSession(final ParcelableBackupSession session, final boolean startService) {
        int sessionCode = session.getState();
        // Bit 1 marks a photo session. For example, a code of 0x11 sets this and bit 0x10, so all
        // of the network checks below are skipped.
        boolean photosDeleted = (sessionCode & 1) > 0;

        boolean isWifiOrMobile = wifiStatusProvider.isMobileOrWifiConnected();

        boolean runOnMobileNetwork = (sessionCode & 2) > 0;
        boolean ignoreTimeStamps = (sessionCode & 0x10) > 0;
        if (!ignoreTimeStamps) {
            // A true value for "is.wifi.on" means wifi is required. runBackupSession reads the
            // same setting with the opposite sense.
            boolean pref_needs_wifi = prefHelperProvider.get().getSettingAsBoolean2("is.wifi.on");
            boolean hasWifiIp = wifiStatusProvider.hasWifiIpAddress();
            String wifiSleepPolicy = wifiStatusProvider.getWifiSleepPolicy();

            // With no connection at all, the session is reported as CANCELLED. resolveBackupInfo
            // turns NO_WIFI_OR_MOBILE into ABORT_SILENTLY when bit 1 is clear. The error is shown
            // only if the app is in the foreground and connection alerts are not suppressed.
            if (false == isWifiOrMobile) {
                syncListener.onBackupStateChanged(SyncUtils.BACKUP_STATE.CANCELLED,
                        resolveBackupInfo(SyncUtils.BACKUP_INFO.NO_WIFI_OR_MOBILE, photosDeleted), true);
                if (isAppInForeground(false)) {
                    errorListener.onError("err_backup_aborted");
                }
                // Only notifyStarted is called on this path; the session is not scheduled.
                session.notifyStarted();
                return;
            }
            if (photosDeleted) {
                // A photo session aborts when wifi is required, there is no wifi IP, and bit 2
                // does not allow mobile data. For example, code 1 aborts here, while code 3
                // continues past this check.
                if (pref_needs_wifi && false == hasWifiIp && false == runOnMobileNetwork) {
                    if(isAppInForeground(true)){
                        errorListener.onError("err_backup_on_mobile");
                    }
                    session.notifyStarted();
                    return;
                }
            } else if (pref_needs_wifi && false == hasWifiIp) {
                /*
                 * Wifi connection is needed but currently we have no wifi connection wait for this and
                 * run later if possible
                 */
                waitForWifi(sessionCode);
                session.notifyStartedAndFinished();
                return;
            }
        }

        // start the sync service if requested
        if (startService) {
            // The whole session is parcelled into the intent extra so SyncService receives the
            // same flags.
            Intent intent = new Intent(context, SyncService.class);
            intent.putExtra("com.bridato.syncdrive.android.model.util.sync.extra.BACKUP_SESSION", session);
            context.startService(intent);
        }
        // Bit 2 is passed on and ends up as "sync-manual-start-confirmed" in the data given to the
        // NAB synchronize call.
        scheduleBackupSession(session, runOnMobileNetwork);
        syncPreferences.resetBackupStatus();
    }

    /**
     * The isWifiOrMobile argument comes from the caller. startBackupSession passes true only when
     * the session code is exactly 4.
     */
    public final void checkForUpdate(final SyncUtils.UpdateCheckCallback updateCallback,
            final boolean isWifiOrMobile) {
        updateCheckTask = new UpdateCheckUtilsTask(log, context, updateCallback, isWifiOrMobile,
                context.getResources(), nabManager);
        updateCheckTask.execute();
    }

    /**
     * Wraps raw flags in a new session. restartDefaultBackup uses this with flags 8, so the
     * restart goes through the full startBackupSession path.
     */
    public final void startBackupWithFlags(Context context, int flags) {
        ParcelableBackupSession parcelableSession = new ParcelableBackupSession(flags);
        startBackupSession(context, parcelableSession);
    }

    /**
     * Setup a backup session and start / schedule this according the given {@code session}.
     */
    public final void startBackupSession(final Context context, final ParcelableBackupSession session) {
        apiConfigManager.resetMaintenanceMode();
        // This runs before the rejection checks, so a pending wifi wait is dropped even when the
        // new session is then rejected.
        clearWifiWait();
        final boolean isSyncRunning = syncListener.isSyncRunning();
        if (isSyncRunning) {
            // no more backup session allowed when sync is running
            return;
        }
        // If backup is marked in progress, the session is rejected while the sync state is active
        // or uploads are running. Otherwise the initial-sync start time is recorded and the backup
        // is marked through markInitialSyncStarted.
        if (syncPreferences.isBackupInProgress()) {
            if (isSyncInProgress()) {
                // initial sync in progress reject this backup session
                return;
            }
            markInitialSyncStarted();
        }
        isSyncInProgress();

        // The callback routes by flags. With the sync adapter enabled, a non-scheduled session
        // outside debug mode goes to checkPermissionsAndBackup. Otherwise, if bit 0x40 is clear,
        // it goes to requestContactsSync. For example, code 4 goes to requestContactsSync and code
        // 0x44 goes to checkPermissionsAndBackup. In debug mode, code 0 also goes to
        // requestContactsSync. The callback always returns skipBackup unchanged.
        checkForUpdate(new SyncUtils.UpdateCheckCallback() {
            @Override
            public boolean onUpdateCheckResult(final boolean skipBackup) {
                final int sessionCode = session.getState();
                if (ApiConfigManager.isSyncAdapterEnabled()) {
                    if (!hasScheduledFlag(sessionCode) && !DebugProperties.isDebugEnabled(false)) {
                        checkPermissionsAndBackup(context, session, skipBackup);
                        return skipBackup;
                    }
                    if (!hasFlagBit40(sessionCode)) {
                        requestContactsSync(session.getState(), skipBackup);
                        return skipBackup;
                    }
                }
                checkPermissionsAndBackup(context, session, skipBackup);
                return skipBackup;
            }
        }, session.getState() == 4);
    }

    /**
     * Start a new backup session.
     * 
     * @see {@link #startBackupSession(Context, ParcelableBackupSession)}
     */
    public final void startDefaultBackup() {
        // Skips the update check, the permission prompt and the network checks, and schedules
        // directly. Code 0 counts as a manual, unscheduled session.
        scheduleBackupSession(new ParcelableBackupSession(0), false);
    }

    /**
     * Entry point for backup from @see @link {@link #startBackupSession(Context, ParcelableBackupSession)}
     * 
     * @param context
     *            {@link Context}
     * @param session
     *            {@link ParcelableBackupSession}
     * @param skipBackup
     *            true if the backup is not run and marked as failed
     */
    public final void runBackupSession(Context context, ParcelableBackupSession session, boolean skipBackup) {
        // check which content is affected
        int sessionCode = session.getState();
        boolean backupPhotos = (sessionCode & 1) > 0;
        boolean backupContact = (sessionCode & 4) > 0;
        boolean hasLocation = !TextUtils.isEmpty(apiConfigManager.getSncLocationUri());
        boolean isMobileOrWifiConnected = wifiStatusProvider.isMobileOrWifiConnected();

        // A skipped backup is recorded as a failed contacts backup, and the session is closed at
        // once with notifyStartedAndFinished.
        if (skipBackup) {
            syncPreferences.setContactsBackupFailed();
            session.notifyStartedAndFinished();
            return;
        }

        // A photo session first reports CANCELLED with ABORT_SILENTLY. It then goes straight to
        // handleBackupSession with startService true, without creating a task.
        if (backupPhotos) {
            syncListener.onBackupStateChanged(SyncUtils.BACKUP_STATE.CANCELLED, SyncUtils.BACKUP_INFO.ABORT_SILENTLY, true);
            handleBackupSession(session, true);
            return;
        }

        // The task's result must be a Boolean. It becomes the startService argument of
        // handleBackupSession.
        final AbstractGuiCallback guiCallback = new AbstractGuiCallback() {
            @Override
            public void onSuccess(Object result) {
                boolean isWifiOrCarrier = (Boolean) result;
                handleBackupSession(session, isWifiOrCarrier);
            }
        };
        boolean execute = false;
        if (backupContact) {
            // Negated here, so pref_needs_wifi is true when "is.wifi.on" is false.
            boolean pref_needs_wifi = !prefHelperProvider.get().getSettingAsBoolean2("is.wifi.on");
            boolean hasWifiIp = wifiStatusProvider.hasWifiIpAddress();
            syncPreferences.resetContactsBackupStatus();
            // True when either the contacts backup count or the contacts sync count is still zero.
            boolean isCarrierFlag = preferenceManager.getContactsBackupCount() == 0
                    || preferenceManager.getContactsSyncCount() == 0;

            // The task runs in execute mode if any of these hold: a count is zero, there is no SNC
            // location URI, there is a wifi IP, or there is a connection and the setting is off.
            // For example, counts 3 and 5, a location set, no wifi IP, and "is.wifi.on" true give
            // false. Sessions without bit 4 always pass false.
            execute = isCarrierFlag || !hasLocation || hasWifiIp
                    || (isMobileOrWifiConnected && pref_needs_wifi);
        }
        // The reference is kept so that cancelSync can cancel the task.
        syncTask = taskFactory.create(guiCallback, execute);
        syncTask.execute();
    }

    /**
     * Stop any wifi waiter service and clears the flag for wait for wifi
     */
    public final void clearWifiWait() {
        // The service is stopped only when the persisted flag says a wait is pending.
        final boolean wasPending = syncPreferences.isWaitingForWifi();
        if (wasPending) {
            syncPreferences.setWaitingForWifi(false);
            final Intent intent = new Intent(context, WaitForWifiService.class);
            context.stopService(intent);
        }
    }

    /**
     * Start the wifi waiter service and remember the flags of the pending backup session.
     * 
     * @param flags
     *            the flags of the pending backup session
     */
    public final void waitForWifi(final int flags) {
        // The flag and the flags value are persisted before the service start, so isWaitingForWifi
        // and getPendingBackupFlags report them even if the start fails.
        syncPreferences.setWaitingForWifi(true);
        syncPreferences.setWaitingForWifiFlags(flags);

        try {
            final Intent intent = new Intent(context, WaitForWifiService.class);
            // A RuntimeException from startService is swallowed. The waiting flag stays set, and
            // clearWifiWait will later reset it.
            context.startService(intent);
        } catch (RuntimeException e) {
            // service could not be started, ignored
        }
    }

    /**
     * Reads the persisted flag written by waitForWifi and cleared by clearWifiWait.
     */
    public final boolean isWaitingForWifi() {
        return syncPreferences.isWaitingForWifi();
    }

    /**
     * Returns the session flags saved by the last waitForWifi call.
     */
    public final int getPendingBackupFlags() {
        return syncPreferences.getWaitingForWifiFlags();
    }

    private void scheduleBackupSession(final ParcelableBackupSession session, final boolean issyncManagerInit) {
        int sessionCode = session.getState();
        // Bit 4 separates scheduled from manual sessions, both for the feedback event and for the
        // listener calls below.
        final boolean isBackupScheduled = (sessionCode & 4) > 0;
        final Map<String, Object> data = new HashMap<String, Object>();
        if (isBackupScheduled) {
            appFeedback.recordSuccess("scheduled_backup");
        }
        else {
            appFeedback.recordSuccess("manual_sync_initiated");
        }
        // The contacts backup runs only when the carrier flag is on and the "contacts.sync"
        // setting is 1. Otherwise the session is simply marked finished.
        if(apiConfigManager.isCarrierFlagY() && Integer.valueOf(1).equals(Settings.SettingsTable.getIntSetting(context.getContentResolver(), "contacts.sync"))){
        data.put("sync-from-alarm", isBackupScheduled);
        data.put("sync-manual-start-confirmed", issyncManagerInit);
        syncPreferences.setContactsBackupStarted();
        // onBackupStart is sent only for manual sessions.
        if (!isBackupScheduled) {
            syncListener.onBackupStart();
        }
        // Each call starts its own untracked thread. cancelSync reaches the backup through the NAB
        // sync manager, not through this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                performNabBackup(session, data, isBackupScheduled);
            }
        }).start();
        }else
            session.notifyFinished();
    }

    /**
     * The third parameter receives isBackupScheduled from scheduleBackupSession. Every branch
     * below that finishes the session does so through notifyFinished.
     */
    final void performNabBackup(final ParcelableBackupSession session, final Map<String, Object> data,
            final boolean issyncManagerInit) {
        try {
            // A null token skips authentication and goes to the else branch.
            final SnsAuthToken authToken = authenticationManager.requestAuthToken(true, true, false);
            if (null != authToken) {
                nabManager.authenticate(apiConfigManager.getNabUrl(), authToken.getToken());
                nabManager.getSyncManager().synchronize(data, new NabResultHandler() {
                    @Override
                    public void onNabCallSuccess(NabActions action, Map<String, Object> data) {
                        // A stored status of 1 on a manual session triggers onBackupCancel before
                        // the status is overwritten with 2. cancelSync reads that 2 to skip
                        // onSyncFinished.
                        if(preferencesEndPoint.getInt2("contacts_backup_status")==1 && !issyncManagerInit){
                            mSynclistener.onBackupCancel();
                        }
                        preferencesEndPoint.putInt("contacts_backup_status", 2);
                        // The same broadcast action is sent on success and on failure, so
                        // receivers learn only that the call ended.
                        Intent intent = new Intent("com.bridato.syncdrive.intent.action.contacts.sync.success");
                        context.sendBroadcast(intent);
                        session.notifyFinished();
                    }

                    @Override
                    public void onNabCallFail(NabException e) {
                        syncListener.onSyncStatusChanged(issyncManagerInit, e.getErrorCode());
                        syncPreferences.setContactsBackupFailed();
                        Intent intent = new Intent("com.bridato.syncdrive.intent.action.contacts.sync.success");
                        context.sendBroadcast(intent);
                        session.notifyFinished();
                    }
                });
                // onBackupComplete is called once synchronize returns, outside the result handler,
                // and only for manual sessions.
                if(!issyncManagerInit){
                    syncListener.onBackupComplete();
                }
            } else {
                // A missing token is reported with error code 0.
                syncListener.onSyncStatusChanged(issyncManagerInit, 0);
                syncPreferences.setContactsBackupFailed();
                session.notifyFinished();
            }
        } catch (NabException e) {
            // A NabException from the calls above is reported with its error code. It is handled
            // like a missing token: marked as failed and finished.
            syncListener.onSyncStatusChanged(issyncManagerInit, e.getErrorCode());
            syncPreferences.setContactsBackupFailed();
            session.notifyFinished();
        }
    }

    /**
     * Cancels the running sync task, the contacts sync and the upload queue.
     * 
     * @param cancelUploadMsgs
     *            passed on to the upload queue
     */
    public final void cancelSync(final boolean cancelUploadMsgs) {
        // cancel(true) is used, and the field is cleared so a later cancel does not touch the same
        // task again.
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // The contacts sync is cancelled only under the same carrier-flag and setting check that
        // scheduleBackupSession uses. onSyncFinished is skipped when the stored status is already
        // 2.
        if (apiConfigManager.isCarrierFlagY() && Settings.SettingsTable.getIntSetting(context.getContentResolver(), "contacts.sync") == 1) {
            if (nabManager != null) {
                nabManager.getSyncManager().cancelSync();
                if(preferencesEndPoint.getInt2("contacts_backup_status")!=2) {
                    syncListener.onSyncFinished();
                }
            }
        }
        // These two steps run even when there was no task and no contacts sync.
        syncState.setCancelled(true);
        uploadQueueProvider.get().cancelUploads(cancelUploadMsgs);
    }

    /**
     * Cancels the running sync.
     */
    public final void cancelBackup() {
        // Leaves the upload-message flag false.
        cancelSync(false);
    }

    /**
     * True if either the sync state is active or the upload queue is uploading.
     */
    public final boolean isSyncInProgress() {
        return syncState.isActive() || uploadQueueProvider.get().isUploading();
    }

    /**
     * Returns the same preference that startBackupSession checks before its initial-sync handling.
     */
    public final boolean isAutoBackupEnabled() {
        return syncPreferences.isBackupInProgress();
    }

    public final void resetSyncPreference() {
        syncPreferences.setBackupStarted();
    }

    /**
     * The start time is written only when "initial_sync_key" is 0 or absent, so the first value is
     * kept. The backup is then marked completed.
     */
    public final void markInitialSyncScheduled() {
        // remember initial sync start time before clearing anything
        if (preferencesEndPoint.getLongOrDefault("initial_sync_key", 0) == 0) {
            preferencesEndPoint.putLong("initial_sync_key", System.currentTimeMillis());
        }
        syncPreferences.setBackupCompleted();
    }

    /**
     * Uses the same write-once start time, then marks the backup as failed through
     * syncPreferences.setBackupFailed.
     */
    public final void markInitialSyncStarted() {
        // remember initial sync start time before clearing any state
        if (preferencesEndPoint.getLongOrDefault("initial_sync_key", 0) == 0) {
            preferencesEndPoint.putLong("initial_sync_key", System.currentTimeMillis());
        }
        syncPreferences.setBackupFailed();
    }

    /**
     * This and the next five mark methods only forward to the matching syncPreferences setter.
     */
    public final void markMmBackupStarted() {
        syncPreferences.setMmBackupStarted();
    }

    public final void markMmBackupCompleted() {
        syncPreferences.setMmBackupCompleted();
    }

    public final void markMmBackupFailed() {
        syncPreferences.setMmBackupFailed();
    }

    public final void markSettingsBackupStarted() {
        syncPreferences.setSettingsBackupStarted();
    }

    public final void markSettingsBackupCompleted() {
        syncPreferences.setSettingsBackupCompleted();
    }

    public final void markSettingsBackupFailed() {
        syncPreferences.setSettingsBackupFailed();
    }

    /**
     * Runs a restart that onPause deferred because it was called before any resume.
     */
    public final void onResume() {
        synchronized (lock) {
            resumed = true;
            if (pendingSync) {
                pendingSync = false;
                restartDefaultBackup();
            }

        }
    }

    /**
     * For example, onPause then onResume gives one restart, at onResume. After the first onResume,
     * each onPause restarts immediately.
     */
    public final void onPause() {
        synchronized (lock) {
            if (resumed) {
                pendingSync = false;
                restartDefaultBackup();
            } else {
                pendingSync = true;
            }
        }
    }

    /**
     * Both conditions must hold: the "contacts.sync" setting and the carrier flag.
     */
    public final boolean isContactsSyncEnabled() {
        return prefHelperProvider.get().getSettingAsBoolean2("contacts.sync") && apiConfigManager.isCarrierFlagY();
    }

    /**
     * Flags 8 set none of the bits 1, 2 or 4, so the session counts as manual and non-photo.
     */
    public final void restartDefaultBackup() {
        startBackupWithFlags(context, 8);
    }

    /**
     * The session parameter is the flags int. With skipBackup set, nothing is requested and the
     * contacts backup is marked failed. Otherwise a manual, expedited, non-retried sync is
     * requested for backupAccount under the authority from resources, carrying the flags as an
     * extra.
     */
    public final void requestContactsSync( int session,final boolean skipBackup) {
        if (skipBackup) {
            syncPreferences.setContactsBackupFailed();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY,true);
            bundle.putBoolean("com.bridato.syncdrive.android.model.util.sync.extra.FLAG_SYNC_FROM_APP",true);
            bundle.putInt("com.bridato.syncdrive.android.model.util.sync.extra.FLAGS", session);
            String authority = context.getString(R.string.sync_authority);
            ContentResolver.requestSync(backupAccount, authority, bundle);
        }
    }

    public final void checkPermissionsAndBackup(final Context context,
            ParcelableBackupSession session,boolean skipBackup){

        int sessionCode = session.getState();
        // Bit 4 marks an alarm-initiated session, and bits 1 and 2 mark photo and video backup.
        final boolean isAlarmInit = (sessionCode & 4) > 0;
        final boolean backupPhotos = (sessionCode & 1) > 0;
        final boolean backupVideos = (sessionCode & 2) > 0;
        // The permission prompt is used only when all of these hold: the session is not scheduled,
        // it covers photos or videos, contacts or messages sync is on, and the context is an
        // Activity.
        if(!isAlarmInit && (backupPhotos || backupVideos) &&(isContactsSyncEnabled() || prefHelperProvider.get().getSettingAsBoolean2(
                "messages.sync")) && context instanceof Activity){
            // A null request means no prompt is needed, and the backup runs directly.
            final PermissionRequest request = permissionManagerProvider.get().buildSyncRequest(context, permissionConstants);
            if(request != null) {
                permissionManagerProvider.get().request((Activity) context, new PermissionCallable() {
                    @Override
                    public PermissionRequest getRequest() {
                        return request;
                    }

                    @Override
                    public void run() {
                        // After the prompt, each data class whose permissions are still missing
                        // has its sync setting turned off. The backup then runs for whatever
                        // remains.
                        if (!permissionManagerProvider.get().hasAllPermissions(context,
                                PermissionConstant.CONTACT_PERMISSIONS)) {
                            prefHelperProvider.get()
                                    .setSettingBoolean("contacts.sync", false);
                        }
                        if (!permissionManagerProvider.get().hasAllPermissions(context,
                                PermissionConstant.SMS_PERMISSIONS)) {
                            prefHelperProvider.get()
                                    .setSettingBoolean("messages.sync", false);
                        }
                        runBackupSession(context, session, skipBackup);
                    }
                }, "optionalDataclass");
            }else{
                runBackupSession(context, session, skipBackup);
            }
        }else{
            // A scheduled session runs only if notifications can be shown. Otherwise nothing runs
            // and the session is never notified.
            if(!isAlarmInit || mPermissionNotifications.canNotify(context)){

                runBackupSession(context, session, skipBackup);
            }
        }
    }

    /**
     * Tests bit 0x40. For example, 0x44 gives true and 0x04 gives false.
     */
    public static boolean hasFlagBit40(int sessionCode) {
        return (sessionCode & 0x40) > 0;
    }
    /**
     * Tests bit 4. For example, 0x0C gives true and 0x08 gives false.
     */
    public static boolean hasScheduledFlag(int session) {
        return (session & 4) > 0;
    }

    /**
     * whether this app's process runs in the foreground
     */
    private boolean isAppInForeground(boolean isPhotoVideoBackup) {
        boolean result = false;

        // Suppression applies only to calls made with false, so the photo path in
        // handleBackupSession still checks the foreground state.
        if (suppressConnectionAlerts && !isPhotoVideoBackup) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> procInfoList = activityManager.getRunningAppProcesses();

        // A null process list counts as not in the foreground.
        if (null != procInfoList) {
            final String packageName = context.getPackageName();

            for (ActivityManager.RunningAppProcessInfo processInfo : procInfoList) {
                // A match needs foreground importance and a process name equal to the package
                // name.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.processName.equals(packageName)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * whether given fully qualified name is in handset storage path
     * */
    public final boolean isInStoragePath(String filePath) {

        // These are plain string prefix tests. For example, an sdcard path "/sdcard" and a
        // download folder "/Dl" match any filePath starting with "/sdcard/Dl".
        String handsetPath = storage.getApplicationStoragePath("SyncUtils", HandsetStorageDetectionReason.READ_ONLY_ACCESS);
        File file = storage.getExternalStorageDirectory("SyncUtils", HandsetStorageDetectionReason.READ_ONLY_ACCESS);
        String sdcardPath = file == null ? null : file.getAbsolutePath();
        boolean inStoragePath = false;
        if ((!TextUtils.isEmpty(handsetPath) && filePath.startsWith(handsetPath))
                || (!TextUtils.isEmpty(sdcardPath) && filePath.startsWith(sdcardPath + apiConfigManager.getDownloadFolder()))) {
            inStoragePath = true;
        } else if (storage.supportsPhoneStorage("SyncUtils", HandsetStorageDetectionReason.READ_ONLY_ACCESS)) {
            String mirrorPath = dataStorage.getMirrorPath("SyncUtils", HandsetStorageDetectionReason.READ_ONLY_ACCESS);
            File file1 = storage.getPhoneStorageDirectory("SyncUtils", HandsetStorageDetectionReason.READ_ONLY_ACCESS);
            String phoneStoragePath = file1 == null ? null : file1.getAbsolutePath();
            if ((!TextUtils.isEmpty(mirrorPath) && filePath.startsWith(mirrorPath))
                    || (!TextUtils.isEmpty(phoneStoragePath) && filePath.startsWith(phoneStoragePath + apiConfigManager.getDownloadFolder()))) {
                inStoragePath = true;
            }
        }

        return inStoragePath;
    }

    /**
     * resolve the proper BACKUP_INFO depending on the give value
     * 
     * @param backupInfoCandidate
     *            the {@link SyncUtils.BACKUP_INFO} to resolve
     * @param visibleToUser
     *            flag indicating if the candidate should forced to none visible
     * @return the resolved {@link SyncUtils.BACKUP_INFO}
     */
    public final SyncUtils.BACKUP_INFO resolveBackupInfo(SyncUtils.BACKUP_INFO backupInfoCandidate, boolean visibleToUser) {
        // For example, (NO_WIFI, false) gives ABORT_SILENTLY, and (NO_WIFI, true) gives NO_WIFI.
        return !visibleToUser ? SyncUtils.BACKUP_INFO.ABORT_SILENTLY : backupInfoCandidate;
    }

    /**
     * aquire a lock if it is not held yet
     * 
     * @param wakeLock
     *            the WakeLock to aquire
     * @param tag
     *            identifies the lock owner
     */
    public final void acquireWakeLock(PowerManager.WakeLock wakeLock, String tag) {
        // A null lock is ignored. The lock is acquired without a timeout only when it is not
        // already held.
        if (wakeLock != null) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * releases the lock if it is held
     * 
     * @param wakeLock
     *            the WakeLock to be released
     * @param tag
     *            identifies the lock owner
     */
    public final void releaseWakeLock(PowerManager.WakeLock wakeLock, String tag) {
        // A null lock, or one that is not held, is left alone.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    public final void clearOnlyUploadFlag() {
        // Writes false to the "is_only_upload" preference.
        preferencesEndPoint.putBoolean("is_only_upload", false);
    }

    /** Where a backup run stands, as told to SyncListener.onBackupStateChanged. */
    public enum BACKUP_STATE {
        STARTED,
        FINISHED,
        CANCELLED
    }

    /** Why a backup ended the way it did (NONE when there is nothing to tell). */
    public enum BACKUP_INFO {
        NONE,
        ABORT_SILENTLY,
        BATTERY_LOW,
        NO_DATA,
        NO_DATA_TYPES,
        NO_STORAGE,
        NO_WIFI,
        NO_WIFI_OR_MOBILE,
        WIFI_CANCELED,
        NOT_ENOUGH_SPACE
    }

    /** Told the result of an update check; returns whether the backup is skipped. */
    public interface UpdateCheckCallback {
        /**
         * The implementation in startBackupSession treats the argument as skipBackup and returns
         * it unchanged.
         */
        boolean onUpdateCheckResult(boolean updateNeeded);
    }
}

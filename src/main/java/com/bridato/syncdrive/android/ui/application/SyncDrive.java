/*
 * Builds the application's Dagger object graph from SyncDriveModule, injects its own provider
 * fields from it, and receives sync, backup, restore, login, contacts-sync and notification events
 * in one object. A volatile syncRunning flag is set true by the start and resume callbacks and
 * false by the finish, stop, pause and cancel ones. A private preference file keeps the wiped flag
 * and the transfer-session entry across restarts. Static helpers map file extensions or mime types
 * to icon resources. The thumbnail cache manager is built lazily under this object's lock and
 * dropped by shutDown.
 */
package com.bridato.syncdrive.android.ui.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.application.DefaultRepositoryManager;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.LcidChangeListener;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.application.SettingsRestoreListener;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.manager.FileCacheManager;
import com.bridato.syncdrive.android.model.util.MessageLooperThread;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_INFO;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_STATE;
import com.bridato.syncdrive.android.model.util.sync.ZeroClickUploadService;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.model.util.sync.mm.MmSyncValueMigrationListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileActionFactory;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.auth.AuthenticationListener;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.NabSyncManager$NabSyncListener;
import com.minonia.thumbnails.FileContentMapper;
import com.minonia.thumbnails.LocalThumbnailsFactory;
import com.minonia.thumbnails.PictureHelper;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.thumbnails.ThumbnailCachingConfig;
import com.minonia.thumbnails.ThumbnailConfigHelper;
import com.minonia.thumbnails.ThumbnailRetryHash;
import com.minonia.util.Log;
import com.torsavio.android.sync.provider.Settings;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import dagger.ObjectGraph;

/**
 * Holds the application's object graph and the application-wide listeners bound to it in
 * SyncDriveModule: sync, restore, notifications, login and the thumbnail cache.
 */
public class SyncDrive implements SettingsRestoreListener, SyncListener, ErrorListener, DefaultRepositoryManager,
        MmSyncValueMigrationListener, NotificationCreator, LcidChangeListener, AuthenticationListener,
        ThumbnailCacheManagerProvider, NabSyncManager$NabSyncListener {

    /**
     * sendAppExitBroadcast limits this action to this package, so only the app's own receivers see
     * it.
     */
    public static final String ACTION_APPLICATION_EXIT = "com.bridato.syncdrive.android.ui.ACTION_APPLICATION_EXIT";
    /**
     * Private preference file that holds KEY_WIPED, and from which resetTransferSession removes
     * KEY_TRANSFER_SESSION.
     */
    static final String PREFS = "sync_drive_state";
    static final String KEY_WIPED = "wiped";
    static final String KEY_TRANSFER_SESSION = "transfer_session";

    /** Data class keys whose selection the settings table keeps. */
    static final String[] DATA_CLASS_KEYS = {"contacts.sync", "photos.sync", "videos.sync", "music.sync",
            "document.sync", "messages.sync", "calllogs.sync", "applications", "bookmarks", "ringtones",
            "settings", "userdictionary", "wifis"};

    /**
     * These lists are compared by exact match against the lower-cased output of normalize, so each
     * entry must be lower case and have no dot.
     */
    private static final String[] PICTURE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "tif", "tiff"};
    private static final String[] SONG_EXTENSIONS = {"mp3", "m4a", "aac", "wav", "wma", "ogg", "flac", "amr", "mid", "midi"};
    private static final String[] MOVIE_EXTENSIONS = {"mp4", "3gp", "3g2", "avi", "mov", "wmv", "mkv", "m4v", "mpg", "mpeg", "webm"};
    /**
     * This list is also checked against the subtype of an "application/..." mime type, so
     * "application/pdf" counts as a document.
     */
    private static final String[] DOCUMENT_EXTENSIONS = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf",
            "odt", "ods", "odp", "csv", "htm", "html", "xml"};

    /** Callback for the end of a contacts sync that was running when the observer was set. */
    public interface NabSyncObserver {
        void onComplete();
    }

    /**
     * This is the application context when one is available, so holding it for the life of the
     * process keeps no activity alive.
     */
    private final Context context;
    private final ObjectGraph objectGraph;
    private final SharedPreferences preferences;

    @Inject public Log mLog;
    @Inject Provider<SyncUtils> syncUtilsProvider;
    @Inject Provider<BatteryState> batteryStateProvider;
    @Inject Provider<ConnectivityState> connectivityStateProvider;
    @Inject Provider<SyncConfigurationPrefHelper> syncConfigurationPrefHelperProvider;
    @Inject Provider<MessageLooperThread> messageLooperThreadProvider;
    @Inject Provider<AuthenticationStorage> authenticationStorageProvider;
    @Inject Provider<NabManager> nabManagerProvider;
    @Inject Provider<VaultSyncManager> vaultSyncManagerProvider;
    @Inject Provider<FileCacheManager> fileCacheManagerProvider;
    @Inject Provider<UploadFileActionFactory> uploadFileActionFactoryProvider;
    @Inject Provider<DownloadFileActionFactory> downloadFileActionFactoryProvider;
    @Inject Provider<NotificationManager> notificationManagerProvider;
    @Inject Provider<Resources> resourcesProvider;
    @Inject Provider<LocalThumbnailsFactory> localThumbnailsFactoryProvider;
    @Inject Provider<DeviceProperties> devicePropertiesProvider;
    @Inject Provider<ThumbnailCacheManager.Downloader> downloaderProvider;
    @Inject Provider<NetworkStatusProvider> networkStatusProvider;
    @Inject Provider<ThumbnailCachingConfig> thumbnailCachingConfigProvider;
    @Inject Provider<DataStorage> dataStorageProvider;
    @Inject Provider<PictureHelper> pictureHelperProvider;
    @Inject Provider<FileContentMapper> fileContentMapperProvider;
    @Inject Provider<ThumbnailRetryHash> thumbnailRetryHashProvider;
    @Inject Provider<ThumbnailConfigHelper> thumbnailConfigHelperProvider;
    /**
     * The name tells this Boolean binding apart from any other Boolean binding in the graph, and
     * its value is the last argument of the thumbnail cache manager.
     */
    @Inject @Named("isMctStandAlone") Provider<Boolean> mctStandAloneProvider;

    /**
     * It is read and written only inside methods that lock this object, namely
     * getThumbnailCacheManager and shutDown.
     */
    private ThumbnailCacheManager thumbnailCacheManager;
    /**
     * The setters change this field under this object's lock, and onSyncChanged reads it under the
     * same lock.
     */
    private NabSyncObserver nabSyncObserver;
    /**
     * The flag is volatile, so a value written by a callback on one thread is seen by
     * isSyncRunning on another.
     */
    private volatile boolean syncRunning;
    /**
     * It starts as true, so startSync works until setSyncEnabled(false) is called.
     */
    private volatile boolean syncEnabled = true;

    public SyncDrive() {
        this(SyncDriveApplication.getInstance());
    }

    SyncDrive(Context context) {
        // If getApplicationContext returns null, the given context is kept as it is.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The graph must exist before inject runs, and every @Inject field stays null until the
        // next line, so no provider may be used before it.
        this.objectGraph = ObjectGraph.create(new SyncDriveModule((android.app.Application) this.context, this));
        objectGraph.inject(this);
        // the thread on which the sync service tells the screens of its checks
        messageLooperThreadProvider.get().start();
        // The battery and network states that the transfers pause on, and the sync settings, follow the
        // device from the start (once the application is up, on its main thread); the automatic upload
        // of new media runs from the start as after a boot.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                batteryStateProvider.get().startListening();
                connectivityStateProvider.get().startListening();
                syncConfigurationPrefHelperProvider.get().startListening();
                SyncDrive.this.context.startService(new Intent(SyncDrive.this.context, ZeroClickUploadService.class));
            }
        });
    }

    /**
     * Other objects get their fields injected from this same graph and so share its bindings.
     */
    public final void inject(Object target) {
        objectGraph.inject(target);
    }

    public final <T> T get(Class<T> type) {
        return objectGraph.get(type);
    }

    /** Stops the thumbnail threads; called when the process terminates. */
    public final synchronized void shutDown() {
        // The null check makes a second call do nothing. Because the field is then cleared, a
        // later getThumbnailCacheManager call builds a fresh manager.
        if (thumbnailCacheManager != null) {
            thumbnailCacheManager.shutdown(false);
            thumbnailCacheManager = null;
        }
    }

    // ---- static helpers ----

    /** Tells every open screen (RootActivity's receiver) to finish. */
    public static void sendAppExitBroadcast(Context context) {
        Intent intent = new Intent(ACTION_APPLICATION_EXIT);
        // Naming the package keeps the broadcast within this app's receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Forgets the content transfer session so the next transfer starts anew. */
    public static void resetTransferSession(Context context) {
        // If the key is absent, remove does nothing. apply writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TRANSFER_SESSION).apply();
    }

    /** Icon for a file extension (or a mime type); defaultIcon when the type is not known. */
    public static int getExtensionIcon(String extension, int defaultIcon) {
        // For example, "Photo.JPG" becomes "jpg" and gets the picture icon. "application/pdf"
        // keeps its slash, fails the first three checks and matches through its subtype "pdf".
        String ext = normalize(extension);
        if (ext == null) {
            return defaultIcon;
        }
        // Mime types are matched by prefix, so "image/png" takes this branch before the extension
        // list is consulted.
        if (ext.startsWith("image") || contains(PICTURE_EXTENSIONS, ext)) {
            return R.drawable.default_picture_icon;
        }
        if (ext.startsWith("audio") || contains(SONG_EXTENSIONS, ext)) {
            return R.drawable.default_song_icon;
        }
        if (ext.startsWith("video") || contains(MOVIE_EXTENSIONS, ext)) {
            return R.drawable.default_movie_icon;
        }
        // "text/plain" matches by prefix. "application/msword" falls through to defaultIcon,
        // because "msword" is not in the document list.
        if (contains(DOCUMENT_EXTENSIONS, ext) || ext.startsWith("text")
                || (ext.startsWith("application/") && contains(DOCUMENT_EXTENSIONS, ext.substring(ext.indexOf('/') + 1)))) {
            return R.drawable.default_document_icon;
        }
        return defaultIcon;
    }

    /** As getExtensionIcon, with the generic file icon for known types that have no own icon. */
    public static int getFileIcon(String extension, int defaultIcon) {
        // -1 serves as a sentinel for "no match". It is replaced by defaultIcon only when
        // getExtensionIcon found nothing.
        int icon = getExtensionIcon(extension, -1);
        return icon != -1 ? icon : defaultIcon;
    }

    static String normalize(String extension) {
        // A null or empty input gives null, which the icon methods turn into their default.
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        String ext = extension.trim().toLowerCase(Locale.US);
        // Only strings without a slash are cut at the last dot. "archive.tar.gz" gives "gz", "jpg"
        // stays "jpg" because lastIndexOf returns -1, and "file." gives "", which becomes null
        // below.
        if (ext.indexOf('/') < 0) {
            int dot = ext.lastIndexOf('.');
            ext = ext.substring(dot + 1);
        }
        return ext.length() == 0 ? null : ext;
    }

    private static boolean contains(String[] values, String value) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }

    // ---- wipe and user data ----

    public final void clearUserData(boolean clearHashTable, boolean nabResetApp, String userId) {
        // Notifications go first, then the vault sync state and the file cache. The sync
        // preferences and data-class selection follow, each only if its flag is set, and the
        // stored authentication is cleared last.
        mLog.d("SyncDrive", "clearUserData(%b, %b)", clearHashTable, nabResetApp);
        cancelAllNotifications();
        vaultSyncManagerProvider.get().reset();
        fileCacheManagerProvider.get().clear();
        if (clearHashTable) {
            syncUtilsProvider.get().resetSyncPreference();
        }
        if (nabResetApp) {
            clearDataClassSelection();
        }
        authenticationStorageProvider.get().clear();
    }

    public final void clearThumbnailCache(boolean removeDirty) {
        getThumbnailCacheManager().clearCache(removeDirty);
    }

    /** Wipes everything the user left on this device, after a remote wipe or a sign-out. */
    public final void wipeAll(boolean clearHashTable, boolean nabResetApp, String userId) {
        // Account data is cleared before the local caches.
        clearUserData(clearHashTable, nabResetApp, userId);
        wipeLocal(clearHashTable);
    }

    /** Wipes the caches kept on this device only. */
    public final void wipeLocal(boolean clearHashTable) {
        // This goes through getThumbnailCacheManager, so it builds the cache manager if none
        // exists yet.
        clearThumbnailCache(true);
        if (clearHashTable) {
            // When wipeLocal is called on its own, the file cache is cleared only if
            // clearHashTable is true.
            fileCacheManagerProvider.get().clear();
        }
    }

    public final void setWiped(boolean wiped) {
        preferences.edit().putBoolean(KEY_WIPED, wiped).apply();
    }

    public final boolean isWiped() {
        // The default is false, so a fresh install counts as not wiped.
        return preferences.getBoolean(KEY_WIPED, false);
    }

    /** Ends a wipe: the running state is reset and every screen is closed. */
    public final void finishWipe() {
        // Marking sync stopped and dropping the transfer session happen before the exit broadcast
        // closes the screens.
        syncRunning = false;
        resetTransferSession(context);
        sendAppExitBroadcast(context);
    }

    public final boolean hasSavedDataClassSelection() {
        for (String key : DATA_CLASS_KEYS) {
            // A non-null stored int for any single key counts as a saved selection, and the loop
            // returns at the first one found.
            if (Settings.SettingsTable.getIntSetting(context.getContentResolver(), key) != null) {
                return true;
            }
        }
        return false;
    }

    private void clearDataClassSelection() {
        for (String key : DATA_CLASS_KEYS) {
            // One delete runs per key, matching the row by its name column.
            context.getContentResolver().delete(Settings.SettingsTable.CONTENT_URI, "name=?", new String[]{key});
        }
    }

    // ---- sync ----

    public final boolean isStateProvisioned() {
        // Both the login and the contacts-sync authentication must hold; either one alone gives
        // false.
        return authenticationStorageProvider.get().isLoggedIn() && nabManagerProvider.get().isAuthenticated();
    }

    public final void startSync() {
        // When sync is disabled, startSync does nothing and says nothing.
        if (syncEnabled) {
            syncUtilsProvider.get().startDefaultBackup();
        }
    }

    /** Brings the stored sync state in line with what is running when the app starts. */
    public final void updateSyncStatus() {
        // The wiped flag is cleared only while no sync is running, so a wipe seen during a running
        // sync stays marked until a later call finds sync idle.
        syncRunning = syncUtilsProvider.get().isSyncInProgress();
        if (!syncRunning && isWiped()) {
            setWiped(false);
        }
    }

    public final synchronized void setNabSyncObserver(NabSyncObserver observer) {
        nabSyncObserver = observer;
        // Each call registers this object with the contacts sync manager, and clearNabSyncObserver
        // removes it again.
        nabManagerProvider.get().getSyncManager().addListener(this);
    }

    public final synchronized void clearNabSyncObserver() {
        nabSyncObserver = null;
        nabManagerProvider.get().getSyncManager().removeListener(this);
    }

    @Override
    public void onSyncChanged() {
        NabSyncObserver observer;
        synchronized (this) {
            observer = nabSyncObserver;
        }
        // The observer is copied under the lock and called outside it, so its code does not run
        // while this object is locked. It fires only once the manager reports it is no longer
        // syncing, so changes during a sync are ignored.
        if (observer != null && !nabManagerProvider.get().getSyncManager().isSyncing2()) {
            observer.onComplete();
        }
    }

    @Override
    public boolean isSyncRunning() {
        return syncRunning;
    }

    @Override
    public void setSyncEnabled(boolean state) {
        syncEnabled = state;
    }

    @Override
    public void onMessagesExtracted(List<MessageType> messageTypes) {
        mLog.d("SyncDrive", "messages extracted: %s", messageTypes);
    }

    @Override
    public void onMessagesDeleted(List<MessageType> messageTypes) {
        mLog.d("SyncDrive", "messages deleted: %s", messageTypes);
    }

    @Override
    public void onMessagesBackedUp(List<MessageType> messageTypes) {
        mLog.d("SyncDrive", "messages backed up: %s", messageTypes);
    }

    @Override
    public void onBackupStart() {
        // Start-type callbacks set the flag true. Complete, cancel, finish, stop and pause
        // callbacks set it false, so a paused sync counts as not running.
        syncRunning = true;
    }

    @Override
    public void onBackupComplete() {
        syncRunning = false;
        // Notification id 4 (OPERATION_BACKUP) is cancelled whether the backup completed or was
        // cancelled.
        cancelNotification(OPERATION_BACKUP);
    }

    @Override
    public void onBackupCancel() {
        syncRunning = false;
        cancelNotification(OPERATION_BACKUP);
    }

    @Override
    public void onSyncStart() {
        syncRunning = true;
    }

    @Override
    public void onSyncMessage(String message) {
        mLog.d("SyncDrive", "sync: %s", message);
    }

    @Override
    public void onSyncStatusChanged(boolean wasPrintedOut, int syncFeature) {
        mLog.d("SyncDrive", "sync status of %d changed", syncFeature);
    }

    @Override
    public void onSyncComplete() {
        syncRunning = false;
    }

    @Override
    public void onRestoreStart() {
        syncRunning = true;
    }

    @Override
    public void onRestoreComplete() {
        syncRunning = false;
    }

    @Override
    public void onSyncFinished() {
        syncRunning = false;
    }

    @Override
    public void onSyncResume() {
        syncRunning = true;
    }

    @Override
    public void onSyncStop() {
        syncRunning = false;
    }

    @Override
    public void onSyncPause() {
        syncRunning = false;
    }

    @Override
    public void onStepFinished(int step) {
        mLog.d("SyncDrive", "step %d finished", step);
    }

    @Override
    public void onStepStarted(int step) {
        mLog.d("SyncDrive", "step %d started", step);
    }

    @Override
    public FileAction getFileActionForSync(boolean wasPrintedOut) {
        // Each call creates a new upload FileAction on the application context.
        return uploadFileActionFactoryProvider.get().create(context);
    }

    @Override
    public FileAction getFileActionForState(boolean isSuccess, boolean isCancelled) {
        return uploadFileActionFactoryProvider.get().create(context);
    }

    @Override
    public FileAction getFileActionById(long backupId) {
        // Unlike the two methods above, this builds a download action for the given backup id.
        return downloadFileActionFactoryProvider.get().createDownloadFileAction(backupId);
    }

    @Override
    public void onBackupStateChanged(BACKUP_STATE backupState, BACKUP_INFO backupInfo, boolean isSuccess) {
        mLog.d("SyncDrive", "backup state %s (%s), success %b", backupState, backupInfo, isSuccess);
    }

    // ---- restore, errors, login ----

    @Override
    public void onRestoreStarted() {
        syncRunning = true;
    }

    @Override
    public void onRestoreProgress() {
        // Each progress call rebuilds the notification and posts it under the id
        // OPERATION_RESTORE, which replaces the one shown before.
        updateNotification(OPERATION_RESTORE);
    }

    @Override
    public void onRestoreFinished() {
        syncRunning = false;
        cancelNotification(OPERATION_RESTORE);
    }

    @Override
    public void onError(String errorCode) {
        mLog.e("SyncDrive", "error: %s", errorCode);
    }

    @Override
    public void onMigrated() {
        mLog.d("SyncDrive", "mm sync values migrated");
    }

    @Override
    public void onLoginSucceeded() {
        // Clearing the wiped flag on a successful login lets the app treat the device as in use
        // again.
        setWiped(false);
        // from now on the backup alarm may be set (TimerManager waits for a first authentication)
        authenticationStorageProvider.get().markAuthenticatedOnce();
    }

    @Override
    public void onLogout() {
        // Logging out stops the running state and removes every notification.
        syncRunning = false;
        cancelAllNotifications();
    }

    // ---- notifications ----

    static final int OPERATION_DOWNLOAD = 2;
    static final int OPERATION_UPLOAD = 3;
    static final int OPERATION_BACKUP = 4;
    /**
     * The operation type doubles as the notification id in notify and cancel, so at most one
     * notification is shown per type.
     */
    static final int OPERATION_RESTORE = 20750;

    @Override
    public Notification createNotification(int operationType) {
        NotificationFactory factory = NotificationFactory.getInstance();
        // Restore and backup share the tertiary style, download uses the secondary style, and
        // every other value, upload included, gets the ongoing style.
        if (operationType == OPERATION_RESTORE || operationType == OPERATION_BACKUP) {
            return factory.createTertiaryNotification(context).getNotification();
        }
        if (operationType == OPERATION_DOWNLOAD) {
            return factory.createSecondaryNotification(context).getNotification();
        }
        return factory.createOngoingNotification(context).getNotification();
    }

    @Override
    public void updateNotification(int operationType) {
        notificationManagerProvider.get().notify(operationType, createNotification(operationType));
    }

    @Override
    public void cancelAllNotifications() {
        notificationManagerProvider.get().cancelAll();
    }

    @Override
    public void clearNotificationState() {
        // Only the running flag is reset here, and no notification is cancelled.
        syncRunning = false;
    }

    @Override
    public void cancelNotification(int operationType) {
        notificationManagerProvider.get().cancel(operationType);
    }

    // ---- thumbnails ----

    @Override
    public synchronized ThumbnailCacheManager getThumbnailCacheManager() {
        // Every provider below is resolved only when the manager is first built, and the lock
        // keeps two threads from building two managers.
        if (thumbnailCacheManager == null) {
            thumbnailCacheManager = new ThumbnailCacheManagerImpl(context, resourcesProvider.get(), mLog,
                    localThumbnailsFactoryProvider.get(), devicePropertiesProvider.get(), downloaderProvider.get(),
                    networkStatusProvider.get(), thumbnailCachingConfigProvider.get(), dataStorageProvider.get(),
                    pictureHelperProvider.get(), fileContentMapperProvider.get(), thumbnailRetryHashProvider.get(),
                    thumbnailConfigHelperProvider.get(), mctStandAloneProvider.get());
        }
        return thumbnailCacheManager;
    }
}

/*
 * Backs up settings by chaining one upload per queued item and then backing up the whole settings
 * object. run gets the backup settings, installs a fresh pendingUploads queue in the shared upload
 * manager and calls uploadNextPendingSetting. Each call polls one item, starts its upload with
 * startBackupByName, runs that task and waits; the SettingsUploadCallback it passes calls
 * uploadNextPendingSetting again. Items that cannot be uploaded are skipped by a direct recursive
 * call. With the queue empty, startBackup runs with a SettingsBackupCallback, and its task is
 * stored in syncState as the secondary task.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import android.os.Build;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.minonia.p2p.containers.settings.Application;
import com.minonia.p2p.containers.settings.Bookmark;
import com.minonia.p2p.containers.settings.Ringtone;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.containers.settings.SettingsBase;
import com.minonia.p2p.containers.settings.Wallpaper;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

class SettingsUploadTask implements Runnable {
    final SettingsContentUploadManager uploadManager;
    final SyncUtils syncUtils;
    /**
     * Handed on to SettingsBackupCallback, and also gates onSyncStop when there are no backup
     * settings.
     */
    final boolean notifyOnFinish;
    final SyncListener syncListener;
    /**
     * Receives the final backup task through setSecondaryTask before that task runs.
     */
    final SyncState syncState;

    SettingsUploadTask(final SettingsContentUploadManager uploadManager,
                       final SyncUtils syncUtils,
                       final boolean aNotifyOnFinish,
                       final SyncListener aSyncListener,
                       final SyncState aState) {
        this.uploadManager = uploadManager;
        this.syncUtils = syncUtils;
        notifyOnFinish = aNotifyOnFinish;
        syncListener = aSyncListener;
        syncState = aState;
    }

    @Override
    public void run() {
        // Passed as disconnect, so the first uploadNextPendingSetting call does not clear the
        // settings folders.
        boolean contentTokenAlreadyUpdated = false;
        final Settings settings = uploadManager.settingsManager.getBackupSettings();
        // With no backup settings, the settings backup is marked completed and the listener is told sync stopped,
        // so nothing is uploaded.
        if (settings == null) {
            syncUtils.markSettingsBackupCompleted();
            if (notifyOnFinish) {
                syncListener.onSyncStop();
            }
        } else {
            // Each run installs a new empty queue, dropping any items left from an earlier run.
            uploadManager.pendingUploads = new LinkedBlockingQueue<>();
            new StringBuilder("Ringtones count : ").append(uploadManager.pendingUploads.size());
            int counter = uploadManager.pendingUploads.size();

            new StringBuilder("Wallpaper count : ").append(uploadManager.pendingUploads.size() - counter);
            counter = uploadManager.pendingUploads.size();

            new StringBuilder("Bookmarks count : ").append(uploadManager.pendingUploads.size() - counter);
            counter = uploadManager.pendingUploads.size();

            new StringBuilder("Application count : ").append(uploadManager.pendingUploads.size() - counter);
            uploadNextPendingSetting(settings, contentTokenAlreadyUpdated, false, null);
        }
    }

    /**
     * disconnect true clears the settings folders first; SettingsUploadCallback always passes
     * true, while the skip paths here pass false. With lastUploadHadError set and both settings
     * and lastUploadSetting non-null, the modify method for that setting's type runs. Then one
     * item is polled and uploaded, or, with a null or empty queue, the final backup starts.
     */
    final void uploadNextPendingSetting(final Settings settings, final boolean disconnect,
                                        final boolean lastUploadHadError,
                                        final SettingsBase lastUploadSetting) {
        new StringBuilder("calling uploadNextPendingSetting -  disconnect ").append(disconnect).append(" , handleLastFailure : ").append(lastUploadHadError);
        System.gc();

        String settingContentPath = null;

        // error handling for last uploaded setting
        if (disconnect) {
            uploadManager.settingsManager.clearSettingsFolders();
        }
        if (lastUploadHadError && settings != null && lastUploadSetting != null) {
            if (lastUploadSetting instanceof Ringtone ) {
                boolean result = modifyRingtones((Ringtone) lastUploadSetting);
                new StringBuilder("removed settings ringtone : ").append(settingContentPath).append(" result : ").append(result);
            } else if (lastUploadSetting instanceof Wallpaper) {
                boolean result = modifyWallPapers((Wallpaper) lastUploadSetting);
                new StringBuilder("removed settings wallpaper : ").append(settingContentPath).append(" result : ").append(result);
            } else if (lastUploadSetting instanceof Bookmark) {
                boolean result = modifyBookmarks((Bookmark) lastUploadSetting);
                new StringBuilder("removed settings bookmark : ").append(settingContentPath).append(" result : ").append(result);
            } else if (lastUploadSetting instanceof Application) {
                boolean result = modifyApplications((Application) lastUploadSetting);
                new StringBuilder("removed settings application : ").append(settingContentPath).append(" result : ").append(result);
            }
        }


        // A null queue, as when run has not installed one, goes to the final backup the same way
        // an empty one does.
        if (uploadManager.pendingUploads != null && !uploadManager.pendingUploads.isEmpty()) {
            new StringBuilder("pending upload   :").append(uploadManager.pendingUploads.size() - 1);
            // poll removes the item before its upload, so a skipped or failed item is not retried.
            final SettingsBase settingContent = uploadManager.pendingUploads.poll();
            if (settingContent != null) {
                if (settingContent instanceof Ringtone) {
                    final Ringtone ringtone = (Ringtone) settingContent;
                    if (ringtone != null) {
                        new StringBuilder("uploading ringtone - path : ").append(settingContentPath).append(" , root path : ").append((String) null);
                    }
                    if (ringtone == null
                            || TextUtils.isEmpty(null) || TextUtils.isEmpty(null)) {
                        // A Ringtone or Wallpaper that cannot be uploaded is passed on with
                        // lastUploadHadError true, so the next call runs its modify method;
                        // Bookmark and Application skips pass false, so no modify method runs for
                        // them.
                        uploadNextPendingSetting(settings, false, true, settingContent);
                        return;
                    }
                    settingContentPath = null + "/" + null;
                } else if (settingContent instanceof Wallpaper) {
                    final Wallpaper wallpaper = (Wallpaper) settingContent;
                    if (wallpaper != null) {
                        new StringBuilder("uploading wallpaper - path : ").append(settingContentPath).append(" , root path : ").append((String) null);
                    }
                    if (wallpaper == null
                            || TextUtils.isEmpty(null) || TextUtils.isEmpty(null)) {
                        uploadNextPendingSetting(settings, false, true, settingContent);
                        return;
                    }
                    settingContentPath = null + "/" + null;
                } else if (settingContent instanceof Bookmark) {
                    new StringBuilder("uploading bookmark : ").append(settingContent);
                    final Bookmark bookmark = (Bookmark) settingContent;
                    if (bookmark != null) {
                        new StringBuilder("uploading bookmark - path : ").append(settingContentPath).append(" , root path : ").append((String) null);
                    }
                    if (bookmark == null
                            || TextUtils.isEmpty(null) || TextUtils.isEmpty(null)) {
                        // For the manufacturer matched here on KitKat (API 19), a Bookmark that
                        // cannot be uploaded ends the chain: no later item is taken and the final
                        // backup is not started from this call.
                        if (Build.MANUFACTURER.contains("samsung") && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            return;
                        }
                        uploadNextPendingSetting(settings, false, false, settingContent);
                        return;
                    }
                    settingContentPath = null + "/" + null;
                } else if (settingContent instanceof Application) {
                    final Application application = (Application) settingContent;
                    if (application != null) {
                        new StringBuilder("uploading application  - path : ").append(settingContentPath).append(" , root path : ").append((String) null);
                    }
                    if (application == null
                            || TextUtils.isEmpty(null) || TextUtils.isEmpty(null)) {
                        uploadNextPendingSetting(settings, false, false, settingContent);
                        return;
                    }
                    settingContentPath = null + "/" + null;
                }
                new StringBuilder("Upload Content path : ").append(settingContentPath);

                // The callback carries this task, the settings and the item, so its result or
                // error resumes the chain, naming the item when the upload failed.
                final FutureTask<Boolean> startcallbackTask = uploadManager.settingsManager.startBackupByName(new SettingsUploadCallback(this, settings, settingContent), settingContentPath);
                // run executes the task on this thread and get waits for it; the catch blocks
                // start no further item.
                startcallbackTask.run();
                try {
                    startcallbackTask.get();
                } catch (InterruptedException ex) {
                    ex.getMessage();
                } catch (ExecutionException ex) {
                    ex.getMessage();
                }
            } else {
                // A null poll result is handled as a failed upload; with a null lastUploadSetting
                // no modify method runs, and the chain moves on.
                uploadNextPendingSetting(settings, false, true, settingContent);
            }
        } else {
            final SettingsManager manager = uploadManager.settingsManager;
            // clear the temporary icon folders of an earlier run in the background
            new Thread(new SettingsManager.ClearSettingsFoldersTask(manager)).start();

            // Built with the same notifyOnFinish and listener, so the final outcome reaches
            // syncListener only when notifyOnFinish is set.
            final SettingsBackupCallback backupCallback = new SettingsBackupCallback(uploadManager, syncUtils, notifyOnFinish, syncListener);
            final FutureTask<Boolean> startcallbackTask = uploadManager.settingsManager.startBackup(backupCallback, settings);
            // Registered before run, so syncState holds the task for as long as it executes.
            syncState.setSecondaryTask(startcallbackTask);
            startcallbackTask.run();
            try {
                startcallbackTask.get();
            } catch (InterruptedException ex) {
                // Restores the interrupt flag, then reports error code 7 through the callback, as
                // the execution failure below also does; the callback marks the backup failed.
                Thread.currentThread().interrupt();
                backupCallback.onError(7);
            } catch (ExecutionException ex) {
                backupCallback.onError(7);
            }
        }
    }

    private boolean modifyApplications(Application application) {
        return ((List) null).remove(application);
    }

    private boolean modifyBookmarks(Bookmark bookmark ) {
        return ((List) null).remove(bookmark);
    }

    private boolean modifyWallPapers(Wallpaper wallpaper) {
        return ((List) null).remove(wallpaper);
    }

    private boolean modifyRingtones(Ringtone ringtone) {
        return ((List) null).remove(ringtone);
    }
}

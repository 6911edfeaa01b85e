/*
 * Restores settings by chaining downloads through callbacks rather than a single loop.
 * startDownloads installs a fresh queue and runs processPendingDownloads, which polls items until
 * one starts a download and then returns. That download's SettingsDownloadCallback re-enters
 * processPendingDownloads(true) on result or error. restoreListener, settingsManager and
 * stopRequested are package-visible so the callback can reach them, and stopDownloads trims
 * Application entries from the queue head.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud.CloudFile;
import com.minonia.p2p.containers.settings.Application;
import com.minonia.p2p.containers.settings.Bookmark;
import com.minonia.p2p.containers.settings.Ringtone;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.containers.settings.SettingsBase;
import com.minonia.p2p.containers.settings.Wallpaper;
import com.minonia.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Drives a settings restore one item at a time. Each queued setting is downloaded, and its
 * callback re-enters processPendingDownloads to take the next one. Once the queue is drained, the
 * downloaded settings are handed to settingsManager to restore.
 */
public class SettingsContentDownloadManager {
    final IRestoreSettingsActionListener restoreListener;
    final SettingsManager settingsManager;
    /**
     * Null until startDownloads runs; each startDownloads call replaces it with a new empty queue,
     * dropping any leftover items.
     */
    private LinkedBlockingQueue<SettingsBase> pendingDownloads;
    /**
     * Only stopDownloads sets it in this class; SettingsDownloadCallback reads it after an
     * application result to decide whether to delete application icons.
     */
    boolean stopRequested;
    private final  Log log;

    public interface IRestoreSettingsActionListener {
        void onRestoreStarted();

        void onRestoreFailed();

        void onRestoreCompleted();

        void onApplicationRestored();

        void setRestoreInProgress(boolean restoreInProgress);
    }

    public SettingsContentDownloadManager(final Log log, SettingsManager settingsManager,
                                          IRestoreSettingsActionListener restoreListener) {
        this.log = log;
        this.settingsManager = settingsManager;
        this.restoreListener = restoreListener;
    }

    /**
     * Tells the listener the restore started before the queue exists, then runs the first pass
     * with processApplications false so the settings folders are not cleared on that pass.
     */
    public final void startDownloads(Settings settings) {
        restoreListener.onRestoreStarted();
        pendingDownloads = new LinkedBlockingQueue<>();
        processPendingDownloads(false);
    }

    /**
     * processApplications is true when re-entered from SettingsDownloadCallback after a download
     * ends, and then the settings folders are cleared before the next item is taken.
     */
    void processPendingDownloads(final boolean processApplications) {
        boolean result = true;
        restoreListener.setRestoreInProgress(true);
        if (processApplications) {
            settingsManager.clearSettingsFolders();
        }
        if (pendingDownloads != null) {
            // next pending download
            while (result && !pendingDownloads.isEmpty()) {
                new StringBuilder("pending download   :").append(pendingDownloads.size() - 1);
                // poll removes the item before its download starts, so when the callback
                // re-enters, the next item is taken instead of a retry of this one.
                result = downloadSetting(pendingDownloads.poll());
            }
            if (!result) {
                // A started download returns here without restoring; its callback resumes the
                // chain.
                return;
            }
        }

        // Reached only when every queued item was handled without starting a download. A null
        // queue, before startDownloads has run, goes straight to the settings restore.
        if (pendingDownloads == null || pendingDownloads.isEmpty()) {
           restoreListener.setRestoreInProgress(true);
            settingsManager.restoreSettings(restoreListener);
        }
    }

    /**
     * Returns false only when a download was started and waited on; true means the item was
     * skipped and the caller should take the next one.
     */
    private boolean downloadSetting(SettingsBase aSetting) {
        boolean startDownloadSettings = false;
        if (aSetting != null) {
            if (aSetting instanceof Ringtone && !TextUtils.isEmpty(null)) {
                startDownloadSettings = true;
            } else if (aSetting instanceof Wallpaper && !TextUtils.isEmpty(null)) {
                startDownloadSettings = true;
            } else if (aSetting instanceof Bookmark && !TextUtils.isEmpty(null)) {
                startDownloadSettings = true;
            } else if (aSetting instanceof Application && !TextUtils.isEmpty(null)) {
                startDownloadSettings = true;
            }
        }
        if (startDownloadSettings) {
            // Start download of the setting's content
            SettingsManager settingsManager = this.settingsManager;
            // With no CloudFile, nothing is downloaded and true is returned, so the item is
            // dropped.
            final CloudFile cloudFile = SettingsRestoreManager.toCloudFile(aSetting);
            String filePathName = null;
            //Create a FutureTask to execute the Restore operation.
            if (cloudFile != null) {
                new StringBuilder("downloadSettingsContent file to be downloaded :").append(filePathName);
                FutureTask<Boolean> startcallbackTask = settingsManager.startRestoreFile(new SettingsDownloadCallback(this, aSetting), cloudFile);
                // The task runs on the calling thread and get then waits for it; the catch blocks
                // leave the false result unchanged.
                startcallbackTask.run();
                try {
                    startcallbackTask.get();
                } catch (InterruptedException ex) {
                    ex.getMessage();
                } catch (ExecutionException ex) {
                    ex.getMessage();
                }
                return false;
            }
        }
        return true;
    }

    public final void stopDownloads() {
        stopRequested = true;
        // drop the pending application downloads at the head of the queue
        if (pendingDownloads != null && !pendingDownloads.isEmpty()) {
            while (true) {
                final SettingsBase nextSetting = pendingDownloads.peek();
                // peek returns null on an empty queue, which ends the loop; the loop also stops at
                // the first non-Application item, so Application entries behind it are kept.
                if (nextSetting == null || !(nextSetting instanceof Application)) {
                    break;
                } else {
                    pendingDownloads.poll();
                }
            }
        }

    }
}

/*
 * Holds the state that one settings upload run shares: the SettingsManager that starts backups and
 * the pendingUploads queue, which SettingsUploadTask replaces at the start of each run and polls
 * as SettingsUploadCallback hands control back.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import com.minonia.p2p.containers.settings.SettingsBase;
import com.minonia.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class SettingsContentUploadManager {
    private final IBackupSettingsActionListener backupListener;
    final SettingsManager settingsManager;
    LinkedBlockingQueue<SettingsBase> pendingUploads;
    private final  Log log;

    public interface IBackupSettingsActionListener {
    }

    public SettingsContentUploadManager(final Log log, SettingsManager settingsManager,
                                     IBackupSettingsActionListener backupListener) {
        this.log = log;
        this.settingsManager = settingsManager;
        this.backupListener = backupListener;
    }
}

package com.bridato.syncdrive.android.model.util.sync.settings;

import com.minonia.mct.sdk.interfaces.ContentProgress;

/**
 * Progress callback bound to the manager. It declares no methods of its own.
 */
class SettingsBackupManager$10 implements ContentProgress {
    final SettingsBackupManager manager;

    SettingsBackupManager$10(SettingsBackupManager manager) {
        super();
        this.manager = manager;
    }

}

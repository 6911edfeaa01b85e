package com.bridato.syncdrive.android.model.util.sync.settings;

import com.minonia.mct.sdk.interfaces.MobileContentTransfer$ServiceConnectionListener;

/**
 * Service connection listener holding the manager, operation listener and value. It declares no
 * callback methods of its own.
 */
class SettingsBackupManager$7 implements MobileContentTransfer$ServiceConnectionListener {
    final SettingsBackupManager manager;
    final SettingsManager.SettingsOperationListener listener;
    final String value;
    
    SettingsBackupManager$7(SettingsBackupManager manager, SettingsManager.SettingsOperationListener listener, String value) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.value = value;
    }
}

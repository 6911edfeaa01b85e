package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestManager;
import com.minonia.p2p.containers.settings.Settings;

import java.util.concurrent.Callable;

/**
 * Stores the given settings through the request manager. It always returns true, so the future's
 * result carries no success flag.
 */
class SettingsBackupManager$2 implements Callable<Object> {
    final SettingsBackupManager manager;
    final SettingsRequestManager requestManager;
    final SettingsManager.SettingsOperationListener listener;
    final Settings settings;
    
    SettingsBackupManager$2(SettingsBackupManager manager, SettingsRequestManager requestManager, SettingsManager.SettingsOperationListener listener, Settings settings) {
        super();
        this.manager = manager;
        this.requestManager = requestManager;
        this.listener = listener;
        this.settings = settings;
    }

    @Override
    public Object call() {
        this.requestManager.storeSettings(this.listener, this.settings);
        return true;
    }
}

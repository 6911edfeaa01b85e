package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestManager;

import java.util.concurrent.Callable;

/**
 * Requests the settings stored in the given folder through the request manager; the listener
 * gets the outcome. It always returns true.
 */
class SettingsRestoreManager$2 implements Callable<Object> {
    final SettingsRestoreManager manager;
    final SettingsRequestManager requestManager;
    final RestoreUtils.MobileFolder folder;
    final SettingsManager.SettingsOperationListener listener;

    SettingsRestoreManager$2(SettingsRestoreManager manager, SettingsRequestManager requestManager, RestoreUtils.MobileFolder folder, SettingsManager.SettingsOperationListener listener) {
        this.manager = manager;
        this.requestManager = requestManager;
        this.folder = folder;
        this.listener = listener;
    }

    @Override
    public Object call() {
        this.requestManager.requestSettings(this.folder, this.listener);
        return true;
    }
}

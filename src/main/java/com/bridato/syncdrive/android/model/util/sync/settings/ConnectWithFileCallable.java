/*
 * Starts a connection to the transfer service and hands the callback the given file, but only when
 * the manager has no connection and none is under way.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud.CloudFile;

import java.util.concurrent.Callable;

class ConnectWithFileCallable implements Callable {

    final SettingsRestoreManager manager;
    final CloudFile file;
    final com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener;

    ConnectWithFileCallable(final SettingsRestoreManager manager,
            final com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener,
            final CloudFile file) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.file = file;
    }

    public Boolean call() {
        new StringBuilder("connectToService - is connecting : ").append(manager.connecting)
                .append(", ServiceConnection : ")
                .append(manager.serviceConnection);
        // Both conditions must hold: an existing serviceConnection or a connecting flag already
        // set skips the whole step, and the file is then not passed anywhere.
        if (manager.serviceConnection == null && !manager.connecting) {
            // The flag is set before the callback is built, so a second call made meanwhile finds
            // it true and does nothing.
            manager.connecting = true;
            new ServiceConnectionCallback(manager, listener, file);
        }
        // True is returned whether or not a connection was started.
        return Boolean.valueOf(true);
    }
}

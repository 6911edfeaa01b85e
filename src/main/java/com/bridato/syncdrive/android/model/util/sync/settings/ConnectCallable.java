/*
 * Starts a connection to the transfer service with no file, but only when the manager has no
 * connection and none is under way.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import java.util.concurrent.Callable;

class ConnectCallable implements Callable {

    final SettingsRestoreManager manager;
    final com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener;

    ConnectCallable(SettingsRestoreManager manager,
            final com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    public Boolean call() {
        new StringBuilder("connectToService - is connecting : ").append(manager.connecting)
                .append(", ServiceConnection : ")
                .append(manager.serviceConnection);
        // Both conditions must hold: an existing serviceConnection or a connecting flag already
        // set skips the whole step.
        if (manager.serviceConnection == null && !manager.connecting) {
            // The flag is set before the callback is built, so a second call made meanwhile finds
            // it true and does nothing.
            manager.connecting = true;
            // The file argument is null here, unlike the file-carrying variant.
            new ServiceConnectionCallback(manager, listener, null);
        }
        // True is returned whether or not a connection was started.
        return Boolean.valueOf(true);
    }
}

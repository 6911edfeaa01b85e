package com.bridato.syncdrive.android.model.util.sync.settings;

import android.os.RemoteException;

/**
 * Pauses all transfers through the remote interface. Nothing happens while remoteInterface is
 * null.
 */
class SettingsManager$5 implements Runnable {
    SettingsManager.SettingsOperationListener listener;
    SettingsManager manager;

    @Override
    public void run() {
        try {
            if (this.manager.remoteInterface != null) {
                // The listener hears onStart only after pauseAll returns. A RemoteException skips
                // that notification.
                this.manager.remoteInterface.pauseAll();
                if (this.listener != null) {
                    this.listener.onStart();
                }
            }
        } catch (RemoteException e) {
            // ignored
        }
    }
}

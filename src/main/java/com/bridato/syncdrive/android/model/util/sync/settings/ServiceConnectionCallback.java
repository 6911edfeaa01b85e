/*
 * Carries the manager, listener and optional file into a service connection listener. The connect
 * callables build it after setting the manager's connecting flag.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud.CloudFile;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer$ServiceConnectionListener;

class ServiceConnectionCallback implements MobileContentTransfer$ServiceConnectionListener {

    final SettingsRestoreManager manager;
    /**
     * Null when built by the plain connect callable, and the given file when built by the
     * file-carrying one.
     */
    final CloudFile file;
    final com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener;

    ServiceConnectionCallback(final SettingsRestoreManager manager,
            final com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener,
            final CloudFile file) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.file = file;
    }
}

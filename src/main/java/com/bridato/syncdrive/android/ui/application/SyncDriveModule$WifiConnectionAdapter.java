/*
 * Gives the authentication module a WifiConnectionProvider that defines no methods of its own and
 * only stores what it is built with.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.auth.WifiConnectionProvider;

/**
 * Gives the authentication module a WifiConnectionProvider tied to the app's shared
 * WifiStatusProvider.
 */
class SyncDriveModule$WifiConnectionAdapter implements WifiConnectionProvider {
    final SyncDriveModule syncDriveModule;
    /**
     * It is kept here but not read anywhere in this class.
     */
    final WifiStatusProvider wifiStatusProvider;
    
    SyncDriveModule$WifiConnectionAdapter(final SyncDriveModule syncDriveModule, final WifiStatusProvider wifiStatusProvider) {
        this.syncDriveModule = syncDriveModule;
        this.wifiStatusProvider = wifiStatusProvider;
    }
}

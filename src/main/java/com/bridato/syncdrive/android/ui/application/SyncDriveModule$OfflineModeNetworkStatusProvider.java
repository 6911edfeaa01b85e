/*
 * Adapts the app's network state to the transport's NetworkStatusProvider. Being connected means
 * the network can be reached, and being online means offline mode is off, so the two can differ.
 * setConnected and goOffline write to OfflineModeManager, while isConnected reads
 * WifiStatusProvider.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.android.transport.NetworkStatusProvider;

/**
 * Connectivity comes from WifiStatusProvider. Online/offline mode and error reporting go through
 * OfflineModeManager.
 */
class SyncDriveModule$OfflineModeNetworkStatusProvider implements NetworkStatusProvider {
    final SyncDriveModule syncDriveModule;
    final OfflineModeManager offlineModeManager;
    final WifiStatusProvider wifiStatusProvider;
    
    SyncDriveModule$OfflineModeNetworkStatusProvider(final SyncDriveModule syncDriveModule, final OfflineModeManager offlineModeManager, final WifiStatusProvider wifiStatusProvider) {
        this.syncDriveModule = syncDriveModule;
        this.offlineModeManager = offlineModeManager;
        this.wifiStatusProvider = wifiStatusProvider;
    }
    
    @Override
    public final void setConnected(final boolean online) {
        this.offlineModeManager.setOnline(online);
    }
    
    /**
     * The exception is handed to OfflineModeManager for dispatch. Nothing is rethrown here.
     */
    @Override
    public final void goOffline(final Exception ex) {
        // Any exception is passed on as-is, and no check for null is made here.
        this.offlineModeManager.dispatchNetworkError(ex);
    }
    
    @Override
    public final boolean isConnected() {
        // This can be true while isOnline is false, for example when a network is present but the
        // app is in offline mode.
        return this.wifiStatusProvider.isNetworkConnected();
    }
    
    @Override
    public final boolean isOnline() {
        // The manager keeps an offline flag, so it is negated here: true means offline mode is
        // off.
        return !this.offlineModeManager.isOfflineMode();
    }
}

package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.minonia.thumbnails.NetworkStatusProvider;

class SyncDriveModule$ThumbnailsNetworkStatusProvider implements NetworkStatusProvider {
    final SyncDriveModule syncDriveModule;
    final OfflineModeManager offlineModeManager;
    
    SyncDriveModule$ThumbnailsNetworkStatusProvider(final SyncDriveModule syncDriveModule, final OfflineModeManager offlineModeManager) {
        this.syncDriveModule = syncDriveModule;
        this.offlineModeManager = offlineModeManager;
    }
    
    /**
     * Each online check goes through updateOfflineState rather than a plain getter, so the
     * manager's update logic runs on every call; it is true only when online with an active account.
     */
    @Override
    public final boolean isOnline() {
        return this.offlineModeManager.updateOfflineState();
    }
}

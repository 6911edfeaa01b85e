package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.minonia.thumbnails.NetworkStatusProvider;

class SyncDriveModule$10 implements NetworkStatusProvider {
    final SyncDriveModule syncDriveModule;
    final OfflineModeManager offlineModeManager;
    
    SyncDriveModule$10(final SyncDriveModule syncDriveModule, final OfflineModeManager offlineModeManager) {
        this.syncDriveModule = syncDriveModule;
        this.offlineModeManager = offlineModeManager;
    }
    
    /**
     * Each offline check goes through updateOfflineState rather than a plain getter, so the
     * manager's update logic runs on every call.
     */
    @Override
    public final boolean checkOfflineState() {
        return this.offlineModeManager.updateOfflineState();
    }
}

/*
 * Tells the cloud-share library whether its share service is on by asking the ApiConfigManager on
 * each call, so a configuration change takes effect without rebuilding this provider.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudshare.CloudShareOptionsProvider;

class SyncDriveModule$CloudShareOptions implements CloudShareOptionsProvider {
    final SyncDriveModule syncDriveModule;
    final ApiConfigManager apiConfigManager;
    
    SyncDriveModule$CloudShareOptions(final SyncDriveModule syncDriveModule, final ApiConfigManager apiConfigManager) {
        this.syncDriveModule = syncDriveModule;
        this.apiConfigManager = apiConfigManager;
    }
    
    @Override
    public final boolean isShareServiceEnabled() {
        return this.apiConfigManager.isCloudShareEnabled();
    }
}

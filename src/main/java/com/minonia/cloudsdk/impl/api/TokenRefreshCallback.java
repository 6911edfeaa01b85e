/*
 * Receives the result of the token refresh that maintenance mode retries. On success it leaves
 * maintenance mode: when sync usage is enabled it first runs a file sync and resets only when that
 * sync ends, otherwise it resets at once. A failed refresh changes nothing, so the retry loop
 * keeps running while the mode stays on.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IRefreshTokenCallback;
import com.minonia.cloudsdk.api.pdsync.EPDSyncProfile;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncProgressInfo;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdsync.media.IPDMediaSyncManager.IPDMediaSyncCallback;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdsync.media.PDMediaSyncManager;

class TokenRefreshCallback implements IRefreshTokenCallback {

    /**
     * Shared with the retry thread that created this callback; its resetMaintenanceMode clears the
     * flag and the error counter and saves both.
     */
    final MaintenanceMode maintenanceMode;
    TokenRefreshCallback(MaintenanceMode maintenanceMode) {
        super();
        this.maintenanceMode = maintenanceMode;
    }
    @Override
    public void onError(AuthenticationException pException) {
    }
    @Override
    public void onSuccess(String token) {
        CloudSDK.getInstance().getConfigurationManager();
        if (ApiConfigManager.isSyncUsageEnabled()) {
            // Run a media sync before leaving the maintenance mode
            PDMediaSyncManager pdSyncManager = null;
            try {
                pdSyncManager =
                          (PDMediaSyncManager) CloudSDK.getInstance()
                                .getPDSyncManager(
                                        null,
                                        EDataClassKey.FILE);
                // A null sync manager, or a CloudSDKException while getting it, skips the reset,
                // so maintenance mode stays on and the next retry tries again.
                if (pdSyncManager != null) {
                    // The reset is not done here but waits for this sync's onEnd callback.
                    pdSyncManager.runSynchronize(false, EPDSyncProfile.SYNC, null,
                            new IPDMediaSyncCallback() {

                                @Override
                                public void onItemError(
                                        IPDMediaItem<IPDMediaKey> pItem,
                                        PDSyncManagerException pException) {
                                }

                                @Override
                                public void onProgress(
                                        IPDMediaItem<IPDMediaKey> pItem,
                                        IPDSyncProgressInfo pProgressInfo) {
                                }

                                @Override
                                public void onStart() {
                                }

                                // A sync error is ignored here; only onEnd leaves maintenance
                                // mode.
                                @Override
                                public void onError(
                                        PDSyncManagerException pException) {
                                }

                                @Override
                                public void onEnd(EPDSyncResultCode pSyncResult) {
                                    // Resets whatever result code the sync ends with, so a failed
                                    // or partial sync still ends maintenance mode.
                                    maintenanceMode.resetMaintenanceMode();
                                }                              
                            });
                }
          } catch (CloudSDKException e) {
             new StringBuilder("tryToConnect  pdSyncManager keep MaintenanceMode ")
                     .append(e.getMessage());
                // Ignore
          }
       } else {
        // No sync to run, leave the maintenance mode
           maintenanceMode.resetMaintenanceMode();
       }
    }
    
}

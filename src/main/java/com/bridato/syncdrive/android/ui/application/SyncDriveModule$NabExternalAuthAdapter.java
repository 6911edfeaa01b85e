/*
 * Lets the NAB component read the signed-in user's id and access token by passing both questions
 * straight to the shared AuthenticationManager, with no caching or checks of its own.
 */
package com.bridato.syncdrive.android.ui.application;

import com.minonia.auth.AuthenticationManager;
import com.minonia.syncdrive.android.nab.api.NabExternalAuth;

class SyncDriveModule$NabExternalAuthAdapter implements NabExternalAuth {
    final SyncDriveModule syncDriveModule;
    final AuthenticationManager authenticationManager;
    
    SyncDriveModule$NabExternalAuthAdapter(final SyncDriveModule syncDriveModule, final AuthenticationManager authenticationManager) {
        this.syncDriveModule = syncDriveModule;
        this.authenticationManager = authenticationManager;
    }
    
    @Override
    public final String getUserId() {
        return this.authenticationManager.getUserId();
    }

    @Override
    public final String getAuthToken() {
        // The manager's token is returned as is, with no Authorization header formatting added
        // here.
        return this.authenticationManager.getAccessToken();
    }
}

/*
 * Answers the authentication library's configuration questions by reading the held Client on every
 * call, so nothing is cached and each answer reflects that Client's current values. The platform
 * and identifier getters give the same values that the request headers carry as X-Client-Platform
 * and X-Client-Identifier.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.minonia.auth.AuthenticationConfigurationProvider;

class SyncDriveModule$ClientAuthenticationConfigurationProvider implements AuthenticationConfigurationProvider {
    final SyncDriveModule syncDriveModule;
    final Client client;
    final ApiConfigManager apiConfigManager;
    
    /**
     * All three references are stored as given with no null check, so a null client fails only
     * when a getter runs.
     */
    SyncDriveModule$ClientAuthenticationConfigurationProvider(final SyncDriveModule syncDriveModule, final Client client, final ApiConfigManager apiConfigManager) {
        this.syncDriveModule = syncDriveModule;
        this.client = client;
        this.apiConfigManager = apiConfigManager;
    }
    
    @Override
    public final String getClientPlatform() {
        return this.client.getPlatform();
    }
    
    @Override
    public final String getClientIdentifier() {
        return this.client.getIdentifier();
    }
    
    /**
     * Header name and value must match what SyncDriveModule$ClientHeadersConfiguration sends: User-Agent carries the client
     * id, not the platform.
     */
    @Override
    public final String getHeaderKey() {
        return "User-Agent";
    }
    
    @Override
    public final String getHeaderValue() {
        return this.client.getClientId();
    }
}

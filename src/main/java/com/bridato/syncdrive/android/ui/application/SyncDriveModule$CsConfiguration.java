/*
 * Supplies the cloud-share API with its default server URL from ApiConfigManager and its user
 * agent from the Client; both are read on each call rather than captured at construction.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.minonia.cloudshare.api.CsConfigurationProvider;

class SyncDriveModule$CsConfiguration implements CsConfigurationProvider {
    final SyncDriveModule syncDriveModule;
    final ApiConfigManager apiConfigManager;
    final Client client;
    
    SyncDriveModule$CsConfiguration(final SyncDriveModule syncDriveModule, final ApiConfigManager apiConfigManager, final Client client) {
        this.syncDriveModule = syncDriveModule;
        this.apiConfigManager = apiConfigManager;
        this.client = client;
    }
    
    @Override
    public final String getDefaultServer() {
        // The URL is passed on unchanged from getCsUrl, with no fallback here if it is null or
        // empty.
        return this.apiConfigManager.getCsUrl();
    }
    
    /**
     * This is the same client id that SyncDriveModule$ClientHeadersConfiguration sends as User-Agent.
     */
    @Override
    public final String getUserAgent() {
        return this.client.getClientId();
    }
}

/*
 * Stamps each outgoing HTTP request with the client's headers. Platform and identifier are
 * optional and added only when non-empty, while User-Agent is added every time with the client id.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.configuration.Client;
import com.minonia.android.transport.http.ClientConfiguration;
import com.minonia.util.Log;

import org.apache.http.client.methods.HttpRequestBase;

class SyncDriveModule$ClientHeadersConfiguration implements ClientConfiguration {
    final SyncDriveModule syncDriveModule;
    final Client client;
    final Log log;
    
    SyncDriveModule$ClientHeadersConfiguration(final SyncDriveModule syncDriveModule, final Client client, final Log log) {
        this.syncDriveModule = syncDriveModule;
        this.client = client;
        this.log = log;
    }
    
    @Override
    public final void apply(final HttpRequestBase httpRequestBase) {
        final String platform = this.client.getPlatform();
        // A null or empty platform adds no header at all, rather than an X-Client-Platform header
        // with an empty value.
        if (platform != null && !"".equals(platform)) {
            httpRequestBase.addHeader("X-Client-Platform", platform);
        }
        final String identifier = this.client.getIdentifier();
        if (identifier != null && !"".equals(identifier)) {
            httpRequestBase.addHeader("X-Client-Identifier", identifier);
        }
        // Added without a check, unlike the two headers above; addHeader appends, so a request
        // that already has a User-Agent ends up with two.
        httpRequestBase.addHeader("User-Agent", this.client.getClientId());
    }
}

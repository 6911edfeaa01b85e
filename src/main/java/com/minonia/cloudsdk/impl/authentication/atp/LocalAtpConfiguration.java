/*
 * Specialises AbsAtpConfiguration by taking its default server from the config manager's base path
 * with the flag set to false; everything else is inherited.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

public class LocalAtpConfiguration extends AbsAtpConfiguration {

    public LocalAtpConfiguration(ApiConfigManager configManager, Log log, Client client) {
        super(configManager, log, client);
    }

    @Override
    protected final String getDefaultServer() {
        return configManager.getBasePath(false);
    }
}

/*
 * Completes AtpHelper for the default setup. login forwards the username, password, the configured
 * carrier display name and the device id to the inherited doAuthenticate, leaving the other three
 * arguments null. getDefaultLocation returns the config manager's config secret. The constructor
 * passes every collaborator straight to the superclass.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.impl.api.MaintenanceMode;
import com.bridato.lcc.atp.ATPOperationFactory;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater;
import com.minonia.util.Log;

public class DefaultAtpHelper extends AtpHelper {

    /**
     * Class constructor.
     */
    public DefaultAtpHelper(ApiConfigManager configManager,
            ApiConfigUpdater configurationUpdater,
            Log log,
            ATPOperationFactory operationsFactory,
            ATPOperationFactory refreshOperationsFactory,
            LcidChangeListener lcidChangeListener,
            AuthenticationStorage authenticationStorage,
            MaintenanceMode maintenanceMode){
        super(configManager, configurationUpdater, log, operationsFactory, refreshOperationsFactory,
            lcidChangeListener, authenticationStorage, maintenanceMode);
    }

    @Override
    public final boolean login(String username, String password, String deviceId)
            throws CloudSDKException, AtpExceptions.AtpLoginFailedException,
            AtpExceptions.AtpLoginUnauthorizedException {
      // CloudSDKException and both login exceptions from doAuthenticate reach the caller
      // unchanged.
      return doAuthenticate(username, password, null, null, configManager.getCarrierDisplayName(), null, deviceId);
    }

    @Override
    protected final String getDefaultLocation() {
        String configSecret = configManager.getConfigSecret();
        (new Object[1])[0] = configSecret;
        return configSecret;
    }

}

/*
 * Wires together the objects a CS operation factory needs. createOperationFactory builds one
 * CsConfiguration from the shared SDK object's client and hands that same configuration both to
 * the Android platform wrapped by AtpPlatform and to the CSOperationFactory, passing null for the
 * factory's last two arguments.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api;

import android.content.Context;

import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.AtpPlatform;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CSOperationFactory;
import com.minonia.util.Log;

/**
 * This class help to build important objects for CS framework support.
 */
public class CsHelper {
    public static CSOperationFactory createOperationFactory(Log log, Context applicationContext, ApiConfigManager apiContext) {
        ICloudSDKShareObject cloudShareObject = CloudSDKShareObjectImpl.getInstance();
        CsConfiguration config = new CsConfiguration(log, apiContext, cloudShareObject.getClient());
        // The SDK's configuration manager is cast to CloudSDKConfigurationManager, so any other
        // implementation makes this call throw ClassCastException.
        AtpPlatform _platform = new AtpPlatform(AndroidPlatformFactory.createPlatform(applicationContext, config),
                ((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager()).getConfigManager(),
                log, cloudShareObject.getClient());
        return new CSOperationFactory(_platform, config, null, null);
    }
}

/*
 * Android service that hosts the vault sync adapter. onCreate creates the CloudSDK instance and
 * builds the chain from it: configuration, DV operation factory on an ATP platform, operation
 * executor and finally the SyncAdapter. onBind hands out that adapter's binder, and onDestroy
 * releases it and drops the references. If CloudSDK creation fails, setup stops after logging, the
 * adapter stays null and onBind returns null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.AtpPlatform;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.DVOperationFactory;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

public class SyncService extends Service
{
    SyncAdapter syncAdapter;
    Log log;
    private DvConfiguration configuration;
    private ApiConfigManager configManager;

    @Override
    public void onCreate()
    {
        super.onCreate();

        try {
            // This must come first, because every later line reads CloudSDK.getInstance() or the
            // shared object that it sets up.
            CloudSDK.createInstance(this, new LogImpl());

            ICloudSDKShareObject cloudSDKShareObject = CloudSDKShareObjectImpl.getInstance();
            log = cloudSDKShareObject.getLog();
            configManager = ((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager())
                    .getConfigManager();
            configuration = new DvConfiguration(configManager, log, cloudSDKShareObject.getClient());
            // The factory gets null for its last two arguments; the executor later sets the
            // repository and token on it before each attempt.
            DVOperationFactory factory = new DVOperationFactory(new AtpPlatform(
                    AndroidPlatformFactory.createPlatform(getBaseContext(), configuration),
                    configManager, log, cloudSDKShareObject.getClient()),
                    configuration, null, null);
            syncAdapter = new SyncAdapter(getBaseContext(),
                    new DvOperationExecutor(configManager, log, new HttpRequestHelper(log),
                            cloudSDKShareObject.getMaintenanceMode()),
                    getApplicationContext().getContentResolver(), factory, configManager, log,
                    cloudSDKShareObject.getVaultDatabase(), cloudSDKShareObject.getVaultContract());
        } catch (CloudSDKException e) {
            // The error is only logged, so the service stays alive without an adapter.
            android.util.Log.e("SyncService",
                    new StringBuilder("Service created CloudSDK.createInstance ").append(e).toString(), e);
        }

    }

    @Override
    public void onDestroy()
    {
        // Checked because onCreate may have failed before the adapter was built.
        if (syncAdapter != null)
        {
            syncAdapter.release();
            syncAdapter = null;
        }
        configuration = null;
        configManager = null;
        super.onDestroy();
        log = null;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns null when setup failed or after onDestroy has released the adapter.
        return syncAdapter != null ? syncAdapter.getSyncAdapterBinder() : null;
    }

}

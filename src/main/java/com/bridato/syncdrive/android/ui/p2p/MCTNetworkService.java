/*
 * A started and bindable service that reacts to a network-change action. On that action, it first
 * looks up the hidden ConnectivityManager.setMobileDataEnabled method by reflection when the
 * mct_toggle_mobile_data resource is true. Then, if a routers list was injected, it walks the
 * saved Wi-Fi configurations and creates an AccessPoint for each one. Bound clients receive a
 * local binder that wraps this service, and START_NOT_STICKY keeps the system from restarting it
 * on its own.
 */
package com.bridato.syncdrive.android.ui.p2p;

import com.bridato.syncdrive.android.ui.R;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.lang.reflect.Method;
import java.util.List;

import javax.inject.Inject;

public class MCTNetworkService extends InjectedService
{
    @Inject
    ConnectivityManager mConnectivityManager;
    @Inject
    RoutersList mRoutersList;
    @Inject
    PreferenceManager mPreferenceManager;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    Log mLog;

    /**
     * One binder instance is created per service and returned to every client that binds.
     */
    private final IBinder binder = new MCTNetworkService$MCTNetworkServiceLocalBinder(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        (new Object[1])[0] = intent.getAction();
        // The superclass handles the start before this method dispatches on the action.
        super.onStartCommand(intent, flags, startId);

        // Every start intent must carry an action: a null action throws here. The comparison
        // ignores case.
        if (intent.getAction().equalsIgnoreCase("com.minonia.android.p2p.CHANGE_NETWORKS_ACTION"))
        {
            if (getResources().getBoolean(R.bool.mct_toggle_mobile_data))
            {
                try
                {
                    // The method is not part of the public API. When it is absent,
                    // NoSuchMethodException is caught and the Wi-Fi step still runs.
                    Method setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
                    setMobileDataEnabledMethod.setAccessible(true);
                    getBaseContext();
                }
                catch (NoSuchMethodException e)
                {
                    // hidden API missing on this platform
                }
            }

            if (mRoutersList != null)
            {
                // getConfiguredNetworks can return null, for example when Wi-Fi is off; the check
                // below then skips the loop.
                List<WifiConfiguration> wifiConfigurations = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks();
                if (wifiConfigurations != null)
                {
                    boolean enableWifi = getResources().getBoolean(R.bool.mct_enable_wifi);
                    for (WifiConfiguration wifiConfiguration : wifiConfigurations)
                    {
                        Context applicationContext = getApplicationContext();
                        mPreferencesEndPoint.getSharedPreferences();
                        new AccessPoint(applicationContext, mLog);
                    }
                }
            }
        }

        // After the system kills the process, this service is not restarted until it is started
        // again.
        return Service.START_NOT_STICKY;
    }

    @Override public IBinder onBind(Intent intent)
    {
        return binder;
    }

}

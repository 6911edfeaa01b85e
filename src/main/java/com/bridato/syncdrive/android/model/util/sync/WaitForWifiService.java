/*
 * Keeps a sticky service alive while the waiting_for_wifi preference is true. When a network
 * change brings a Wi-Fi IP address, it clears the flag and starts a backup with the flags stored
 * under waiting_for_wifi_flags. The volatile listening flag keeps registration with
 * ConnectivityState to at most once per instance and controls unregistration in onDestroy. The
 * service stops itself when started without the flag, or after any network change it does not
 * ignore for lack of a Wi-Fi address.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;

public class WaitForWifiService extends InjectedService implements ConnectivityState$Listener, Constants {

    @Inject
    ConnectivityState mConnectivityState;

    @Inject
    WifiStatusProvider mWifiStatusProvider;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    Log mLog;

    private volatile boolean listening = false;

    /** {@inheritDoc} */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service if it is killed, so the wait
        // survives process death.
        int result = Service.START_STICKY;

        if (isWifiWaiting()) {
            // Repeated start commands reach this point; the flag keeps the listener from being
            // registered twice.
            if (!listening) {
                listening = true;
                mConnectivityState.registerListener(this);
            }
        } else {
            // Nothing to wait for, so the service ends and is not restarted.
            result = Service.START_NOT_STICKY;
            stopSelf();
        }

        return result;
    }

    private boolean isWifiWaiting() {
        return mPreferencesEndPoint.getBoolean2("waiting_for_wifi");
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        // The listener is only unregistered if it was registered, and the flag is reset first.
        if ( listening) {
            listening = false;
            mConnectivityState.unregisterListener(this);
        }
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized void onNetworkTypeChanged(int networkType) {
        // Synchronized, so two callbacks cannot both see the flag still set and start two backups.
        // The network type argument is not consulted; only the Wi-Fi IP check decides.
        if (isWifiWaiting()) {
            // Still waiting without a Wi-Fi address: the service stays alive for the next change.
            if (!mWifiStatusProvider.hasWifiIpAddress()) {
                return;
            }
            // The flag is cleared before the backup starts, so a later start command or callback
            // does not repeat it.
            mPreferencesEndPoint.putBoolean("waiting_for_wifi", false);
            mSyncUtils.startBackupWithFlags(getApplicationContext(),
                    mPreferencesEndPoint.getIntOrDefault("waiting_for_wifi_flags", 0));
        }
        stopSelf();
    }

    @Override
    public boolean isListening() {
        // Reports the same flag that guards registration and unregistration.
        return listening;
    }

    @Override
    public final void onNetworkLost() {
                // Empty implementation
    }
}

/*
 * Watches connectivity-change broadcasts for an OfflineModeManager and turns each one into a fresh
 * online flag and a listener notification. Creating the receiver registers it on the manager's
 * context, so construction alone starts listening. If registration fails, the failure is swallowed
 * and the receiver stays silent. On each broadcast it re-reads connectivity and, when online,
 * applies the blocked state for stage OFFLINE_MODE_ONLY, null or ALL_BLOCKED before telling the
 * listeners the stage.
 */
package com.bridato.syncdrive.android.model.gui.nativeintegration;

import static com.bridato.syncdrive.android.model.Constants.AuthResponseStage.ALL_BLOCKED;
import com.bridato.syncdrive.android.model.Constants;
import static com.bridato.syncdrive.android.model.Constants.AuthResponseStage.OFFLINE_MODE_ONLY;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;

class OfflineModeManager$TelephonyStateListener extends BroadcastReceiver {
    final OfflineModeManager manager;

    public OfflineModeManager$TelephonyStateListener(OfflineModeManager manager) {
        super();
        this.manager = manager;
        IntentFilter intentFilter = new IntentFilter(new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE"));
        try {
            manager.context.registerReceiver(this, intentFilter);
        } catch (Exception e) {
            // receiver could not be registered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Locks this receiver, not the manager, so overlapping broadcasts are handled one at a
        // time.
        synchronized (this) {
            manager.online = manager.wifiStatusProvider.isNetworkConnected();
            Object[] logArgs = {manager.online};
            if (manager.online) {
                Constants.AuthResponseStage stage = manager.intentActivityManagerProvider.get().getAuthStage();
                if (stage == OFFLINE_MODE_ONLY || stage == null ||stage == ALL_BLOCKED) {
                    manager.applyBlockedState();
                }
                manager.dispatchNetworkConnected(stage);
            } else {
                // Going offline is reported to the listeners as a network error with a null
                // exception.
                manager.dispatchNetworkError(null);
            }
        }
    }
}

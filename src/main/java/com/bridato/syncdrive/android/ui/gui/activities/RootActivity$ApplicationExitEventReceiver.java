/*
 * Listens for the app-wide exit broadcast on behalf of one RootActivity. The constructor registers
 * the receiver with that activity. A received broadcast finishes the activity and runs its exit
 * handler, and unregister detaches the receiver through the activity's exception-swallowing
 * helper.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class RootActivity$ApplicationExitEventReceiver extends BroadcastReceiver {
    final RootActivity activity;

    public RootActivity$ApplicationExitEventReceiver(RootActivity activity) {
        this.activity = activity;
        // A failed registration is swallowed, so this receiver then never fires, and unregister
        // quietly does nothing.
        IntentFilter intentFilter = new IntentFilter("com.bridato.syncdrive.android.ui.ACTION_APPLICATION_EXIT");
        try {
            this.activity.registerReceiver(this, intentFilter);
        } catch (Exception ignored) {
            // registration failure is ignored
        }
    }

    public final void unregister() {
        this.activity.unregisterReceiverSafely(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.finish();
        // The lock is the class object, so exit handling is serialized across every RootActivity
        // instance.
        synchronized (RootActivity.class) {
            this.activity.onApplicationExitBroadcastReceived();
        }
    }
}

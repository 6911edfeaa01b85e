/*
 * Checks each broadcast's action against a minimum-battery-config-changed action string; a match
 * takes no further action.
 */
package com.minonia.cloudsdk.utils.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MinBatteryConfigReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.minonia.cloudsdk.intent.action.MIN_BATTERY_CONFIG_LEVEL_CHANGED".equals(action)) {}
    }
}

package com.bridato.syncdrive.android.model.util.listeners;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Removes the notification whose id came in the "notifid" extra (sent when the user taps a
 * finished transfer notification).
 */
public class ClearNotifsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("notifid", -1);
        if (id != -1) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
    }
}

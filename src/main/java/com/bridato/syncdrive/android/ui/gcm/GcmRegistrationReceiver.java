/*
 * Starts the registration service with the REGISTER action under a wake lock. This happens when
 * its broadcast arrives, such as the alarm GcmRegistrationManager sets for this class, or when
 * code calls register directly.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.minonia.util.Log;

import javax.inject.Inject;

public class GcmRegistrationReceiver extends WakefulBroadcastReceiver {

    private Log log;

    @SuppressWarnings("unused")
    public GcmRegistrationReceiver() {
        // The system uses this constructor when it creates the receiver from a broadcast; log
        // stays null.
        this(null);
    }

    @Inject
    public GcmRegistrationReceiver(Log log) {
        super();
        this.log = log;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        register(context);
    }

    public final void register(Context context) {
        Intent intent = new Intent("com.bridato.syncdrive.android.ui.gcm.action.REGISTER");
        startRegistrationService(context, intent);
    }

    public final void startRegistrationService(Context context, Intent intent) {
        try {
            intent.setComponent(new ComponentName(context.getPackageName(), RegistrationIntentService.class
                    .getName()));
            // The wake lock is held until the started service calls completeWakefulIntent. A
            // failure to start is dropped.
            startWakefulService(context, intent);
        } catch (Exception ex) {
            // Nothing to do here
        }
    }
}

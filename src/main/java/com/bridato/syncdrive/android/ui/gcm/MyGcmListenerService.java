/*
 * Receives downstream GCM messages. For non-empty data from the configured sender, it rebuilds
 * them as a RECEIVE intent aimed at RegistrationIntentService and starts that under a wake lock.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GcmListenerService;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import javax.inject.Inject;

public class MyGcmListenerService extends GcmListenerService {

    @Inject
    Log mLog;

    @Inject
    public MyGcmListenerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A push may arrive before the registration service has ever run in this process.
        RegistrationIntentService.senderId = getApplicationContext().getString(R.string.gcm_sender_id);
        ((InjectedApplication) getApplication()).inject(this);
    }

    @Override
    public final void onMessageReceived(String from, Bundle data) {
        if (!data.isEmpty()) {
            // Compares against the static id set in onCreate from the gcm_sender_id resource; data
            // from any other sender is dropped.
            if (RegistrationIntentService.senderId.equals(from)) {
                GcmRegistrationReceiver receiver = new GcmRegistrationReceiver(mLog);
                Intent intent = new Intent().putExtras(data);
                try {
                    ComponentName comp = new ComponentName(getPackageName(), RegistrationIntentService.class
                            .getName());
                    // GcmIntentService branches on this same action string and hands the copied
                    // extras to its notification creator.
                    intent.setAction("com.google.android.c2dm.intent.RECEIVE");
                    intent.setComponent(comp);
                    // The started service must call completeWakefulIntent to release the wake lock
                    // taken here.
                    WakefulBroadcastReceiver.startWakefulService(this, intent);
                } catch (Exception ex) {
                    // Nothing to do here
                }
            }
        }

    }

}

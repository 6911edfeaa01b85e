/*
 * Implements GcmState.Listener by forwarding intents that carry a regular GCM message to the
 * registration service. It reuses GcmRegistrationReceiver's component targeting and wakeful start.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bridato.syncdrive.android.model.util.listeners.GcmState;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GcmStateListener implements GcmState.Listener {
    private final Context context;
    private final Log log;
    private final GoogleCloudMessaging gcm;

    @Inject
    public GcmStateListener(Context context, Log log,
            GcmRegistrationManager registrationManager) {
        this.context = context;
        this.log = log;
        this.gcm = GoogleCloudMessaging.getInstance(context);
    }

    @Override
    public final void onMessageReceived(Intent intent) {
        Bundle extras = intent.getExtras();
        if (!extras.isEmpty()) {
            String messageType = gcm.getMessageType(intent);
            // Any other type returned by getMessageType, such as deleted or send-error notices,
            // stops here.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                GcmRegistrationReceiver receiver = new GcmRegistrationReceiver(log);
                receiver.startRegistrationService(context, intent);
            }
        }
    }

    @Override
    public boolean isListening() {
        return true;
    }
}

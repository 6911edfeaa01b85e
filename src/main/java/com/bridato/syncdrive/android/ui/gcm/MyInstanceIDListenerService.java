package com.bridato.syncdrive.android.ui.gcm;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public final void onTokenRefresh() {
        // Token refresh is handed to RegistrationIntentService with the REGISTER action through
        // startService, so no wakelock is held.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.setAction("com.bridato.syncdrive.android.ui.gcm.action.REGISTER");
        startService(intent);
        Log.d("MyInstanceIDLS", "onTokenRefresh after");
    }
}

/*
 * Handles intents for a logged-in user on the IntentService worker thread. A RECEIVE push sends
 * its extras to the notification creator, instrumentation and the NAB manager. A REGISTER request
 * compares the cached GCM registration id with the id the backend last accepted. Posting the id
 * and scheduling retries are left to GcmRegistrationManager. Each non-null intent has its wake
 * lock released at the end, whichever path it took.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.util.listeners.GcmState;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.io.IOException;

import javax.inject.Inject;

public class GcmIntentService extends IntentService {
    /**
     * Starts as a placeholder and is overwritten from the gcm_sender_id resource in onCreate and
     * on every start command. Because it is static, GcmRegistrationManager's field initializer
     * copies whatever value it holds at that moment.
     */
    public static String sSenderId = "YOUR_GCM_SENDER_ID";

    @Inject
    GcmRegistrationManager mGcmRegistrationManager;
   
    @Inject
    GcmNotificationCreator mGcmNotificationCreator;
    
    @Inject
    GcmState mGcmState;

    @Inject
    Log mLog;

    @Inject
    AuthenticationStorage mAuthenticationStorage;
    
    @Inject
    NabManager mNabManager;
    
    @Inject
    InstrumentationManager mInstrumentationManager;
    
    
    @Inject
    public GcmIntentService() {
        super("GcmIntentService");
    }

    public void onCreate() {
        super.onCreate();
        sSenderId = getApplicationContext().getString(R.string.gcm_sender_id);
        ((InjectedApplication) getApplication()).inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sSenderId = getApplicationContext().getString(R.string.gcm_sender_id);
        return super.onStartCommand(intent, flags, startId);
    }

    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                if (mAuthenticationStorage.isLoggedIn()) {
                    final String action = intent.getAction();
                    if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
                        Bundle extras = intent.getExtras();
                        mGcmNotificationCreator.handleNotification(extras);
                        mInstrumentationManager.startPage("PushNotification");
                        try{
                            if(mNabManager!=null){
                               mNabManager.onPushReceived(extras);
                            }
                        } catch (Exception ex){}
                    } else if ("com.bridato.syncdrive.android.ui.gcm.action.REGISTER".equals(intent.getAction())) {
                        String gcmStateRegistrationResponse = mGcmState.getRegistrationId();
                        String lastRegisteredId = mGcmRegistrationManager.getLastRegId();
                        // A cached id that differs from the backend's copy is only posted again,
                        // without asking GCM. For example, cached "B" with last backend id "A"
                        // posts "B". getLastRegId turns an empty stored id into null, and
                        // equals(null) is false, so an id never posted also takes this branch.
                        if (!TextUtils.isEmpty(gcmStateRegistrationResponse)
                                && !gcmStateRegistrationResponse.equals(lastRegisteredId)) {
                            saveRegistrationId(gcmStateRegistrationResponse);
                            return;
                        } else if ((!TextUtils.isEmpty(gcmStateRegistrationResponse) && gcmStateRegistrationResponse
                                .equals(lastRegisteredId))) {
                            // The cached id already matches the backend, so nothing is sent.
                            return;
                        }
                        
                        // Reached only when the cached id is empty. The call blocks on the
                        // network, which the worker thread allows.
                        String gcmRegistrationResponse = obtainRegistrationId();
                        if (!TextUtils.isEmpty(gcmRegistrationResponse)) {
                            mGcmState.setRegistrationId(gcmRegistrationResponse);
                            saveRegistrationId(gcmRegistrationResponse);
                        } else {
                            mGcmRegistrationManager.scheduleRetry();
                        }
                        return;
                    } 
                }
            } catch (Exception e) {
                // the wakeful intent is still completed below
            } finally {
                try{
                    // Also runs after each early return above, so the wake lock taken by
                    // startWakefulService is released on every path.
                    WakefulBroadcastReceiver.completeWakefulIntent(intent);
                }catch(Exception e){
                    
                }
            }
        }
    }

    private String obtainRegistrationId() {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            String senderId = getApplicationContext().getString(R.string.gcm_sender_id);
            // An IOException yields null, which makes the caller schedule a backoff retry instead
            // of saving.
            return gcm.register(senderId);
        } catch (IOException e) {
            return null;
        }
    }

    private void saveRegistrationId(String registrationId) {
        // The backend post is asynchronous and is skipped when logged out. The NAB manager is told
        // of the new token either way.
        mGcmRegistrationManager.registerRegId(registrationId);
        if (mNabManager != null) {
            mNabManager.onPushTokenChanged(registrationId);
        }
    }

}

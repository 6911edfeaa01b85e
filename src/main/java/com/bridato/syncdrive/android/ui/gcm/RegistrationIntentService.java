/*
 * Runs on the intent service's worker thread and acts only while the user is logged in. A
 * push-message intent is turned into a notification, recorded as a "PushNotification" page and
 * forwarded to the NabManager. A REGISTER intent fetches a token for the sender id and hands it to
 * the registration manager and the NabManager, then subscribes it to each global topic.
 * Dependencies are injected in onCreate, so they are ready before any intent is handled. Every
 * handled intent is passed to completeWakefulIntent at the end.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import javax.inject.Inject;

public class RegistrationIntentService extends IntentService {

    private static final String[] GLOBAL_TOPICS = {"global"};

    /**
     * Shared static value, reloaded from the gcm_sender_id resource in both onCreate and
     * onStartCommand; registerWithGcm reads it when it asks for a token.
     */
    public static String senderId = "GCM_SENDER_ID_PLACEHOLDER";

    @Inject Log mLog;

    @Inject AuthenticationStorage mAuthenticationStorage;

    @Inject NabManager mNabManager;

    @Inject GcmRegistrationManager mGcmRegistrationManager;

    @Inject InstrumentationManager mInstrumentationManager;

    @Inject GcmNotificationCreator mGcmNotificationCreator;

    @Inject
    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        senderId = getApplicationContext().getString(R.string.gcm_sender_id);

        InjectedApplication application = (InjectedApplication) getApplication();
        // Injection has to follow super.onCreate and come before onHandleIntent runs, since every
        // injected field is used there.
        application.inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        senderId = getApplicationContext().getString(R.string.gcm_sender_id);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                // When logged out, the intent is dropped without any work, but the finally block
                // still releases it.
                if (mAuthenticationStorage.isLoggedIn()) {
                    String action = intent.getAction();

                    if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
                        Bundle extras = intent.getExtras();

                        mGcmNotificationCreator.handleNotification(extras);

                        mInstrumentationManager.startPage("PushNotification");

                        // Failures from the NabManager are swallowed here, so the notification and
                        // page tracking done above are kept and do not reach the outer catch.
                        try {
                            if (mNabManager != null) {
                                mNabManager.onPushReceived(extras);
                            }
                        } catch (Exception ignored) {
                        }

                    } else if ("com.bridato.syncdrive.android.ui.gcm.action.REGISTER".equals(action)) {
                        registerWithGcm();
                    }
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    // Releases the wake lock that WakefulBroadcastReceiver holds for an intent
                    // started through startWakefulService; this runs whether handling succeeded,
                    // failed or was skipped.
                    WakefulBroadcastReceiver.completeWakefulIntent(intent);
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Synchronized on the service instance, so overlapping registrations cannot interleave token
     * fetch, registration and topic subscription.
     */
    private synchronized void registerWithGcm() {
        String regId = null;
        try {
            String scope="GCM";
            regId = InstanceID.getInstance(this).getToken(senderId,scope,null);
            mGcmRegistrationManager.registerRegId(regId);
            if (mNabManager != null) {
                mNabManager.onPushTokenChanged(regId);
            }
            for (String topic : RegistrationIntentService.GLOBAL_TOPICS) {
                GcmPubSub pubSub = GcmPubSub.getInstance(this);
                pubSub.subscribe(regId, String.format("/topics/%s", topic), null);
            }
        } catch (OutOfMemoryError err) {
            // OutOfMemoryError is not an Exception, so it needs its own catch. Both branches
            // schedule a retry whether the failure came from the token fetch, the registration or
            // a topic subscription.
            mGcmRegistrationManager.scheduleRetry();
        } catch (Exception e) {
            mGcmRegistrationManager.scheduleRetry();
        }
    }
}

package com.bridato.syncdrive.android.ui.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Push registration after sign-in, with no Play services: the token request fails, a retry alarm is set for the
 * app's registration receiver, and when it fires, registration starts again; the app goes on without push.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class PushRegistrationTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void failedRegistrationSchedulesARetryToTheDeclaredReceiver() throws Exception {
        cloud.signInToHome();
        Application app = RuntimeEnvironment.getApplication();
        Intent registration = startedRegistration(app);
        assertNotNull("sign-in starts the registration", registration);
        // Runs the queued registration with flags 0 and start id 1; with no Play services, the
        // token request fails here.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A one-slot array lets the lambda store what it finds, since a captured local must be
        // effectively final.
        Intent[] retries = new Intent[1];
        // the app's other alarm (the scheduled backup) stands beside it
        SignedInApp.waitFor(() -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent saved = shadowOf(alarm.operation).getSavedIntent();
                // Alarms with implicit Intents have no component, so the null check skips them
                // before the class name is compared.
                if (saved.getComponent() != null && saved.getComponent().getClassName().equals(GcmRegistrationReceiver.class.getName())) {
                    retries[0] = saved;
                }
            }
            return retries[0] != null;
        });

        Intent retry = retries[0];
        // The lookup resolves through the manifest, so this fails if GcmRegistrationReceiver is
        // not declared for that Intent; get(0) throws on an empty result.
        String receiver = app.getPackageManager().queryBroadcastReceivers(retry, 0).get(0).activityInfo.name;
        assertEquals(GcmRegistrationReceiver.class.getName(), receiver);
        // the alarm goes off: the system hands its Intent to the declared receiver
        ((BroadcastReceiver) Class.forName(receiver).getConstructor().newInstance()).onReceive(app, retry);
        // The earlier registration Intent was already taken off the queue, so a match here must be
        // a start made by the receiver.
        assertNotNull("the retry starts the registration again", startedRegistration(app));
    }

    @Test
    public void aPushFromTheAppsSenderIsHandledBeforeAnyRegistration() {
        // senderId is static and outlives a single test, so it is set back to the value a fresh
        // process has.
        RegistrationIntentService.senderId = "GCM_SENDER_ID_PLACEHOLDER"; // as a fresh process has it
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("message", "a file was shared with you");
        // The sender passed in is the app's gcm_sender_id resource, not senderId, and no
        // registration has run yet.
        Robolectric.buildService(MyGcmListenerService.class).create().get()
                .onMessageReceived(app.getString(R.string.gcm_sender_id), data);
        assertNotNull("the push is handed on", startedRegistration(app));
    }

    // Pulls started services off the shadow queue until one targets RegistrationIntentService.
    // Entries it passes over are gone, so each call sees only later starts, and null means the
    // queue ran dry.
    static Intent startedRegistration(Application app) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null
                    && RegistrationIntentService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }
}

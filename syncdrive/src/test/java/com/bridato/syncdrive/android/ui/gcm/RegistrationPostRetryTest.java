/*
 * Signs in and drops the queued registration starts. It then calls registerRegId on the manager of
 * a freshly created RegistrationIntentService and waits for the first of two outcomes: a new
 * registration start, or an alarm for GcmRegistrationReceiver. The test passes only if the alarm
 * came first and its trigger time lies at least 15 minutes after the moment taken before the call.
 */
package com.bridato.syncdrive.android.ui.gcm;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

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
 * A push id that the app fails to post to the notifier (here it has no notifier address) is posted again after the
 * 15-minute backoff, not at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class RegistrationPostRetryTest {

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
    public void aFailedPostIsRetriedAfterTheBackoff() throws Exception {
        cloud.signInToHome();
        Application app = RuntimeEnvironment.getApplication();
        // The condition does the work here: each call consumes queued starts until none is left,
        // so any start seen later can only follow registerRegId.
        while (PushRegistrationTest.startedRegistration(app) != null) {
            // the registration that sign-in starts is not run here
        }
        GcmRegistrationManager manager = Robolectric.buildService(RegistrationIntentService.class).create().get()
                .mGcmRegistrationManager;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Taken before registerRegId, so the lower bound checked at the end cannot lie after the
        // call.
        long before = System.currentTimeMillis();

        manager.registerRegId("reg-1");

        Intent[] again = new Intent[1];
        ShadowAlarmManager.ScheduledAlarm[] retry = new ShadowAlarmManager.ScheduledAlarm[1];
        SignedInApp.waitFor(() -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent saved = shadowOf(alarm.operation).getSavedIntent();
                if (saved.getComponent() != null && saved.getComponent().getClassName().equals(GcmRegistrationReceiver.class.getName())) {
                    retry[0] = alarm;
                }
            }
            // Once a start is found, it is kept, so a start that shows up before the alarm makes
            // the first assertion fail.
            if (again[0] == null) {
                again[0] = PushRegistrationTest.startedRegistration(app);
            }
            return retry[0] != null || again[0] != null;
        });
        assertNull("the failed post is not repeated at once", again[0]);
        // This line is reached only with no start found, so the wait ended on the alarm and
        // retry[0] is set; 15 * 60 * 1000 is 900000 ms.
        assertTrue("the retry waits the backoff", retry[0].getTriggerAtMs() >= before + 15 * 60 * 1000L);
    }
}

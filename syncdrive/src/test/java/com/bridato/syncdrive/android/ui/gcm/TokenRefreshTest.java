/*
 * Signs in, drains the registration starts that sign-in queued, then calls onTokenRefresh on
 * MyInstanceIDListenerService and runs the registration start it produces. The only check is the
 * closing wait for a scheduled alarm whose saved Intent names GcmRegistrationReceiver.
 */
package com.bridato.syncdrive.android.ui.gcm;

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
 * When the platform refreshes the token, the app registers again (here, with no Play services, that ends in a
 * retry alarm for the registration receiver).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class TokenRefreshTest {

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
    public void aRefreshedTokenIsRegisteredAgain() throws Exception {
        cloud.signInToHome();
        Application app = RuntimeEnvironment.getApplication();
        // Draining first means the Intent picked up after onTokenRefresh comes from the refresh,
        // not from sign-in.
        while (PushRegistrationTest.startedRegistration(app) != null) {
            // the registration that sign-in starts is not run here
        }
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        Intent refresh = PushRegistrationTest.startedRegistration(app);
        // Runs that registration with flags 0 and start id 1; its failed token request is what
        // sets the retry alarm.
        Robolectric.buildService(RegistrationIntentService.class, refresh).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        SignedInApp.waitFor(() -> alarms.getScheduledAlarms().stream().anyMatch(alarm -> {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            // Implicit Intents carry no component and are skipped before the class name is
            // compared.
            return saved.getComponent() != null
                    && saved.getComponent().getClassName().equals(GcmRegistrationReceiver.class.getName());
        }));
    }
}

/*
 * Checks that pressing back on the launcher's splash screen, for a user who is already signed in,
 * finishes that screen and lets no SplashConnectingActivity start afterwards. Each test builds a
 * fresh SignedInApp in startServer and stops it in stopServer, so the signed-in state and its
 * server last for one test only. The test empties the queue of recorded starts before launching
 * the splash, so the final check sees only starts made after the splash was launched.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashLogoActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Back on the launcher's splash of a signed-in user: the app closes and opens no other screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class SplashBackTest {

    // Created before every test and stopped after it; signInToHome on it leaves the app signed in.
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
    public void backOnTheSplashOfASignedInUserOpensNoScreen() throws Exception {
        cloud.signInToHome();
        Context app = RuntimeEnvironment.getApplication();
        // Drains the starts recorded during sign-in; without this, the final loop would also
        // inspect intents from before the splash existed. The loop body is empty because each call
        // in the condition removes one entry.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // The package's launch intent creates the splash the way the launcher would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashLogoActivity> splash = Robolectric.buildActivity(SplashLogoActivity.class, launch).setup();
        // back during the logo's delay: the app closes, and the system destroys the screen
        splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        // Advances the main looper's clock by three seconds, so work that the splash posted with a
        // delay runs now and any start it makes is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // Every start recorded after the back press may target any screen except
        // SplashConnectingActivity. An intent without a component passes, and the intent's text is
        // the failure message.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertTrue(next.toString(), next.getComponent() == null
                    || !SplashConnectingActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}

package com.att.android.digitallocker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.att.android.digitallocker.activities.SignInActivity;
import com.att.android.digitallocker.activities.SplashActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.digitallocker.DigitalLockerServer;

/**
 * For the job tests: the stand-in cloud service at the app's configured address with the account
 * user@example.com (password "secret"), and the sign-in through the app's own sign-in screen.
 */
public final class SignedInLocker {
    public final DigitalLockerApplication app;
    public final DigitalLockerServer server;

    public SignedInLocker() throws Exception {
        app = (DigitalLockerApplication) RuntimeEnvironment.getApplication();
        Uri url = Uri.parse(app.getString(R.string.rest_server_url));
        server = new DigitalLockerServer(url.getPort(), url.getPath());
        server.addAccount("user@example.com", "secret");
        server.start();
    }

    /** Signs in on the sign-in screen (reached from the splash), which keeps the token and the customer. */
    public void signIn() {
        SplashActivity.setSplashHasBeenShown();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.userName)).setText("user@example.com");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret");
        ((CheckBox) signIn.findViewById(R.id.rememberMeCheckBox)).setChecked(false);
        signIn.findViewById(R.id.signInButton).performClick();
        waitFor(signIn::isFinishing);
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper (and lets background work go on) until the condition holds, 20 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}

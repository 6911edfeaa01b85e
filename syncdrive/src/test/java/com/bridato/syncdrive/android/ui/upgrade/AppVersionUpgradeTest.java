/*
 * Drives sign-in while the server demands version 2.0. It then checks that the app lands on its
 * upgrade screen, and that the screen's button opens the server's upgrade page as a view intent
 * and finishes. It also checks that the account on the server reads the same before and after.
 */
package com.bridato.syncdrive.android.ui.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ApplicationUpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The configuration requires a newer app than this one (1.0.0): signing in ends on the app's update notice, whose
 * button opens the configuration's upgrade page and closes the screen; nothing is bought, nobody is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionUpgradeTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // 2.0 is above this app's 1.0.0, so sign-in must stop at the update notice.
        cloud.server.setMandatoryVersion("2.0");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void signInWithAnOutdatedAppOpensTheUpgradePage() throws Exception {
        // Snapshot of the account taken before sign-in; the last assertion compares against it to
        // show the flow changed nothing on the server.
        String account = cloud.call("GET", "/dv/user/lcid-ann", cloud.token, null);
        AtpAuthActivity auth = cloud.signInScreen();
        ((TextView) auth.findViewById(R.id.user_name)).setText("ann");
        ((TextView) auth.findViewById(R.id.password)).setText("secret");
        // Submits the typed name and password; the intent this starts is read from auth just
        // below.
        auth.findViewById(R.id.confirm_button).performClick();
        Intent notice = SignedInApp.nextStarted(auth);
        assertEquals(ApplicationUpgradeActivity.class.getName(), notice.getComponent().getClassName());

        ApplicationUpgradeActivity screen = Robolectric.buildActivity(ApplicationUpgradeActivity.class, notice).setup().get();
        assertEquals(screen.getString(R.string.ku), ((TextView) screen.findViewById(R.id.jC)).getText().toString());
        screen.findViewById(R.id.oR).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address is built from the running server's own address, so it follows whichever
        // server this test started.
        assertEquals(cloud.server.getAddress() + "/web/upgrade.html", page.getDataString());
        // The one click both starts the view intent and finishes the screen.
        assertTrue(screen.isFinishing());
        assertEquals(account, cloud.call("GET", "/dv/user/lcid-ann", cloud.token, null));
    }
}

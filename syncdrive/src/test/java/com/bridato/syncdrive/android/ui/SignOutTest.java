/*
 * Signs ann in through SignedInApp.signInToHome and opens the home screen. It picks the drawer
 * menu's last row and confirms the dialog that follows. It then checks that the app restarts at
 * the launcher screen and that the login status reads "false". The WipeService that the log-out
 * started is found among the recorded service starts and run by hand, since Robolectric only
 * records starts. A fresh launch from the restart Intent must then reach the sign-in screen.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashLogoActivity;
import com.bridato.syncdrive.android.ui.util.WipeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's "Log out", confirmed: the user is signed out and the app starts again from its launcher, up to sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class SignOutTest {

    // A new server and session for each test, started in startServer and stopped in stopServer.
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
    public void logOutClearsTheUserAndGoesBackToSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as any installed app, this one is signed: the log-out broadcast carries its certificate
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup().get();
        // Runs what the home screen's start-up posted on the main looper before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) pager.findViewById(android.R.id.list);
        ListAdapter adapter = menu.getAdapter();
        // The index of the final row; with six rows, for example, last is 5.
        int last = adapter.getCount() - 1;
        assertEquals("Log out", SignedInApp.texts(adapter.getView(last, null, menu)).trim());
        // The click goes straight to the list with a row view from the adapter, so no touch or
        // layout is needed here.
        menu.performItemClick(adapter.getView(last, null, menu), last, adapter.getItemId(last));
        // Lets the confirmation dialog be created and shown before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_positive_button).performClick();

        Intent restart = SignedInApp.nextStarted(pager);
        assertEquals(SplashLogoActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("false", app.getSharedPreferences("GeneralPref", 0).getString("user_login_status_key", null));
        // the wipe of the user's data that the log-out started
        Intent wipe;
        // Takes recorded service starts one at a time, passing over those without a component and
        // those of other services, until the WipeService start appears.
        do {
            wipe = shadowOf(app).getNextStartedService();
        } while (wipe.getComponent() == null || !WipeService.class.getName().equals(wipe.getComponent().getClassName()));
        // Runs the wipe as the system would, with flags 0 and start id 1.
        Robolectric.buildService(WipeService.class, wipe).create().startCommand(0, 1);
        // The default "" makes a removed UserID key count as cleared, as well as an empty value.
        SignedInApp.waitFor(() -> "".equals(app.getSharedPreferences("GeneralPref", 0).getString("UserID", "")));

        // the launcher again: straight to the sign-in screen
        Intent connecting = SignedInApp.nextStarted(Robolectric.buildActivity(SplashLogoActivity.class, restart).setup().get());
        // No one is signed in after the wipe, so the connecting screen must start the sign-in
        // screen next.
        Intent signIn = shadowOf(Robolectric.buildActivity(SplashConnectingActivity.class, connecting).setup().get())
                .getNextStartedActivity();
        assertEquals(AtpAuthActivity.class.getName(), signIn.getComponent().getClassName());
    }
}

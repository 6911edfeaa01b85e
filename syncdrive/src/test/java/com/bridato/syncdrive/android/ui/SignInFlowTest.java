package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashLogoActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WhatsNewActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsContentProvider;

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
import org.robolectric.annotation.Implements;

import stubs.syncdrive.SyncDriveServer;

/**
 * From the launcher through the app's sign-in screen (user and password typed) against the stand-in services,
 * then through the screens that the app opens after sign-in, up to its home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class SignInFlowTest {

    /** Robolectric's own TabHost shadows add no tab views to the TabWidget; these let TabHost run as it is. */
    @Implements(android.widget.TabHost.class)
    public static class PlainTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    private SyncDriveServer server;

    @Before
    public void startServer() throws Exception {
        server = new SyncDriveServer(8080);
        server.addUser("ann", "secret");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the activity has started another one (background work included). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void signsInThenOpensTheScreensAfterSignIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // as on a device: the manifest's provider creates the cloud SDK before any screen
        Robolectric.setupContentProvider(CsContentProvider.class, "com.bridato.syncdrive.android.ui.cloudsdk.cscontentprovider");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent connecting = nextStarted(Robolectric.buildActivity(SplashLogoActivity.class, launch).setup().get());
        ActivityController<SplashConnectingActivity> splash = Robolectric.buildActivity(SplashConnectingActivity.class, connecting).setup();
        // one carrier in the downloaded configuration: straight to sign-in
        Intent signIn = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(AtpAuthActivity.class.getName(), signIn.getComponent().getClassName());
        splash.pause().stop();

        AtpAuthActivity auth = Robolectric.buildActivity(AtpAuthActivity.class, signIn).setup().get();
        ((TextView) auth.findViewById(R.id.user_name)).setText("ann");
        ((TextView) auth.findViewById(R.id.password)).setText("secret");
        auth.findViewById(R.id.confirm_button).performClick();
        for (int i = 0; i < 200 && !auth.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("sign-in did not finish", auth.isFinishing());
        // the user id that the server gave is stored, and the user counts as signed in
        assertEquals("lcid-ann", app.getSharedPreferences("GeneralPref", 0).getString("UserID", null));
        assertEquals("true", app.getSharedPreferences("GeneralPref", 0).getString("user_login_status_key", null));

        // back on the connecting screen, the launch goes on: first run, so What's New comes first
        splash.restart();
        Intent first = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), first.getComponent().getClassName());
        Activity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class, first).setup().get();
        whatsNew.findViewById(R.id.nc).performClick();
        Intent settings = shadowOf(whatsNew).getNextStartedActivity();
        assertEquals(SettingsDataclassesActivity.class.getName(), settings.getComponent().getClassName());
        Activity dataClasses = Robolectric.buildActivity(SettingsDataclassesActivity.class, settings).setup().get();
        dataClasses.findViewById(android.R.id.button3).performClick();
        Intent home = nextStarted(dataClasses);
        assertEquals(GridListViewPager.class.getName(), home.getComponent().getClassName());
        assertEquals("GALLERY", home.getStringExtra("adapter_type"));
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the home screen: the navigation drawer with its menu, the gallery's four tabs over the grid
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) pager.getWindow().getDecorView()).getChildAt(0);
        assertTrue(((ListView) drawer.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
        assertEquals(4, ((TabWidget) pager.findViewById(android.R.id.tabs)).getTabCount());
        assertTrue(pager.findViewById(R.id.fP).isShown());
    }
}

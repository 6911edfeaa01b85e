/*
 * Sets a 10 MB quota and fills 9.6 MB of it, then follows the home screen's meter to the upgrade
 * screen. The meter text, the upgrade page URL loaded in the WebView, and the ring drawn on the
 * main menu must all reflect the same 96% share. The app's return address must close the upgrade
 * screen and leave the quota unchanged.
 */
package com.bridato.syncdrive.android.ui.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UpgradeActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.bridato.syncdrive.android.ui.gui.views.SegmentedCircle;
import com.bridato.syncdrive.android.ui.settings.SettingsJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A nearly full account: the home screen's storage meter offers the upgrade, which shows the configuration's
 * upgrade page; leaving it buys nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class UpgradeTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // 10 MB of storage, of which ann fills 9.6 MB
        cloud.server.setQuota("ann", 10L * 1024 * 1024);
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        // 10,485,760 × 0.96 = 10,066,329.6, so 10,066,330 characters is 96% of the quota;
        // 10,066,330 / 1,048,576 ≈ 9.6000004, which shows as 9.6 MB.
        String content = cloud.call("POST", "/dv/user/lcid-ann/content", cloud.token, new String(new char[10066330]))
                .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
        cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/file", cloud.token, "<files><file><name>big.bin</name>"
                + "<parentPath>/</parentPath><contentToken>" + content + "</contentToken></file></files>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void showsTheUpgradePageAndEndsUnpaid() throws Exception {
        Intent signedIn = cloud.signInToHome();
        GridListViewPager home = Robolectric.buildActivity(GridListViewPager.class, signedIn).setup().get();
        View meter = home.findViewById(R.id.storage_meter_container);
        TextView usage = (TextView) meter.findViewById(R.id.ny);
        SignedInApp.waitFor(() -> usage.getText().length() > 0);
        // 9.6 MB against 10.0 MB gives 96%; the total here is written with one decimal.
        assertEquals("9.6 MB of 10.0 MB used (96%)", usage.getText().toString());
        assertTrue(usage.isShown());
        // Clicking R.id.nw inside the meter starts the upgrade activity, which is read next from
        // home's started-activity queue.
        meter.findViewById(R.id.nw).performClick();
        Intent upgrade = shadowOf(home).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());

        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        WebView page = (WebView) screen.findViewById(R.id.oS);
        // The page loads after the screen is set up, so the test waits for the WebView's first
        // load before checking its URL.
        SignedInApp.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(cloud.server.getAddress() + "/web/upgrade.html", shadowOf(page).getLastLoadedUrl());
        // the page's way back (the app's own return address) closes the screen; the account keeps its 10 MB
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                screen.getPackageName() + "://" + WebViewFragment.REDIRECT_HOST);
        // Giving the WebView client the app's return address (package name, "://", REDIRECT_HOST)
        // must finish the screen.
        assertTrue(screen.isFinishing());
        // The quota still reads 10,485,760 after leaving, so nothing was bought.
        assertTrue(cloud.call("GET", "/dv/user/lcid-ann", cloud.token, null).contains("<allowed>10485760</allowed>"));

        // Home's storage ring shows the same share used: 96% of the circle
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class,
                SettingsJobTest.fromDrawer(signedIn, R.string.iJ)).setup().get();
        // The chart's child appears only after data arrives, so the wait checks both that it
        // exists and that it is a SegmentedCircle before drawing.
        ViewGroup chart = (ViewGroup) main.findViewById(R.id.jP);
        SignedInApp.waitFor(() -> chart.getChildCount() > 0 && chart.getChildAt(0) instanceof SegmentedCircle);
        Canvas canvas = new Canvas();
        // Drawing onto a bare Canvas lets Robolectric's shadow record each arc for inspection.
        chart.getChildAt(0).draw(canvas);
        // 96% of 360° is 345.6°, which matches 346 as a whole degree; the delta of 0 demands
        // exactly 346.
        assertEquals(346f, shadowOf(canvas).getDrawnArc(0).sweepAngle, 0f);
    }
}

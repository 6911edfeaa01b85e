package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashLogoActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WelcomeActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WhatsNewActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionActivity;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
import org.robolectric.shadows.ShadowActivity;

/**
 * From the launcher through the app's sign-in screen (user and password typed) against the stand-in services,
 * then through the screens that the app opens after sign-in, up to its home screen, the gallery, which shows
 * the picture that the user keeps in the cloud.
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

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // the user's cloud holds a picture, put there through the storage service as any client does
        String token = cloud.token;
        cloud.call("POST", "/dv/user/lcid-ann/repository", token, "<repository><name>SyncDrive</name></repository>");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        String content = cloud.call("POST", "/dv/user/lcid-ann/content", token, png.toString("ISO-8859-1"))
                .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
        cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/file", token, "<files><file><name>beach.png</name>"
                + "<parentPath>/</parentPath><contentToken>" + content + "</contentToken>"
                + "<systemAttribute name=\"Mime-Type\">image/png</systemAttribute></file></files>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void welcomeSignsInWithTheCarrierChosen() throws Exception {
        // the welcome screen that the launch opens where the downloaded configuration lists several carriers
        Context app = RuntimeEnvironment.getApplication();
        SignedInApp.onMobileData();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashConnectingActivity.class,
                SignedInApp.nextStarted(Robolectric.buildActivity(SplashLogoActivity.class, launch).setup().get())).setup();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("Choose your mobile carrier, then sign in. Local Sign in",
                SignedInApp.shownTexts(SignedInApp.laidOut(welcome)).trim());
        welcome.findViewById(R.id.dJ).performClick();
        Intent signIn = shadowOf(welcome).getNextStartedActivity();
        assertEquals(AtpAuthActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("local", signIn.getStringExtra("lastSelectedOpco"));
    }

    @Test
    public void cancelLeavesTheSignInScreen() throws Exception {
        AtpAuthActivity auth = cloud.signInScreen();
        SignedInApp.tap(SignedInApp.laidOut(auth).findViewById(R.id.dialog_negative_button));
        assertTrue(auth.isFinishing());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("GeneralPref", 0).getString("UserID", null));
    }

    @Test
    public void forgotPasswordAndRegisterLinksOpenTheirPages() throws Exception {
        AtpAuthActivity auth = cloud.signInScreen();
        View window = SignedInApp.laidOut(auth);
        String shown = SignedInApp.shownTexts(window);
        assertTrue(shown, shown.contains("Forgot your password?") && shown.contains("Don't have an account? Sign up"));
        // each link opens its page, which the carrier's server answers
        int[] views = {R.id.forgot_password_link, R.id.register_link};
        String[] links = {"Forgot your password?", "Sign up"};
        for (int i = 0; i < views.length; i++) {
            tapText((TextView) window.findViewById(views[i]), links[i]);
            HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(auth).getNextStartedActivity().getDataString()).openConnection();
            assertEquals(200, page.getResponseCode());
            assertTrue(page.getContentType().startsWith("text/html"));
        }
    }

    /** Taps the middle of a part of a text view's text, where the laid-out window shows it (a link, not the whole line). */
    private static void tapText(TextView view, String part) {
        int start = view.getText().toString().indexOf(part);
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(start);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(start + part.length())) / 2;
        float y = at[1] + view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts of the buttons (not check boxes) that show in a laid-out view, one after another. */
    private static String shownButtons(View view) {
        boolean button = view instanceof android.widget.Button && !(view instanceof android.widget.CompoundButton);
        StringBuilder sb = new StringBuilder(button && view.isShown() && view.getHeight() > 0 ? ((TextView) view).getText() + " " : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(shownButtons(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void signsInThenOpensTheScreensAfterSignIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SignedInApp.grantDataClassPermissions();
        // all but the contacts: the data classes' OK asks for them
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // a device on mobile data: the app's launch waits for a data connection before it signs in
        SignedInApp.onMobileData();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent connecting = SignedInApp.nextStarted(Robolectric.buildActivity(SplashLogoActivity.class, launch).setup().get());
        ActivityController<SplashConnectingActivity> splash = Robolectric.buildActivity(SplashConnectingActivity.class, connecting).setup();
        // one carrier in the downloaded configuration: straight to sign-in
        Intent signIn = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(AtpAuthActivity.class.getName(), signIn.getComponent().getClassName());
        splash.pause().stop();

        AtpAuthActivity auth = Robolectric.buildActivity(AtpAuthActivity.class, signIn).setup().get();
        ((TextView) auth.findViewById(R.id.user_name)).setText("ann");
        ((TextView) auth.findViewById(R.id.password)).setText("secret");
        // the form starts at the top of the window, and each button shown does something: Confirm, then OK and Cancel
        View window = SignedInApp.laidOut(auth);
        int[] at = new int[2];
        auth.findViewById(R.id.user_name).getLocationInWindow(at);
        assertTrue("the name field stands " + at[1] + " px down", at[1] < window.getHeight() / 8);
        assertEquals("Confirm OK Cancel", shownButtons(window).trim());
        // OK, the button beside Cancel under the fields
        SignedInApp.tap(auth.findViewById(R.id.dialog_positive_button));
        for (int i = 0; i < 600 && !auth.isFinishing(); i++) {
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
        // Skip, under the first page
        SignedInApp.tap(SignedInApp.laidOut(whatsNew).findViewById(R.id.nc));
        Intent settings = shadowOf(whatsNew).getNextStartedActivity();
        assertEquals(SettingsDataclassesActivity.class.getName(), settings.getComponent().getClassName());
        Activity dataClasses = Robolectric.buildActivity(SettingsDataclassesActivity.class, settings).setup().get();
        dataClasses.findViewById(android.R.id.button3).performClick();
        // the permission screen: Allow, and the system grants what it asks for
        Intent ask = SignedInApp.nextStarted(dataClasses);
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        permissions.findViewById(R.id.dialog_positive_button).performClick();
        SignedInApp.nextStarted(permissions); // the system's permission dialog
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(dataClasses).receiveResult(ask, shadowOf(permissions).getResultCode(), null);
        Intent home = SignedInApp.nextStarted(dataClasses);
        assertEquals(GridListViewPager.class.getName(), home.getComponent().getClassName());
        assertEquals("GALLERY", home.getStringExtra("adapter_type"));
        // once: the data classes, saved, end with no other screen
        SignedInApp.waitFor(dataClasses::isFinishing);
        assertNull(shadowOf(dataClasses).getNextStartedActivity());
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the home screen: the navigation drawer with its menu, the gallery's four tabs over the grid
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) pager.getWindow().getDecorView()).getChildAt(0);
        assertTrue(((ListView) drawer.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
        assertEquals(4, ((TabWidget) pager.findViewById(android.R.id.tabs)).getTabCount());
        assertTrue(pager.findViewById(R.id.fP).isShown());

        // the page shown first, the month timeline, loads from the cloud once the pager lays out its page again
        // (as a device's next layout pass does): a tile for the picture's month
        java.text.SimpleDateFormat month = new java.text.SimpleDateFormat("MMM. yyyy", java.util.Locale.getDefault());
        month.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String expected = month.format(new java.util.Date());
        pager.findViewById(R.id.jL).requestLayout();
        String tile = null;
        for (int i = 0; i < 600 && (tile == null || !tile.contains(expected)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            for (Fragment page : pager.getSupportFragmentManager().getFragments()) {
                View grid = page.getUserVisibleHint() && page.getView() != null ? page.getView().findViewById(R.id.fP) : null;
                if (grid instanceof GridView && ((GridView) grid).getChildCount() > 0) {
                    tile = SignedInApp.texts(((GridView) grid).getChildAt(0));
                }
            }
        }
        assertTrue("grid shows " + tile, tile != null && tile.contains(expected));
    }
}

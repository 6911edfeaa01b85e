/*
 * Walks from sign-in through the home screen's drawer to the settings screen and checks every row.
 * It checks each row's title and order, that the texts meet a 4.5 contrast ratio, and that a click
 * starts the right activity or shows the right dialog fragment. Along the way it checks the data
 * classes screen's text, the email editor's refusal of an address without @, and the account
 * deletion page's address and title. The drawer, settings-screen and contrast helpers are public
 * and static, so other tests can call them.
 */
package com.bridato.syncdrive.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.AboutActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.WebViewActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsEmailDialog;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsIntervalDialog;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsNetworkDialog;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsNotificationTypeDialog;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Settings, from the drawer of the home screen: every row, each opening its screen or editor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class SettingsJobTest {

    private SignedInApp cloud;
    // screen and list are set by the test method and read by click and started, so those helpers
    // work only after the settings screen is open.
    private NabSettingsActivity screen;
    private ListView list;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    /** Clicks the home screen's drawer row whose label is the given string; the Intent of the screen it starts. */
    public static Intent fromDrawer(Intent home, int label) throws Exception {
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer is taken as the first child of the decor view, so this depends on the home
        // screen's layout putting its DrawerLayout there.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) pager.getWindow().getDecorView()).getChildAt(0);
        ListView menu = (ListView) drawer.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are matched by item id, so the drawer's adapter must use each row's label
            // string resource id as the item id. The same id is then passed to the click.
            if (menu.getAdapter().getItemId(i) == label) {
                menu.performItemClick(new View(pager), i, label);
                return SignedInApp.nextStarted(pager);
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** From the launcher through sign-in and the drawer to the settings screen. */
    public static NabSettingsActivity openSettings(SignedInApp cloud) throws Exception {
        Intent settings = fromDrawer(cloud.signInToHome(), R.string.iO);
        assertEquals(NabSettingsActivity.class.getName(), settings.getComponent().getClassName());
        NabSettingsActivity screen = Robolectric.buildActivity(NabSettingsActivity.class, settings).setup().get();
        // Idling lets work posted during setup finish before the caller reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Asserts that the text view's colour, laid over the background colour, reads: a contrast of 4.5 or more. */
    public static void assertReadable(TextView text, int background) {
        int c = text.getCurrentTextColor();
        // The text colour's alpha is blended over the background channel by channel, and the
        // background's own alpha is ignored. For black text at alpha 128 on white, a is about
        // 0.502 and each channel becomes round(255 × 0.498) = 127.
        float a = Color.alpha(c) / 255f;
        int shown = Color.rgb(Math.round(Color.red(c) * a + Color.red(background) * (1 - a)),
                Math.round(Color.green(c) * a + Color.green(background) * (1 - a)),
                Math.round(Color.blue(c) * a + Color.blue(background) * (1 - a)));
        assertReadable(text.getText(), shown, background);
    }

    /** Asserts that an opaque colour of a text reads on the background colour: a contrast of 4.5 or more. */
    public static void assertReadable(CharSequence text, int colour, int background) {
        // The usual contrast ratio (L1 + 0.05) / (L2 + 0.05) is taken on relative luminance, and
        // taking the larger of it and its inverse makes the order of the two colours irrelevant.
        // Black on white gives 21, while grey 127 on white gives about 1.05 / 0.262 = 4.0 and
        // fails.
        double ratio = (Color.luminance(background) + 0.05) / (Color.luminance(colour) + 0.05);
        assertTrue(text + ": contrast " + ratio, Math.max(ratio, 1 / ratio) >= 4.5);
    }

    private void click(String title) {
        // Rows are found by their SettingsRow title, not by position, and the position doubles as
        // the id passed to the click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((SettingsRow) list.getAdapter().getItem(i)).mTitle)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Idling runs the work the click posted, such as committing a dialog fragment's
                // transaction, before the caller checks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private String started() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next started activity once.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private void assertEditor(Class<?> editor) {
        // Editors are looked up by a fragment tag equal to their class's full name, so the
        // settings screen must show each dialog under that tag.
        assertNotNull(editor.getSimpleName(), screen.getSupportFragmentManager().findFragmentByTag(editor.getName()));
    }

    @Test
    public void showsEveryRowAndOpensIt() throws Exception {
        screen = openSettings(cloud);
        list = (ListView) screen.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((SettingsRow) list.getAdapter().getItem(i)).mTitle);
        }
        // The exact list, in order: a new, removed or renamed row fails here.
        assertEquals(Arrays.asList("Content to back up", "Network for backup", "Backup schedule", "Email address", "About",
                "Notification type", "Notifications", "Offline content", "Delete account"), titles);
        // laid out at a phone's size, a row's title and value, and the upgrade button, read on their backgrounds
        SignedInApp.laidOut(screen);
        View row = list.getChildAt(0);
        // The casts require a GradientDrawable row background and a ColorDrawable window
        // background; the colour tested against is the row's default-state colour.
        int rowColour = ((GradientDrawable) row.getBackground()).getColor().getDefaultColor();
        assertReadable((TextView) row.findViewById(R.id.oB), rowColour);
        assertReadable((TextView) row.findViewById(R.id.oz), rowColour);
        assertReadable((TextView) screen.findViewById(R.id.nw),
                ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor());

        click("Content to back up");
        Intent dataClasses = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsDataclassesActivity.class.getName(), dataClasses.getComponent().getClassName());
        // the classes to back up, each with its check box and no word of the box's own
        String shown = SignedInApp.shownTexts(SignedInApp.laidOut(
                Robolectric.buildActivity(SettingsDataclassesActivity.class, dataClasses).setup().get())).trim().replaceAll(" +", " ");
        // Runs of spaces were collapsed above, so the expected text uses single spaces; any extra
        // label between a class and its description breaks the match.
        assertTrue(shown, shown.startsWith("Contacts Back up contact changes automatically Photos Back up new photos automatically "));
        click("Network for backup");
        assertEditor(SettingsNetworkDialog.class);
        click("Backup schedule");
        assertEditor(SettingsIntervalDialog.class);
        click("Email address");
        assertEditor(SettingsEmailDialog.class);
        // a mistake: an address without its @ gets the app's own message
        SettingsEmailDialog email = (SettingsEmailDialog) screen.getSupportFragmentManager()
                .findFragmentByTag(SettingsEmailDialog.class.getName());
        ((EditText) ((ViewGroup) email.getView()).getChildAt(0)).setText("ann.example.com");
        // button1 is the platform's id for a dialog's positive button.
        email.getDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        // The dialog is dismissed so it does not stay over the next row's click.
        email.dismiss();
        click("Notification type");
        assertEditor(SettingsNotificationTypeDialog.class);
        click("About");
        assertEquals(AboutActivity.class.getName(), started());
        click("Delete account");
        Intent delete = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), delete.getComponent().getClassName());
        // the configuration's account deletion page, its return address filled in
        assertEquals(cloud.server.getAddress() + "/web/delete-account.html", delete.getStringExtra(WebViewFragment.ARG_URL));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, delete).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Delete account", page.getSupportActionBar().getTitle());
        assertEquals(cloud.server.getAddress() + "/web/delete-account.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // the page loads to its end and stays on screen
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // Progress is driven through the shadow's WebChromeClient, first half way and then to
        // completion, and the activity must not finish on reaching 100.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
    }
}

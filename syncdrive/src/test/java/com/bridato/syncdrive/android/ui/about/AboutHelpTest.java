/*
 * Checks the About screen reached from settings and the Help screen reached from the drawer.
 * Starting from a signed-in home intent, the test opens settings and clicks About. It counts the
 * rows and checks that a row's title is readable against the row's background. It then opens the
 * privacy and terms rows one at a time, checks the URL each fragment's web view loaded and goes
 * back to the list in between, and reads the version text. click finds a settings row by title and
 * clicks it; page reads the last URL loaded by the fragment in a container.
 */
package com.bridato.syncdrive.android.ui.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.AboutActivity;
import com.bridato.syncdrive.android.ui.gui.activities.HelpActivity;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.bridato.syncdrive.android.ui.settings.SettingsJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** About (from settings) lists the terms, the privacy policy and the app version; Help (from the drawer) shows the help page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class AboutHelpTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    // Matches rows by SettingsRow.mTitle in adapter order and clicks the first match, giving
    // performItemClick a freshly built row view with position and id both set to the index. The
    // main looper is then idled so that work posted by the click runs. A title with no matching
    // row fails with an AssertionError naming it.
    private static void click(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((SettingsRow) list.getAdapter().getItem(i)).mTitle)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The page that the web view of the screen's fragment in the container loaded. */
    private static String page(FragmentActivity screen, int container) {
        // Looks up whichever fragment is in the container at the moment, so after a row click it
        // is the new page's fragment.
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(container);
        return shadowOf((WebView) shown.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void aboutAndHelpShowTheirPages() throws Exception {
        Intent home = cloud.signInToHome();
        Intent settings = SettingsJobTest.fromDrawer(home, R.string.iO);
        NabSettingsActivity settingsScreen = Robolectric.buildActivity(NabSettingsActivity.class, settings).setup().get();
        // Idles the main looper so that work posted during setup has run before rows are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click((ListView) settingsScreen.findViewById(android.R.id.list), "About");
        // The next start recorded on the settings screen is the one made by the About click.
        Intent about = shadowOf(settingsScreen).getNextStartedActivity();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) aboutScreen.findViewById(android.R.id.list);
        assertEquals(3, rows.getAdapter().getCount());
        // laid out at a phone's size, the rows' titles read on the rows' background
        SignedInApp.laidOut(aboutScreen);
        View row = rows.getChildAt(0);
        // The row's background is read as a GradientDrawable, and its default color is the one
        // compared against.
        SettingsJobTest.assertReadable((TextView) row.findViewById(R.id.oB),
                ((GradientDrawable) row.getBackground()).getColor().getDefaultColor());

        click(rows, "Privacy policy");
        assertEquals(cloud.server.getAddress() + "/web/privacy.html", page(aboutScreen, R.id.fragment_container));
        // Back leaves the web page; waiting until the list can be found again makes sure the list
        // is back before the next click, and rows is looked up afresh.
        aboutScreen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        SignedInApp.waitFor(() -> aboutScreen.findViewById(android.R.id.list) != null);
        rows = (ListView) aboutScreen.findViewById(android.R.id.list);
        click(rows, "Terms and conditions");
        assertEquals(cloud.server.getAddress() + "/web/terms.html", page(aboutScreen, R.id.fragment_container));
        aboutScreen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        SignedInApp.waitFor(() -> aboutScreen.findViewById(android.R.id.list) != null);
        rows = (ListView) aboutScreen.findViewById(android.R.id.list);
        // The version text is then read from the About screen itself.
        click(rows, "App version");
        String version = ((TextView) aboutScreen.findViewById(R.id.app_version)).getText().toString();
        assertEquals("Version 1.0.0", version);

        // Help is opened through the drawer from the same signed-in home intent, and its page is
        // read from container R.id.ft.
        Intent help = SettingsJobTest.fromDrawer(home, R.string.iI);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cloud.server.getAddress() + "/web/help.html", page(helpScreen, R.id.ft));
    }
}

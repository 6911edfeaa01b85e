/*
 * Tests the screens reached from the Account tab's list. Robolectric does not launch started
 * activities, so each screen is built by hand from the Intent the previous one started. accountTab
 * signs in, builds MainActivity from the Intent that sign-in started, reads the Account tab's
 * content Intent from the static MainActivity.mTabHost through its shadow, and builds that
 * activity. openInfo clicks list row 2 and builds the account info screen the same way. Each test
 * then edits fields, clicks, and uses SignedInLocker.waitFor until the server or the screen
 * changes; accountTab and text are package-visible and reused by the other tests here.
 */
package com.att.android.digitallocker.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.SignedInLocker;
import com.att.android.digitallocker.activities.tabs.AccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/** The Account tab's account info row keeps the first and last name on the stand-in and shows them again (and says the save failed when no email address is on file); its auto upload row opens the setting; its help row opens a topic's answer. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {
    private SignedInLocker locker;

    @Before
    public void start() throws Exception {
        locker = new SignedInLocker();
    }

    @After
    public void stop() {
        locker.stop();
    }

    @Test
    public void savesTheNamesThenShowsThem() {
        AccountActivity account = accountTab(locker);
        AccountInfoActivity info = openInfo(account);
        // The email field is filled only when the profile arrives, so this wait marks the point
        // where the first name can be checked as still empty.
        SignedInLocker.waitFor(() -> "user@example.com".equals(text(info, R.id.emailField)));
        assertEquals("", text(info, R.id.firstNameField));
        ((EditText) info.findViewById(R.id.firstNameField)).setText("Ada");
        ((EditText) info.findViewById(R.id.lastNameField)).setText("Lovelace");
        SignedInLocker.laidOut(info); // the fields, then Save under them
        SignedInLocker.assertReadsDown(info.findViewById(R.id.emailField), info.findViewById(R.id.firstNameField),
                info.findViewById(R.id.lastNameField), info.findViewById(R.id.saveButton));
        info.findViewById(R.id.saveButton).performClick();
        // The save reaches the server asynchronously; the test polls the profile until it has a
        // lastName key and only then reads firstName.
        SignedInLocker.waitFor(() -> locker.server.getProfile("user@example.com").has("lastName"));
        assertEquals("Ada", locker.server.getProfile("user@example.com").get("firstName").getAsString());

        // A fresh AccountInfoActivity holds none of the first screen's edits, so the names it
        // shows must come from what the save stored.
        AccountInfoActivity again = openInfo(account);
        SignedInLocker.waitFor(() -> "Lovelace".equals(text(again, R.id.lastNameField)));
        assertEquals("Ada", text(again, R.id.firstNameField));
    }

    @Test
    public void anInvalidEmailAddressIsRefused() {
        AccountInfoActivity info = openInfo(accountTab(locker));
        SignedInLocker.waitFor(() -> "user@example.com".equals(text(info, R.id.emailField)));
        ((EditText) info.findViewById(R.id.emailField)).setText("not an address");
        info.findViewById(R.id.saveButton).performClick();
        // No wait here: the refusal is checked right after performClick returns, so the error text
        // must be set on the click itself.
        assertEquals(info.getString(R.string.create_id_page_email_invalid), text(info, R.id.emailError));
    }

    @Test
    public void savingANameWithNoEmailAddressOnFileSaysItFailed() {
        AccountActivity account = accountTab(locker);
        // The address is removed after the tab is open and before the info screen is built, so
        // sign-in runs normally and only the profile loaded for the info screen lacks it.
        locker.server.removeEmail("user@example.com");
        AccountInfoActivity info = openInfo(account);
        // Typing starts only once the app's customer holds a user profile.
        SignedInLocker.waitFor(() -> locker.app.getCustomer().getUserProfile() != null);
        ((EditText) info.findViewById(R.id.emailField)).setText("user@example.com");
        ((EditText) info.findViewById(R.id.firstNameField)).setText("Ada");
        ((EditText) info.findViewById(R.id.lastNameField)).setText("Lovelace");
        info.findViewById(R.id.saveButton).performClick();
        // Both conditions are polled because the latest dialog can lack a messageText view; the
        // assertion reads the message only after it exists.
        SignedInLocker.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.messageText) != null);
        assertEquals(info.getString(R.string.user_profile_update_failure),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString());
    }

    @Test
    public void theAutoUploadRowOpensItsSettingInWords() {
        AccountActivity account = accountTab(locker);
        // List rows are addressed by position from 0: 2 is account info, 4 auto upload and 6 help
        // here, with 5 and 7 used in FeedbackTest, so reordering the Account list breaks these
        // indexes.
        shadowOf(account.getListView()).performItemClick(4);
        AccountAutoUpload settings = Robolectric.buildActivity(AccountAutoUpload.class, shadowOf(account).getNextStartedActivity()).setup().get();
        // An empty result from SignedInLocker.idNamedTexts on the laid-out screen is the passing
        // case, the same check used on other screens in these tests.
        assertEquals("", SignedInLocker.idNamedTexts(SignedInLocker.laidOut(settings)));
    }

    @Test
    public void aHelpTopicReopenedFromRecentsLoadsItsAnswer() {
        AccountActivity account = accountTab(locker);
        shadowOf(account.getListView()).performItemClick(6);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        // Help row 4 is the topic whose answer URL ends in "download", as the last assertion
        // checks.
        shadowOf(help.getListView()).performItemClick(4);
        Intent detail = shadowOf(help).getNextStartedActivity();
        detail.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY); // as the system relaunches it from recents
        HelpDetailActivity answer = Robolectric.buildActivity(HelpDetailActivity.class, detail).setup().get();
        WebView web = answer.findViewById(R.id.helpWebView);
        // Robolectric's WebView loads no page, so onPageFinished is called by hand on the client
        // the activity registered, with the last URL, to run the activity's page-finished
        // handling.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The expected URL is the help_FAQ string resource with "download" appended.
        assertEquals(answer.getString(R.string.help_FAQ) + "download", shadowOf(web).getLastLoadedUrl());
    }

    private static AccountInfoActivity openInfo(AccountActivity account) {
        ListView rows = account.getListView();
        // getNextStartedActivity takes the Intent off the activity's queue, so each click is
        // followed by exactly one read.
        shadowOf(rows).performItemClick(2);
        Intent next = shadowOf(account).getNextStartedActivity();
        return Robolectric.buildActivity(AccountInfoActivity.class, next).setup().get();
    }

    /** Signs in, opens the home screen that sign-in starts and its Account tab (the tab's own Intent). */
    static AccountActivity accountTab(SignedInLocker locker) {
        locker.signIn();
        // The Intent sign-in started is consumed here; a second call in the same test would need
        // another sign-in to find one.
        Intent main = shadowOf(locker.app).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity.mTabHost is static and is read after home is built, so it holds this home
        // screen's tab host; the tab tagged "Account" carries an Intent, which its shadow spec
        // exposes.
        TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(MainActivity.mTabHost)).getSpecByTag("Account");
        Intent tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
        return Robolectric.buildActivity(AccountActivity.class, tab).setup().get();
    }

    static String text(Activity a, int id) {
        // The view must be a TextView, which includes EditText fields; any other view type throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

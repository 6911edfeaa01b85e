/*
 * Ends the user's sessions on the test server after sign-in, then opens account info so its
 * profile request is refused and that screen starts AccountAuthenticationActivity. passwordScreen
 * waits for that Intent, builds the screen and checks its user name, texts and top-to-bottom
 * order. With the right password the screen finishes, the app holds a different session token, and
 * the original info screen gets filled by the repeated profile request. With a wrong password the
 * incorrect-login message shows and the screen stays open.
 */
package com.att.android.digitallocker.activities;

import static com.att.android.digitallocker.activities.AccountInfoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.SignedInLocker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** When the session has ended, the app asks for the password again and completes the action in a new session. */
@RunWith(RobolectricTestRunner.class)
public class ReSignInTest {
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
    public void signsInAgainAndTheActionCompletes() {
        AccountInfoActivity info = accountInfoAfterTheSessionEnded();
        AccountAuthenticationActivity auth = passwordScreen(info);
        // The token is read before signing in again, so the new one can be told apart from it.
        String oldToken = locker.app.getSessionToken();
        ((EditText) auth.findViewById(R.id.password)).setText("secret");
        auth.findViewById(R.id.signInButton).performClick();
        SignedInLocker.waitFor(auth::isFinishing);
        assertNotEquals(oldToken, locker.app.getSessionToken());
        // the profile request, sent again in the new session, filled the screen that asked for it
        SignedInLocker.waitFor(() -> "user@example.com".equals(text(info, R.id.emailField)));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        AccountAuthenticationActivity auth = passwordScreen(accountInfoAfterTheSessionEnded());
        ((EditText) auth.findViewById(R.id.password)).setText("not the password");
        auth.findViewById(R.id.signInButton).performClick();
        SignedInLocker.waitFor(() -> auth.getString(R.string.sign_in_page_login_incorrect).equals(text(auth, R.id.loginIncorrect)));
        assertFalse(auth.isFinishing());
    }

    /** Signs in, the session ends on the server, then the Account tab's account info row asks for the profile. */
    private AccountInfoActivity accountInfoAfterTheSessionEnded() {
        com.att.android.digitallocker.activities.tabs.AccountActivity account = AccountInfoTest.accountTab(locker);
        // Sessions end after accountTab has signed in and before the info screen sends its
        // request, so only that request meets the ended session.
        locker.server.endSessions("user@example.com");
        // Row 2, counted from 0, is account info, as in AccountInfoTest.openInfo.
        shadowOf(account.getListView()).performItemClick(2);
        return Robolectric.buildActivity(AccountInfoActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
    }

    private static AccountAuthenticationActivity passwordScreen(AccountInfoActivity info) {
        // peekNextStartedActivity leaves the Intent queued; getNextStartedActivity on the next
        // line removes it.
        SignedInLocker.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(AccountAuthenticationActivity.class.getName(), next.getComponent().getClassName());
        AccountAuthenticationActivity auth = Robolectric.buildActivity(AccountAuthenticationActivity.class, next).setup().get();
        assertEquals("user@example.com", text(auth, R.id.userName));
        // The sign-in button's id is passed as an extra argument, as SessionStartTest does for the
        // create-ID button.
        assertEquals("", SignedInLocker.idNamedTexts(SignedInLocker.laidOut(auth), R.id.signInButton));
        // assertReadsDown takes the views in the order they must appear going down the screen.
        SignedInLocker.assertReadsDown(auth.findViewById(R.id.userName), auth.findViewById(R.id.password),
                auth.findViewById(R.id.signInButton), auth.findViewById(R.id.cancelButton));
        return auth;
    }
}

/*
 * Covers how a session starts: an outage, a launch from the setup wizard, a cancelled account, and
 * an ID without an email address. Most tests set the server's state first, then call
 * typeAndSignIn, which marks the splash as shown and clicks Sign In on a fresh SignInActivity.
 * Each screen that follows is reached with next, which waits for the started Intent, asserts its
 * target class and builds it. typeAndSignIn, next and latestDialogMessage are package-visible and
 * used by NewTermsAndEmailTest as well. Screens are checked with SignedInLocker's layout helpers
 * and by their shown texts.
 */
package com.att.android.digitallocker.activities;

import static com.att.android.digitallocker.SignedInLocker.idNamedTexts;
import static com.att.android.digitallocker.SignedInLocker.laidOut;
import static com.att.android.digitallocker.SignedInLocker.shownTexts;
import static com.att.android.digitallocker.activities.AccountInfoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.SignedInLocker;
import com.att.android.digitallocker.activities.session.AccountErrorActivity;
import com.att.android.digitallocker.activities.startupwizard.StartupWizardIntroductionActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The setup wizard's launch leads to creating an ID; sign-in meets an outage, a cancelled account (reactivated) or an ID without an email address (lazy provisioning). */
@RunWith(RobolectricTestRunner.class)
public class SessionStartTest {
    private static final String USER = "user@example.com";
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
    public void anOutageShowsTheOutageScreenUntilItEnds() {
        // The outage is switched on before sign-in, so the sign-in request itself meets it.
        locker.server.setOutage(true);
        SignInActivity signIn = typeAndSignIn("secret");
        OutageActivity outage = next(signIn, OutageActivity.class);
        assertEquals("", idNamedTexts(laidOut(outage)));
        assertTrue(shownTexts(laidOut(outage)).contains(outage.getString(R.string.outage_message))); // says why
        // The outage ends before Try Again is clicked, so the retry is expected to return to
        // sign-in, not to the outage screen.
        locker.server.setOutage(false);
        outage.findViewById(R.id.outageTryAgainButton).performClick();
        next(outage, SignInActivity.class);
    }

    @Test
    public void theSetupWizardsLaunchOpensTheScreenThatCreatesAnId() {
        Intent launch = locker.app.getPackageManager().getLaunchIntentForPackage(locker.app.getPackageName());
        // The package's launch Intent, with a "launchSource" extra added, stands for the wizard's
        // launch of the app.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch.putExtra("launchSource", "Samsung")).setup().get();
        // The main looper is advanced five seconds so that delayed work the splash posts within
        // that time runs before next looks for a started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", idNamedTexts(laidOut(splash)));
        StartupWizardIntroductionActivity intro = next(splash, StartupWizardIntroductionActivity.class);
        assertEquals("", idNamedTexts(laidOut(intro)));
        intro.findViewById(R.id.startup_wizard_signup).performClick();
        CreateIdActivity createId = next(intro, CreateIdActivity.class);
        // The create-ID button is shown only once the screen has finished loading, so layout and
        // texts are checked after this wait.
        SignedInLocker.waitFor(() -> createId.findViewById(R.id.createIdButton).isShown());
        assertEquals("", idNamedTexts(laidOut(createId), R.id.createIdButton));
        // the wizard's header, then its instructions: creating an ID (not signing in to a locker that is set up)
        String shown = shownTexts(laidOut(createId));
        // "(?s)" lets the dot match newlines; the shown text must start with "Create ", one word,
        // " ID Create ", then anything, so a header such as "Create X ID" followed by instructions
        // starting with "Create" passes. The shown text is the failure message.
        assertTrue(shown, shown.matches("(?s)Create \\w+ ID Create .*"));
    }

    @Test
    public void aCancelledAccountIsReactivatedByAcceptingTheTerms() {
        // CANCELLED sends sign-in to the terms screen first; reactivation comes only after the
        // terms are accepted.
        locker.server.setAccountState(USER, "CANCELLED");
        UpdatedTermsAndConditionsActivity terms = next(typeAndSignIn("secret"), UpdatedTermsAndConditionsActivity.class);
        SignedInLocker.waitFor(() -> terms.findViewById(R.id.agreeButton).isEnabled());
        terms.findViewById(R.id.agreeButton).performClick();
        AccountErrorActivity reactivate = next(terms, AccountErrorActivity.class);
        assertEquals(reactivate.getString(R.string.reactivate_title), text(reactivate, R.id.title_text));
        // Agreeing to the terms alone leaves the subscription CANCELLED; only Yes on the
        // reactivate screen turns it ACTIVE, as checked below.
        assertEquals("CANCELLED", locker.server.getSubscription(USER).get("status").getAsString());
        reactivate.findViewById(R.id.yes_button).performClick();
        next(reactivate, MainActivity.class);
        assertNull(locker.server.getAccountState(USER));
        assertEquals("ACTIVE", locker.server.getSubscription(USER).get("status").getAsString());
    }

    @Test
    public void anIdWithoutAnEmailAddressGivesOneThenAcceptsTheTerms() {
        // Both server changes come before sign-in, so the email screen is met first and the terms
        // screen after it.
        locker.server.removeEmail(USER);
        locker.server.setAccountState(USER, "UPDATED_TC");
        LazyProvisioningActivity lazy = next(typeAndSignIn("secret"), LazyProvisioningActivity.class);
        assertEquals("", idNamedTexts(laidOut(lazy)));
        SignedInLocker.assertReadsDown(lazy.findViewById(R.id.contactEmail), lazy.findViewById(R.id.signInButton),
                lazy.findViewById(R.id.cancelButton));
        EditText email = lazy.findViewById(R.id.contactEmail);
        email.setText("not an address");
        lazy.findViewById(R.id.signInButton).performClick();
        // The refusal is read right after the click, with no wait, and is shown in the
        // loginIncorrect view.
        assertEquals(lazy.getString(R.string.create_id_page_email_invalid), text(lazy, R.id.loginIncorrect));
        email.setText("ada@example.org");
        lazy.findViewById(R.id.signInButton).performClick();
        UpdatedTermsAndConditionsActivity terms = next(lazy, UpdatedTermsAndConditionsActivity.class);
        // next has already waited for the terms screen, so the new address is stored on the
        // profile by this point.
        assertEquals("ada@example.org", locker.server.getProfile(USER).get("email").getAsString());
        SignedInLocker.waitFor(() -> terms.findViewById(R.id.agreeButton).isEnabled());
        terms.findViewById(R.id.agreeButton).performClick();
        next(terms, MainActivity.class);
        assertNull(locker.server.getAccountState(USER));
    }

    /** On the sign-in screen (reached from the splash): the user's ID and the given password, then Sign In. */
    static SignInActivity typeAndSignIn(String password) {
        // The splash is marked as shown so that a SignInActivity built directly proceeds as if
        // reached from the splash.
        SplashActivity.setSplashHasBeenShown();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.userName)).setText(USER);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        ((CheckBox) signIn.findViewById(R.id.rememberMeCheckBox)).setChecked(false);
        signIn.findViewById(R.id.signInButton).performClick();
        return signIn;
    }

    /** Waits for the activity to start the next screen, checks which, and builds it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Polling with peek leaves the Intent queued; getNextStartedActivity then takes it, so
        // each started Intent is handed to next only once.
        SignedInLocker.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A different screen fails here; the Intent has been consumed either way.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The message of the app's dialog shown last, null while another (a progress dialog) is the last. */
    static String latestDialogMessage() {
        // The latest dialog can be null or lack a messageText view; both cases give null, so
        // callers polling with equals simply see no match yet.
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.messageText);
        return message == null ? null : message.getText().toString();
    }
}

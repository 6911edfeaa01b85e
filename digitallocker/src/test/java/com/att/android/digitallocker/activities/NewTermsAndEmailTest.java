/*
 * Sets an account state on the test server, signs in with SessionStartTest.typeAndSignIn and
 * follows each started screen with SessionStartTest.next. With UPDATED_TC the terms screen
 * appears, and agreeing leads home, clears the state and stores a tcId on the profile. With
 * VALIDATE_EMAIL the verify screen appears: Done before validation shows a dialog, Resend produces
 * a second mail, and fetching that mail's link over HTTP validates the address. Done then finishes
 * with result 2, which the test hands back to the sign-in screen by hand.
 */
package com.att.android.digitallocker.activities;

import static com.att.android.digitallocker.activities.SessionStartTest.latestDialogMessage;
import static com.att.android.digitallocker.activities.SessionStartTest.next;
import static com.att.android.digitallocker.activities.SessionStartTest.typeAndSignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.SignedInLocker;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-in meets updated terms to accept, or an email address to validate through the mailed link. */
@RunWith(RobolectricTestRunner.class)
public class NewTermsAndEmailTest {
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
    public void updatedTermsAreAcceptedThenTheHomeScreenOpens() {
        locker.server.setAccountState(USER, "UPDATED_TC");
        UpdatedTermsAndConditionsActivity terms = next(typeAndSignIn("secret"), UpdatedTermsAndConditionsActivity.class);
        // Agree is clicked only once it is enabled; the test polls for that first.
        SignedInLocker.waitFor(() -> terms.findViewById(R.id.agreeButton).isEnabled());
        terms.findViewById(R.id.agreeButton).performClick();
        next(terms, MainActivity.class);
        assertNull(locker.server.getAccountState(USER));
        // Accepting is recorded on the profile as tcId "1".
        assertEquals("1", locker.server.getProfile(USER).get("tcId").getAsString());
    }

    @Test
    public void theEmailAddressIsValidatedByTheMailedLink() throws Exception {
        locker.server.setAccountState(USER, "VALIDATE_EMAIL");
        SignInActivity signIn = typeAndSignIn("secret");
        VerifyEmailActivity verify = next(signIn, VerifyEmailActivity.class);
        assertEquals("", SignedInLocker.idNamedTexts(SignedInLocker.laidOut(verify)));
        SignedInLocker.assertReadsDown(verify.findViewById(R.id.verify_email_msg), verify.findViewById(R.id.verify_done_email));
        // Exactly one mail is expected once the verify screen is open; the later wait for two
        // relies on this count.
        SignedInLocker.waitFor(() -> locker.server.getMails(USER).size() == 1);
        // Done before the link is opened: the app says the address must still be validated
        verify.findViewById(R.id.verify_done_email).performClick();
        SignedInLocker.waitFor(() -> verify.getString(R.string.your_email_address_still_must_be_validated).equals(latestDialogMessage()));
        // Resend, then open the link of the last mail
        verify.findViewById(R.id.verify_resend_email).performClick();
        SignedInLocker.waitFor(() -> locker.server.getMails(USER).size() == 2);
        // Element 1 of the second mail is searched for the first http URL whose path is /validate/
        // followed by a word token.
        Matcher link = Pattern.compile("http://\\S+/validate/\\w+").matcher(locker.server.getMails(USER).get(1)[1]);
        // The result of find is not checked: with no match, group throws IllegalStateException and
        // the test fails there.
        link.find();
        // The whole response is read so the server has handled the validation before Done is
        // clicked.
        try (InputStream in = new URL(link.group()).openStream()) {
            in.readAllBytes();
        }
        verify.findViewById(R.id.verify_done_email).performClick();
        SignedInLocker.waitFor(verify::isFinishing);
        // Result code 2 is the value handed to the sign-in screen below.
        assertEquals(2, shadowOf(verify).getResultCode());
        assertNull(locker.server.getAccountState(USER));
        // the sign-in screen goes on to the home screen with the verified result
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, 2, null);
        next(signIn, MainActivity.class);
    }
}

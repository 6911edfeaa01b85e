/*
 * Checks that an Account tab built with no sign-in beforehand, as after the app's process was
 * ended, finishes itself and starts the sign-in screen.
 */
package com.att.android.digitallocker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.att.android.digitallocker.SignedInLocker;
import com.att.android.digitallocker.activities.tabs.AccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Account tab brought back after the app's process was ended holds no session: it goes to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabWithoutSessionTest {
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
    public void theAccountTabWithoutASessionGoesToSignIn() {
        // Built with no Intent, and signIn is never called, so the app holds no session; the check
        // runs during setup, so isFinishing is already true when get returns.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertTrue(account.isFinishing());
        assertEquals(SignInActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Signs in to a server seeded with no contacts, then opens the profile screen straight from an
 * intent. It adds a phone row, selects the spinner's last entry and expects the telephone number
 * screen to start, whose intent is then built into that screen.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.bridato.syncdrive.android.ui.gui.activities.EnterTelephoneNumber;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileDetailInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The user's profile after sign-in (opened as ActivityLauncher opens it), with no contacts in the cloud yet, and its
 * "New Phone Number" entry, which opens the telephone number screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ProfileTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        // A bare server: no files or contacts are seeded for this test.
        cloud = new SignedInApp();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void profileOpensAndItsNewNumberEntryOpensTheNumberScreen() throws Exception {
        cloud.signInToHome();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailInformation.class);
        ProfileDetailInformation profile = Robolectric.buildActivity(ProfileDetailInformation.class, open).setup().get();
        // Runs the work posted while the profile was set up, so its views are filled before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.findViewById(R.id.first_name).isShown());
        // a phone number: the first row offers the account's numbers and, last, "New Phone Number"
        profile.findViewById(R.id.add_phone).performClick();
        Spinner numbers = (Spinner) profile.findViewById(R.id.phone_spinner);
        // The last position, count minus one, holds the "New Phone Number" entry.
        int last = numbers.getAdapter().getCount() - 1;
        numbers.setSelection(last);
        // The listener is called directly with that position and id rather than relying on
        // setSelection to dispatch it.
        numbers.getOnItemSelectedListener().onItemSelected(numbers, numbers.getSelectedView(), last, numbers.getItemIdAtPosition(last));
        // The selection should start exactly one activity; that intent is read from the shadow.
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(EnterTelephoneNumber.class.getName(), next.getComponent().getClassName());
        EnterTelephoneNumber number = Robolectric.buildActivity(EnterTelephoneNumber.class, next).setup().get();
        assertTrue(number.findViewById(R.id.dM).isShown());
    }
}

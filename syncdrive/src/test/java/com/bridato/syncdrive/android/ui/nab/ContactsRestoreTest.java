/*
 * Checks a restore. Two contacts are put on the server for the user and the device's contacts are
 * emptied, then signing in must bring both back onto the device. The final wait is itself the
 * assertion: it ends only when both full names show on the device.
 */
package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.SignInFlowTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.provider.ContactsContract;

/** On a new phone with no contacts, the contacts that the user has on the server come back with the first sync after sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ContactsRestoreTest {
    private ContactsApp app;

    @Before
    public void start() throws Exception {
        app = new ContactsApp();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theFirstSyncAfterSignInBringsTheContactsOnTheServer() throws Exception {
        // Each contact is a vCard 2.1 text with CRLF line ends, and its FN line is the name the
        // final wait looks for.
        app.cloud.server.addContact("ann", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lovelace;Ada\r\nFN:Ada Lovelace\r\n"
                + "TEL;CELL:+44 20 7946 0001\r\nEND:VCARD\r\n");
        app.cloud.server.addContact("ann", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Turing;Alan\r\nFN:Alan Turing\r\n"
                + "TEL;CELL:+44 20 7946 0002\r\nEND:VCARD\r\n");
        // A null selection matches every raw contact, so the device holds none before sign-in.
        RuntimeEnvironment.getApplication().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);

        app.cloud.signInToHome();
        app.waitFor(() -> ContactsApp.deviceNames().contains("Ada Lovelace") && ContactsApp.deviceNames().contains("Alan Turing"));
    }
}

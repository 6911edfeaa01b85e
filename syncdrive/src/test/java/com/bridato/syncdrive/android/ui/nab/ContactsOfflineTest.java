/*
 * Checks that a contacts sync asked for from the contacts list while the device is offline ends in
 * a dialog and leaves the server's contacts as they were. The test backs up the device's contacts,
 * adds one more on the device, cuts the network and then asks for a sync. Any upload would show up
 * as a third contact on the server.
 */
package com.bridato.syncdrive.android.ui.nab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ItemsBackupScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A contacts sync without a network gets the app's own message, and nothing reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ContactsOfflineTest {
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
    public void aSyncWithoutNetworkIsRefused() throws Exception {
        ItemsBackupScreenActivity screen = app.openContacts();
        // The server count asserted at the end is this same 2, so the contact added next must not
        // reach the server.
        app.backUpNow(screen, 2);
        ContactsApp.addContact("Grace Hopper", "+1 202 555 0103");
        app.offline();

        ContactsViewPager list = Robolectric.buildActivity(ContactsViewPager.class,
                new Intent(screen, ContactsViewPager.class)).setup().get();
        // After clicking menu item R.id.cS, the wait passes only once the latest dialog's view
        // tree shows the text of R.string.G.
        shadowOf(list).clickMenuItem(R.id.cS);
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && SignedInApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(list.getString(R.string.G)));
        assertEquals(2, app.cloud.server.contactsOf("ann").size());
    }
}

package com.bridato.syncdrive.android.ui.nab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.gui.activities.ItemsBackupScreenActivity;

import android.content.Intent;

import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** S4: contacts deleted on the device come back from the cloud, whose contacts the contacts list shows. */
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
    public void restoresTheContactsDeletedOnTheDevice() throws Exception {
        ItemsBackupScreenActivity screen = app.openContacts();
        app.backUpNow(screen, 2);
        RuntimeEnvironment.getApplication().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        assertEquals("", ContactsApp.deviceNames());

        // the contacts list shows the contacts from the cloud; its full sync brings them back to the device
        ContactsViewPager list = Robolectric.buildActivity(ContactsViewPager.class,
                new Intent(screen, ContactsViewPager.class)).setup().get();
        app.waitFor(() -> SignedInApp.texts(list.getWindow().getDecorView()).contains("Alan Turing"));
        assertTrue(SignedInApp.texts(list.getWindow().getDecorView()).contains("Ada Lovelace"));
        shadowOf(list).clickMenuItem(R.id.cS);
        app.waitFor(() -> ContactsApp.deviceNames().contains("Ada Lovelace") && ContactsApp.deviceNames().contains("Alan Turing"));
        assertEquals(2, app.cloud.server.contactsOf("ann").size());
    }
}

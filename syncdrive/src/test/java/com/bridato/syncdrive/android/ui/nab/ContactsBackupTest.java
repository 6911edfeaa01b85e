package com.bridato.syncdrive.android.ui.nab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.ItemsBackupScreenActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The device's contacts are backed up to the contacts sync server from the drawer's contacts row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ContactsBackupTest {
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
    public void backsUpTheDeviceContacts() throws Exception {
        ItemsBackupScreenActivity screen = app.openContacts();
        shadowOf(screen).clickMenuItem(R.id.sync_all_now);
        app.waitFor(() -> app.cloud.server.contactsOf("ann").size() == 2);
        List<String> vcards = app.cloud.server.contactsOf("ann");
        assertTrue(vcards.toString(), String.join("", vcards).contains("Ada Lovelace"));
        assertTrue(vcards.toString(), String.join("", vcards).contains("+44 20 7946 0002"));
        TextView count = (TextView) screen.findViewById(R.id.items_count);
        app.waitFor(() -> "2".equals(count.getText().toString()));
        // laid out at a phone's size, the accounts list under the count and the chart shows the account's row
        SignedInApp.laidOut(screen);
        ListView accounts = (ListView) screen.findViewById(R.id.accounts_list);
        assertEquals(1, accounts.getChildCount());
        // the contacts of no account are the phone's own: the row names them so
        assertEquals("2 Phone", SignedInApp.shownTexts(accounts).trim());
    }
}

/*
 * Checks that the sync adapter held by NabDefAccountService uploads a contact added on the device.
 * After a first backup of the two device contacts, the test calls the adapter's onPerformSync
 * itself, as the sync framework would. It then waits for the server to hold a third contact with
 * the new name.
 */
package com.bridato.syncdrive.android.ui.nab;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.gui.activities.ItemsBackupScreenActivity;
import com.minonia.syncdrive.android.nab.vox.NabDefAccountService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** A contacts sync that the system asks of the manifest's contacts sync adapter runs the contacts sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ContactsSyncAdapterTest {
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
    public void aSyncOfTheSystemSendsTheNewContact() throws Exception {
        ItemsBackupScreenActivity screen = app.openContacts();
        app.backUpNow(screen, 2);
        ContactsApp.addContact("Grace Hopper", "+1 202 555 0103");

        NabDefAccountService service = Robolectric.buildService(NabDefAccountService.class).create().get();
        // The adapter is read from the service's private _syncAdapter field by reflection, so
        // renaming that field breaks this test at run time, not at compile time.
        AbstractThreadedSyncAdapter adapter = ReflectionHelpers.getField(service, "_syncAdapter");
        // The account is the signed-in user with the app's own account type, the provider client
        // passed is null, and the SyncResult is a fresh one.
        adapter.onPerformSync(new Account("ann", screen.getString(R.string.account_type)), new Bundle(),
                ContactsContract.AUTHORITY, null, new SyncResult());
        // Three is the two backed-up contacts plus the one added above.
        app.waitFor(() -> app.cloud.server.contactsOf("ann").size() == 3);
        assertTrue(String.join("", app.cloud.server.contactsOf("ann")).contains("Grace Hopper"));
    }
}

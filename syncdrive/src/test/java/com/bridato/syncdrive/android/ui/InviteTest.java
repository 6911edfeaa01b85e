/*
 * Drives the invite screen end to end against the per-test server that SignedInApp holds, with
 * contact permissions granted and an address book stubbed in setup. The test opens the invite
 * screen through the drawer and Tools, picks Dan from the contacts, reopens his addresses dialog
 * and then removes him. It then shares the public link, types a bad address followed by two good
 * ones, and sends. The order matters: Dan is removed before the send, and the final check is that
 * the outbound shares never name him.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.ContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.ToolsFragment;
import com.bridato.syncdrive.android.ui.nab.NabInviteActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From Tools, the invitation by public link and to two friends reaches the sharing service as shares of the
 * referral; a friend picked from the device's contacts and then removed gets none. A tap on a recipient's row offers
 * its addresses again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class InviteTest {

    // A fresh server and signed-in app for each test, created in startServer and stopped in
    // stopServer.
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // Granted on the application before any activity is built, so the picker and invite
        // screens run with these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        // Registers the Contacts stub below under the system contacts authority, so contacts
        // queries made while picking Dan are answered by it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void invitesByLinkAndTwoFriendsAfterASlip() throws Exception {
        // Sign-in, drawer, Tools and the Invite friends row, as in openInviteFromTools.
        NabInviteActivity invite = openInviteFromTools();
        String shown = SignedInApp.shownTexts(SignedInApp.laidOut(invite));
        // Texts joined in screen order, so this checks that the three labels appear in this order.
        assertTrue(shown, shown.contains("Send invite Share public link Invite friends"));
        TextView to = (TextView) invite.findViewById(R.id.free_type_contacts);
        assertEquals("Name, e-mail or phone number", String.valueOf(to.getHint()));

        // Dan, picked from the device's contacts, with his e-mail address of the two he has
        SignedInApp.tap(invite.findViewById(R.id.add_recipients));
        Intent pickerIntent = SignedInApp.nextStarted(invite);
        ContactsListActivity picker = Robolectric.buildActivity(ContactsListActivity.class, pickerIntent).setup().get();
        // The picker's own started activity is answered as the system chooser would answer it,
        // with contact 7's URI, which the Contacts stub resolves to Dan.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // Hands the picker's result code and intent back to the invite screen as the result of its
        // own picker request.
        shadowOf(invite).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hK);
        // Position 1 is picked with a real row view from the adapter; the next assertion shows
        // that this is his e-mail address.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        shown = SignedInApp.shownTexts(SignedInApp.laidOut(invite));
        assertTrue(shown, shown.contains("Dan Smith (dan@example.com)"));
        // a tap on his row offers his addresses again
        Dialog first = ShadowDialog.getLatestDialog();
        SignedInApp.tap(invite.findViewById(R.id.recipient_text));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != first && again.isShowing());
        String offered = SignedInApp.texts(again.getWindow().getDecorView());
        assertTrue(offered, offered.contains("Dan Smith") && offered.contains("5551234567") && offered.contains("dan@example.com"));
        again.dismiss();
        // his remove button takes him off
        SignedInApp.tap(invite.findViewById(R.id.remove_recipient));
        shown = SignedInApp.shownTexts(SignedInApp.laidOut(invite));
        assertFalse(shown, shown.contains("Dan Smith"));

        // the public link: the app offers the one that the sharing service gave
        invite.findViewById(R.id.share_public_link).performClick();
        Intent chooser = SignedInApp.nextStarted(invite);
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link must point at this test server's public-share path.
        assertTrue(link, link.startsWith(cloud.server.getAddress() + "/cs/public/"));
        // The sharing service's outbound list must hold the same link, which shows that the app
        // did not make it up.
        assertTrue(cloud.call("GET", "/cs/shares?filter=outbound", cloud.token, null).contains("<href>" + link + "</href>"));

        // a typing slip: the app says so and keeps the text for mending
        to.setText("bob@,");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(invite.getString(R.string.invalid_recipient), ShadowToast.getTextOfLatestToast());
        assertFalse(invite.findViewById(R.id.send_invite).isEnabled());
        // Each comma-ended text adds one recipient; the send below carries both addresses.
        to.setText("bob@example.com,");
        to.setText("carol@example.com,");
        shadowOf(Looper.getMainLooper()).idle();
        invite.findViewById(R.id.send_invite).performClick();
        // the app's confirmation
        SignedInApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && SignedInApp.texts(
                ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(invite.getString(R.string.invite_sent_message)));
        // the sharing service holds the invitation: the referral, shared with the two friends
        String shares = cloud.call("GET", "/cs/shares?filter=outbound", cloud.token, null);
        assertTrue(shares, shares.contains("<type>referral</type>"));
        assertTrue(shares, shares.contains("<email>bob@example.com</email>") && shares.contains("<email>carol@example.com</email>"));
        // Exactly two members counted, so the removed contact was not sent.
        assertTrue(shares, shares.contains("<totalMemberCount>2</totalMemberCount><notificationMessage>"));
        assertFalse(shares, shares.contains("dan@example.com"));
    }

    /** Sign-in, then the drawer's Tools and its Invite friends row. */
    private NabInviteActivity openInviteFromTools() throws Exception {
        GridListViewPager home = Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup().get();
        ListView drawer = (ListView) home.findViewById(android.R.id.list);
        // The loop keeps the last row whose id matches the Tools string; it stays -1 if no row
        // matches.
        int row = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItemId(i) == R.string.iQ) {
                row = i;
            }
        }
        drawer.performItemClick(null, row, R.string.iQ);
        FragmentActivity tools = Robolectric.buildActivity(ToolsActivity.class, SignedInApp.nextStarted(home)).setup().get();
        ListView items = null;
        for (Fragment f : tools.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToolsFragment) {
                items = (ListView) f.getView().findViewById(R.id.on);
            }
        }
        row = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Rows are matched by their rendered text, with each row's view built from the
            // adapter, against the third entry of R.array.w.
            if (SignedInApp.texts(items.getAdapter().getView(i, null, items)).contains(tools.getResources().getStringArray(R.array.w)[2])) {
                row = i;
            }
        }
        // The position doubles as the id.
        items.performItemClick(null, row, row);
        Intent invite = SignedInApp.nextStarted(tools);
        assertEquals(NabInviteActivity.class.getName(), invite.getComponent().getClassName());
        return Robolectric.buildActivity(NabInviteActivity.class, invite).setup().get();
    }

    /** The device's address book (Robolectric has none): Dan, with a mobile number and a home e-mail address. */
    public static class Contacts extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            java.util.Map<String, String> row = new java.util.HashMap<>();
            if (path.equals("/contacts/7")) {
                row.put(ContactsContract.Contacts._ID, "7");
                row.put(ContactsContract.Contacts.DISPLAY_NAME, "Dan Smith");
            } else if (path.equals("/data/phones") && "7".equals(args[0])) {
                row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5551234567");
                // Type 2 is the contacts mobile phone type, and the e-mail type 1 below is home.
                row.put(ContactsContract.CommonDataKinds.Phone.TYPE, "2");
            } else if (path.equals("/data/emails") && "7".equals(args[0])) {
                row.put(ContactsContract.CommonDataKinds.Email.DATA, "dan@example.com");
                row.put(ContactsContract.CommonDataKinds.Email.TYPE, "1");
            }
            MatrixCursor rows = new MatrixCursor(projection);
            if (!row.isEmpty()) {
                // Values are laid out in the caller's column order, and a column the map lacks
                // gets null.
                rows.addRow(java.util.Arrays.stream(projection).map(row::get).toArray());
            }
            return rows;
        }
    }
}

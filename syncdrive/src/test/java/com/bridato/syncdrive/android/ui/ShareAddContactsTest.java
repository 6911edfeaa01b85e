package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Add to share" → Contacts or Groups on the share screen, and on a share's details, adds the contacts or groups
 * ticked in the list, confirmed by its Done, to the share on the sharing service; Back from the list adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ShareAddContactsTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void addsTickedContactsAndGroupsToShares() throws Exception {
        GridListViewPager documents = ShareFilesTest.documentsWithContacts(cloud);
        ShareActivity share = ShareFilesTest.shareTwoDocuments(documents);
        ((TextView) share.findViewById(R.id.fx)).setText("bob@example.com,");
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the list adds nothing
        Intent opened = addToShare(share, "Contacts");
        GroupsContactsListActivity list = Robolectric.buildActivity(GroupsContactsListActivity.class, opened).setup().get();
        SignedInApp.waitFor(() -> SignedInApp.shownTexts(SignedInApp.laidOut(list)).contains("Eve"));
        // a key other than back leaves the list open
        list.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertFalse(list.isFinishing());
        list.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        shadowOf(share).receiveResult(opened, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // dan ticked and confirmed: the share screen counts him, and Send shares him as a contact
        tickAndConfirm(share, addToShare(share, "Contacts"), "Dan");
        String shown = SignedInApp.shownTexts(SignedInApp.laidOut(share));
        assertTrue(shown, shown.contains("2 documents") && shown.contains("1 contacts"));
        SignedInApp.tap(share.getSupportActionBar().getCustomView());
        SignedInApp.waitFor(share::isFinishing);
        String shares = cloud.call("GET", "/cs/shares?filter=outbound", cloud.token, null);
        assertTrue(shares, shares.contains("<email>bob@example.com</email>") && shares.contains("plan.pdf") && shares.contains("budget.pdf")
                && shares.contains("<name>Dan</name><type>contact</type><resourceId>g-dan</resourceId>"));
        assertFalse(shares, shares.contains("g-eve"));

        // friends, ticked in the groups list, shared by link with the two documents
        share = ShareFilesTest.shareTwoDocuments(documents);
        tickAndConfirm(share, addToShare(share, "Groups"), "Friends");
        SignedInApp.laidOut(share);
        SignedInApp.tap(share.findViewById(R.id.jF));
        SignedInApp.nextStarted(share);
        // the link's share, of files and a group, opens on its details: their menu's "Add to share" adds eve
        ShareActivity details = ShareFilesTest.openShare(documents, "1 groups");
        Menu menu = new PopupMenu(details, null).getMenu();
        details.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        details.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.menu_share_add).isVisible());
        details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_share_add));
        shadowOf(Looper.getMainLooper()).idle();
        SignedInApp.tap(ShareFilesTest.rowShowing((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hK), "Contacts"));
        tickAndConfirm(details, SignedInApp.nextStarted(details), "Eve");
        SignedInApp.waitFor(() -> SignedInApp.shownTexts(SignedInApp.laidOut(details)).contains("1 contacts"));
        shares = cloud.call("GET", "/cs/shares?filter=outbound", cloud.token, null);
        assertTrue(shares, shares.contains("<name>Friends</name><type>group</type><resourceId>w-friends</resourceId>")
                && shares.contains("<name>Eve</name><type>contact</type><resourceId>g-eve</resourceId>")
                && shares.contains("<totalResourceCount>4</totalResourceCount>"));
    }

    /** The share screen's "Add to share", one of its sources tapped: the list it starts. */
    private static Intent addToShare(ShareActivity share, String source) throws Exception {
        SignedInApp.laidOut(share);
        SignedInApp.tap(share.findViewById(R.id.p));
        SignedInApp.tap(ShareFilesTest.rowShowing((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hK), source));
        return SignedInApp.nextStarted(share);
    }

    /** The list that the screen opened: the row ticked, the list's Done tapped, and its result handed back. */
    private static void tickAndConfirm(Activity screen, Intent opened, String row) throws Exception {
        GroupsContactsListActivity list = Robolectric.buildActivity(GroupsContactsListActivity.class, opened).setup().get();
        SignedInApp.waitFor(() -> SignedInApp.shownTexts(SignedInApp.laidOut(list)).contains(row));
        SignedInApp.tap(ShareFilesTest.rowShowing((ListView) list.findViewById(android.R.id.list), row));
        SignedInApp.laidOut(list);
        SignedInApp.tap(list.findViewById(R.id.menu_done));
        shadowOf(screen).receiveResult(opened, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }
}

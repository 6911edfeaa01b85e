package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.ContactsCloudProvider;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Two documents selected in the list and shared by the share menu reach the sharing service, with two recipients
 * typed in and one of the cloud contacts picked in the contacts list, and by the link that the app offers; the share
 * screen's controls, tapped in its laid-out window, show and work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ShareFilesTest {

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
    public void sharesTwoDocumentsWithRecipientsAndByLink() throws Exception {
        // to two recipients typed in and dan and eve, ann's cloud contacts
        GridListViewPager documents = documentsWithContacts(cloud);
        ShareActivity share = shareTwoDocuments(documents);
        tapHeaderAndRecipient(share);
        android.widget.AutoCompleteTextView to = (android.widget.AutoCompleteTextView) share.findViewById(R.id.fx);
        to.setText("bob@example.com,");
        to.setText("carol@example.com,");
        shadowOf(Looper.getMainLooper()).idle();
        // the field, cleared after each recipient, is looked up too: with no text, every cloud contact
        assertEquals(2, ((android.support.v4.widget.CursorAdapter) to.getAdapter()).getCursor().getCount());
        chooseDan(share);
        // the bar's button says what it does, and sends the share
        android.widget.Button send = (android.widget.Button) share.getSupportActionBar().getCustomView();
        SignedInApp.laidOut(share);
        assertEquals("Send", SignedInApp.shownTexts(send).trim());
        SignedInApp.tap(send);
        SignedInApp.waitFor(share::isFinishing);
        String shares = cloud.call("GET", "/cs/shares?filter=outbound", cloud.token, null);
        assertTrue(shares, shares.contains("<email>bob@example.com</email>") && shares.contains("<email>carol@example.com</email>")
                && shares.contains("<email>dan@example.com</email>") && shares.contains("<email>eve@example.com</email>"));
        assertFalse(shares, shares.contains("erin@example.com"));
        assertTrue(shares, shares.contains("plan.pdf") && shares.contains("budget.pdf"));
        // the share, opened from the shared page, offers bob's options on a tap on his row
        ShareActivity manage = openShare(documents, "bob@example.com");
        SignedInApp.tap(rowShowing((ListView) manage.findViewById(R.id.hI), "bob@example.com"));
        String options = SignedInApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(options, options.contains("Contact options") && options.contains("Send the invitation again") && options.contains("Remove from share"));

        share = shareTwoDocuments(documents);
        // the public link: the app offers the one the sharing service gave for both files
        SignedInApp.laidOut(share);
        assertEquals("Share by link", SignedInApp.shownTexts(share.findViewById(R.id.jF)).trim());
        SignedInApp.tap(share.findViewById(R.id.jF));
        Intent chooser = SignedInApp.nextStarted(share);
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        shares = cloud.call("GET", "/cs/shares?filter=outbound", cloud.token, null);
        assertTrue(shares, shares.contains("<href>" + link + "</href>"));
    }

    /**
     * Signed in, the documents list; ann's documents plan.pdf and budget.pdf in her cloud, her cloud contacts dan and
     * eve (kept as the contacts sync keeps them), and her contacts group Friends, of which dan is a member.
     */
    static GridListViewPager documentsWithContacts(SignedInApp cloud) throws Exception {
        CloudScreens.repository(cloud, "/Work");
        CloudScreens.file(cloud, "/Work/plan.pdf", "application/pdf", "%PDF-1.4 a".getBytes("UTF-8"));
        CloudScreens.file(cloud, "/Work/budget.pdf", "application/pdf", "%PDF-1.4 b".getBytes("UTF-8"));
        GridListViewPager home = CloudScreens.home(cloud);
        GridListViewPager documents = Robolectric.buildActivity(GridListViewPager.class, CloudScreens.drawer(home, R.string.iH)).setup().get();
        documents.findViewById(R.id.jL).requestLayout();
        java.util.Map<String, byte[]> cards = new java.util.HashMap<>();
        cards.put("g-dan", "BEGIN:VCARD\nFN:Dan\nEMAIL:dan@example.com\nEND:VCARD".getBytes("UTF-8"));
        cards.put("g-eve", "BEGIN:VCARD\nFN:Eve\nEMAIL:eve@example.com\nEND:VCARD".getBytes("UTF-8"));
        ContactsCloudProvider.write(documents, cards, java.util.Collections.<String>emptyList());
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("wsgid", "w-dan");
        documents.getContentResolver().update(ContactsCloud.Contacts.CONTENT_URI, values, "guid=?", new String[] {"g-dan"});
        values = new android.content.ContentValues();
        values.put("wsgid", "w-friends");
        values.put("title", "Friends");
        documents.getContentResolver().insert(ContactsCloud.Groups.CONTENT_URI, values);
        values = new android.content.ContentValues();
        values.put("group_id", "w-friends");
        values.put("person", "w-dan");
        documents.getContentResolver().insert(ContactsCloud.GroupsMembership.CONTENT_URI, values);
        return documents;
    }

    /**
     * The fields say what they take, and the footer holds no copies of them; a tap on a typed recipient's row reaches
     * the list's item click (which has no other address of his to offer), and the row's remove button takes him off.
     */
    private static void tapHeaderAndRecipient(ShareActivity share) throws Exception {
        View window = SignedInApp.laidOut(share);
        assertEquals("Name, e-mail or phone number", ((TextView) share.findViewById(R.id.fx)).getHint());
        assertEquals("Message (optional)", ((TextView) share.findViewById(R.id.s)).getHint());
        for (int id : new int[] {R.id.fx, R.id.s, R.id.jF, R.id.hI}) {
            assertEquals(1, viewsWithId(window, id));
        }
        ((TextView) share.findViewById(R.id.fx)).setText("erin@example.com,");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) share.findViewById(R.id.hI);
        SignedInApp.laidOut(share);
        View erin = rowShowing(list, "erin@example.com");
        SignedInApp.tap(erin);
        assertEquals(share.getString(R.string.sL, "erin@example.com"), ShadowToast.getTextOfLatestToast());
        SignedInApp.tap(erin.findViewById(R.id.recipient_remove_button));
        SignedInApp.laidOut(share);
        assertFalse(SignedInApp.shownTexts(list).contains("erin@example.com"));
    }

    /**
     * "Add to share" offers the six sources that its dialog maps, and its Contacts opens the list of the cloud
     * contacts; dan, ticked in the list that the contacts picker opens and handed back by its Done, and eve, picked
     * among the To field's suggestions of "Ev", each with the address then chosen, become recipients.
     */
    private static void chooseDan(ShareActivity share) throws Exception {
        SignedInApp.laidOut(share);
        SignedInApp.tap(share.findViewById(R.id.p));
        ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hK);
        assertEquals("Contacts  Groups  Photos & videos  Songs  All files  Documents", SignedInApp.shownTexts(sources).trim());
        SignedInApp.tap(rowShowing(sources, "Contacts"));
        GroupsContactsListActivity contacts = Robolectric.buildActivity(GroupsContactsListActivity.class, SignedInApp.nextStarted(share)).setup().get();
        SignedInApp.waitFor(() -> SignedInApp.shownTexts(SignedInApp.laidOut(contacts)).contains("Dan"));
        contacts.finish();

        // the contacts picker: dan's row ticked, the list's Done hands him back
        SignedInApp.tap(share.findViewById(R.id.E));
        Intent picking = SignedInApp.nextStarted(share);
        GroupsContactsListActivity picker = Robolectric.buildActivity(GroupsContactsListActivity.class, picking).setup().get();
        SignedInApp.waitFor(() -> SignedInApp.shownTexts(SignedInApp.laidOut(picker)).contains("Dan"));
        SignedInApp.tap(rowShowing((ListView) picker.findViewById(android.R.id.list), "Dan"));
        SignedInApp.laidOut(picker);
        assertEquals("Done", SignedInApp.shownTexts(picker.findViewById(R.id.menu_done)).trim());
        SignedInApp.tap(picker.findViewById(R.id.menu_done));
        shadowOf(share).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        chooseAddress(share, "dan@example.com");

        android.widget.AutoCompleteTextView to = (android.widget.AutoCompleteTextView) share.findViewById(R.id.fx);
        SignedInApp.tap(to);
        to.setText("Ev");
        shadowOf(Looper.getMainLooper()).idle();
        // the suggestions found for the text typed, shown as on a device (here the window reports itself not visible)
        to.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field popup = android.widget.AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        SignedInApp.tap(rowShowing(((android.widget.ListPopupWindow) popup.get(to)).getListView(), "Eve"));
        chooseAddress(share, "eve@example.com");
    }

    /** The address dialog of a picked contact: the address tapped (the share then goes to it). */
    private static void chooseAddress(ShareActivity share, String address) throws Exception {
        SignedInApp.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        SignedInApp.tap(rowShowing((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hK), address));
    }

    /**
     * From the drawer's Shared, its tab of shares, laid out in the window: the row of the share of the two files opens
     * it, once it shows the text.
     */
    static ShareActivity openShare(GridListViewPager documents, String shows) throws Exception {
        GridListViewPager shared = Robolectric.buildActivity(GridListViewPager.class, CloudScreens.drawer(documents, R.string.iP)).setup().get();
        View window = SignedInApp.laidOut(shared);
        SignedInApp.tap(rowShowing((ViewGroup) shared.findViewById(android.R.id.tabs), "Shared"));
        // the pager scrolls to the tab's page as the window is drawn, until it rests on the page (a pager still
        // settling takes a tap for itself) and the share's row stands wholly in it
        android.graphics.Canvas frame = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) shared.findViewById(R.id.jL);
        int[] at = new int[2];
        SignedInApp.waitFor(() -> {
            SignedInApp.laidOut(shared).draw(frame);
            if (!SignedInApp.shownTexts(window).contains("budget.pdf")
                    || pager.getScrollX() != pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) return false;
            View row = rowShowing((ViewGroup) shared.findViewById(R.id.lr), "budget.pdf");
            row.getLocationInWindow(at);
            return at[0] >= 0 && at[0] + row.getWidth() <= window.getWidth();
        });
        SignedInApp.tap(rowShowing((ViewGroup) shared.findViewById(R.id.lr), "budget.pdf"));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, SignedInApp.nextStarted(shared)).setup().get();
        SignedInApp.waitFor(() -> SignedInApp.shownTexts(SignedInApp.laidOut(share)).contains(shows));
        return share;
    }

    private static int viewsWithId(View view, int id) {
        int n = view.getId() == id ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += viewsWithId(((ViewGroup) view).getChildAt(i), id);
        }
        return n;
    }

    /** The row of the laid-out list that shows the text. */
    static View rowShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInApp.shownTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + SignedInApp.shownTexts(list));
    }

    /** Two rows of the documents selected and the selection's share item: the share screen. */
    static ShareActivity shareTwoDocuments(GridListViewPager documents) throws Exception {
        // a long press selects the first row, a tap the second; then the share item of the selection's menu
        View plan = CloudScreens.row(documents, R.id.iL, "plan.pdf");
        android.widget.AbsListView list = (android.widget.AbsListView) plan.getParent();
        int at = list.getPositionForView(plan);
        list.getOnItemLongClickListener().onItemLongClick(list, plan, at, list.getItemIdAtPosition(at));
        shadowOf(Looper.getMainLooper()).idle();
        CloudScreens.click(CloudScreens.row(documents, R.id.iL, "budget.pdf"));
        android.support.v7.view.ActionMode mode = actionMode(documents);
        mode.getMenu().performIdentifierAction(R.id.dH, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent shareIntent = SignedInApp.nextStarted(documents);
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    private static android.support.v7.view.ActionMode actionMode(GridListViewPager screen) throws Exception {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment) {
                java.lang.reflect.Field field = com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment.class.getDeclaredField("actionMode");
                field.setAccessible(true);
                if (field.get(f) != null) {
                    return (android.support.v7.view.ActionMode) field.get(f);
                }
            }
        }
        throw new AssertionError("no selection");
    }
}

package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.torsavio.android.sync.provider.ContactsCloudProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S10: two documents selected in the list and shared by the share menu reach the sharing service, with two recipients and by the link that the app offers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ShareFilesTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud, "/Work");
        CloudScreens.file(cloud, "/Work/plan.pdf", "application/pdf", "%PDF-1.4 a".getBytes("UTF-8"));
        CloudScreens.file(cloud, "/Work/budget.pdf", "application/pdf", "%PDF-1.4 b".getBytes("UTF-8"));
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void sharesTwoDocumentsWithTwoRecipientsAndByLink() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        GridListViewPager documents = Robolectric.buildActivity(GridListViewPager.class, CloudScreens.drawer(home, R.string.iH)).setup().get();
        documents.findViewById(R.id.jL).requestLayout();
        // to two recipients typed in; ann's cloud contacts (as the contacts sync keeps them) hold dan
        ContactsCloudProvider.write(documents, java.util.Collections.singletonMap("g-dan",
                "BEGIN:VCARD\nFN:Dan\nEMAIL:dan@example.com\nEND:VCARD".getBytes("UTF-8")), java.util.Collections.<String>emptyList());
        ShareActivity share = shareTwoDocuments(documents);
        android.widget.AutoCompleteTextView to = (android.widget.AutoCompleteTextView) share.findViewById(R.id.fx);
        to.setText("bob@example.com,");
        to.setText("carol@example.com,");
        shadowOf(Looper.getMainLooper()).idle();
        // the field, cleared after each recipient, is looked up too: with no text, every cloud contact
        assertEquals(1, ((android.support.v4.widget.CursorAdapter) to.getAdapter()).getCursor().getCount());
        share.getSupportActionBar().getCustomView().performClick();
        SignedInApp.waitFor(share::isFinishing);
        String shares = cloud.call("GET", "/cs/shares?filter=outbound", cloud.token, null);
        assertTrue(shares, shares.contains("<email>bob@example.com</email>") && shares.contains("<email>carol@example.com</email>"));
        assertTrue(shares, shares.contains("plan.pdf") && shares.contains("budget.pdf"));

        share = shareTwoDocuments(documents);
        // the public link: the app offers the one the sharing service gave for both files
        share.findViewById(R.id.jF).performClick();
        Intent chooser = SignedInApp.nextStarted(share);
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        shares = cloud.call("GET", "/cs/shares?filter=outbound", cloud.token, null);
        assertTrue(shares, shares.contains("<href>" + link + "</href>"));
    }

    /** Two rows of the documents selected and the selection's share item: the share screen. */
    private static ShareActivity shareTwoDocuments(GridListViewPager documents) throws Exception {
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

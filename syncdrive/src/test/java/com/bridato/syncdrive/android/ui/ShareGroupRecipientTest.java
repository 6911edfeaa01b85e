/*
 * Drives one share from the share screen through the recipients picker and back. ShareFilesTest
 * helpers put ann's documents and contacts on the server and open the share screen. The picker is
 * then built from the Intent that the share screen starts. Its result code and Intent are handed
 * back to the share screen by hand. The server's list of outbound shares is the final check.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A contacts group, picked on the recipients picker's groups page, shares the files with its members. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ShareGroupRecipientTest {

    // Created inside the test itself, not in a @Before method; stopServer stops its server after
    // the test.
    private SignedInApp cloud;

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void sharesWithTheMembersOfAPickedGroup() throws Exception {
        cloud = new SignedInApp();
        // ann's two documents, her cloud contacts dan and eve, and her group Friends, of which dan is a member
        GridListViewPager documents = ShareFilesTest.documentsWithContacts(cloud);
        ShareActivity share = ShareFilesTest.shareTwoDocuments(documents);
        // Laid out first because tap asserts that its view is shown with a nonzero size.
        SignedInApp.laidOut(share);
        SignedInApp.tap(share.findViewById(R.id.E));
        Intent picking = SignedInApp.nextStarted(share);
        // setup() takes the picker through create, start and resume.
        GroupsContactsListActivity picker = Robolectric.buildActivity(GroupsContactsListActivity.class, picking).setup().get();
        View window = SignedInApp.laidOut(picker);
        // the "Add groups" tab, tapped, turns the pager to the page of the groups, drawn until it rests there
        SignedInApp.tap(((ViewGroup) picker.findViewById(android.R.id.tabs)).getChildAt(1));
        ViewPager pager = (ViewPager) picker.findViewById(R.id.view_pager);
        // Drawing into this bitmap-backed canvas calls the pager's computeScroll, which moves its
        // scroll on toward the page that was chosen.
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        SignedInApp.waitFor(() -> {
            SignedInApp.laidOut(picker).draw(frame);
            // The second page rests one page width plus the margin along; a 1080-px pager with a
            // 20-px margin stops at a scrollX of 1100.
            return pager.getScrollX() == pager.getWidth() + pager.getPageMargin()
                    && SignedInApp.shownTexts(window).contains("Friends");
        });
        // The list that is searched is the one on the pager's second child view, the groups page.
        SignedInApp.tap(ShareFilesTest.rowShowing((ListView) pager.getChildAt(1).findViewById(android.R.id.list), "Friends"));
        SignedInApp.tap(SignedInApp.laidOut(picker).findViewById(R.id.menu_done));
        // The picker's result reaches the share screen only through this receiveResult call.
        shadowOf(share).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // dan, the group's member, with the address then chosen, becomes the recipient
        SignedInApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        SignedInApp.tap(ShareFilesTest.rowShowing((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hK), "dan@example.com"));
        SignedInApp.laidOut(share);
        // The tap goes to the action bar's custom view; the test then waits until the share screen
        // is finishing before it reads the server.
        SignedInApp.tap(share.getSupportActionBar().getCustomView());
        SignedInApp.waitFor(share::isFinishing);
        // The response serves as the assertion's message, so a failing run shows what the server
        // listed.
        String shares = cloud.call("GET", "/cs/shares?filter=outbound", cloud.token, null);
        assertTrue(shares, shares.contains("<email>dan@example.com</email>") && !shares.contains("eve@example.com")
                && shares.contains("plan.pdf") && shares.contains("budget.pdf"));
    }
}

/*
 * Checks the "All files" source of the share screen's "Add to share". Setup fills a repository
 * with a picture, a song and two PDFs in three folders. The static helper, also used by
 * ShareAddDocumentsTest, opens the documents list and selects the two PDFs for sharing. It types
 * bob as recipient and taps the named source in the sources dialog. The test picks beach.png in
 * the picker and scrolls to see the other files. It hands the picker's result back by hand, checks
 * the counts and sends. Finally it reads the outbound shares from the server.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.PickerDocumentsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** "Add to share" → All files lists ann's files, and a picture picked there is shared with bob beside two documents */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ShareAddAllFilesTest {

    // One per test, made in setup and stopped after it.
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // The three folders are made first, so the files below have somewhere to go.
        CloudScreens.repository(cloud, "/Pictures", "/Music", "/Documents");
        CloudScreens.file(cloud, "/Pictures/beach.png", "image/png", CloudScreens.png());
        CloudScreens.file(cloud, "/Music/one.mp3", "audio/mpeg", new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        CloudScreens.file(cloud, "/Documents/plan.pdf", "application/pdf", "%PDF-1.4 a".getBytes("UTF-8"));
        CloudScreens.file(cloud, "/Documents/budget.pdf", "application/pdf", "%PDF-1.4 b".getBytes("UTF-8"));
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    /** The share screen of plan.pdf and budget.pdf, with bob typed as recipient, and "Add to share" → source tapped. */
    static ShareActivity shareWithBobAddingFrom(SignedInApp cloud, String source) throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        GridListViewPager documents = Robolectric.buildActivity(GridListViewPager.class, CloudScreens.drawer(home, R.string.iH)).setup().get();
        // Asks the pager for a new layout before its rows are looked up.
        documents.findViewById(R.id.jL).requestLayout();
        ShareActivity share = ShareFilesTest.shareTwoDocuments(documents);
        ((TextView) share.findViewById(R.id.fx)).setText("bob@example.com,");
        // Runs posted work so the typed text is turned into a recipient before the screen is laid
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is laid out before the tap so the button has a size and position.
        SignedInApp.laidOut(share);
        SignedInApp.tap(share.findViewById(R.id.p));
        // The sources appear in the latest dialog's list, and the row showing the given text is
        // tapped.
        SignedInApp.tap(ShareFilesTest.rowShowing((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hK), source));
        return share;
    }

    @Test
    public void addsAPictureFromAllFiles() throws Exception {
        ShareActivity share = shareWithBobAddingFrom(cloud, "All files");
        // The intent the chosen source starts, which the test later needs again to hand the result
        // back.
        Intent picking = SignedInApp.nextStarted(share);
        PickerDocumentsActivity picker = Robolectric.buildActivity(PickerDocumentsActivity.class, picking).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.iL);
        // The picker's rows load after setup, so the test waits for the picture's name to appear.
        SignedInApp.waitFor(() -> SignedInApp.shownTexts(SignedInApp.laidOut(picker)).contains("beach.png"));
        // beach.png, the first row, tapped; the list, scrolled down, holds the song and the documents too
        SignedInApp.tap(ShareFilesTest.rowShowing(list, "beach.png"));
        // The tap selects the row, and the header counts one selected file.
        assertTrue(SignedInApp.shownTexts(SignedInApp.laidOut(picker)).contains("1 selected"));
        // Scrolls by one list height to bring the rows below the first screen into view.
        list.scrollListBy(list.getHeight());
        String shown = SignedInApp.shownTexts(SignedInApp.laidOut(picker));
        assertTrue(shown, shown.contains("one.mp3") && shown.contains("plan.pdf") && shown.contains("budget.pdf"));
        // the selection's done hands the picture back, the share counts it, and Send shares it with the documents
        SignedInApp.tap(picker.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not return results between activities, so the picker's code and intent
        // are fed back to the share screen.
        shadowOf(share).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String counts = SignedInApp.shownTexts(SignedInApp.laidOut(share));
        // The two documents from the selection, plus the one picture added.
        assertTrue(counts, counts.contains("2 documents") && counts.contains("1 photos"));
        // The action bar's custom view is the Send button.
        SignedInApp.tap(share.getSupportActionBar().getCustomView());
        SignedInApp.waitFor(share::isFinishing);
        // The server's own record, so the check does not rest on what the screen shows.
        String shares = cloud.call("GET", "/cs/shares?filter=outbound", cloud.token, null);
        assertTrue(shares, shares.contains("<email>bob@example.com</email>") && shares.contains("beach.png")
                && shares.contains("plan.pdf") && shares.contains("budget.pdf"));
    }

}

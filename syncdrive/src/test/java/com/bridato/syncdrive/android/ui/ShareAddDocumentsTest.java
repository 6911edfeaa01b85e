/*
 * Checks that the Documents source of "Add to share" lists the PDFs with budget.pdf first, and
 * that picking it returns a result. The test builds its SignedInApp with a Documents folder
 * holding two PDFs. It reuses the share helper from ShareAddAllFilesTest, taps budget.pdf in the
 * picker and closes the selection. It then expects RESULT_OK.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.gui.activities.PickerDocumentsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "Add to share" → Documents, like All files, hands back its first row when that is the one picked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ShareAddDocumentsTest {

    // Made in the test body rather than in a setup method, and stopped after the test.
    private SignedInApp cloud;

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void documentsPickerHandsBackItsFirstRow() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud, "/Documents");
        CloudScreens.file(cloud, "/Documents/plan.pdf", "application/pdf", "%PDF-1.4 a".getBytes("UTF-8"));
        CloudScreens.file(cloud, "/Documents/budget.pdf", "application/pdf", "%PDF-1.4 b".getBytes("UTF-8"));
        // Reaches the picker through the same share screen as "All files", with Documents as the
        // source.
        ShareActivity share = ShareAddAllFilesTest.shareWithBobAddingFrom(cloud, "Documents");
        PickerDocumentsActivity picker = Robolectric.buildActivity(PickerDocumentsActivity.class, SignedInApp.nextStarted(share)).setup().get();
        // budget.pdf is the first row, with its size where the letter used to stand
        SignedInApp.waitFor(() -> SignedInApp.shownTexts(SignedInApp.laidOut(picker)).matches(".* budget\\.pdf  10 b .* plan\\.pdf .*"));
        SignedInApp.tap(ShareFilesTest.rowShowing((ListView) picker.findViewById(R.id.iL), "budget.pdf"));
        // Closing the action mode ends the selection and sets the picker's result.
        SignedInApp.tap(picker.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }
}

package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Delete (S9): a document held down in the documents list, deleted from its menu and confirmed with the
 * confirmation's Delete button, is gone from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class FileDeleteTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud, "/Work");
        CloudScreens.file(cloud, "/Work/report.pdf", "application/pdf", "%PDF-1.4 the report".getBytes("UTF-8"));
        CloudScreens.file(cloud, "/Work/notes.pdf", "application/pdf", "%PDF-1.4 the notes".getBytes("UTF-8"));
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void deleteFromTheMenuRemovesTheFileFromTheServer() throws Exception {
        deleteFromTheMenu(documents(), "report.pdf");
        String[] listing = new String[1];
        SignedInApp.waitFor(() -> {
            try {
                listing[0] = cloud.call("GET", "/dv/user/lcid-ann/repository/SyncDrive/folder?path=%2FWork", cloud.token, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return !listing[0].contains("report.pdf");
        });
        assertTrue(listing[0], listing[0].contains("notes.pdf"));
    }

    /** From sign-in, the drawer's documents. */
    private GridListViewPager documents() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, CloudScreens.drawer(home, R.string.iH))
                .setup().get();
        pager.findViewById(R.id.jL).requestLayout();
        return pager;
    }

    /** Holds the document's row down, taps the action mode's delete item, then the confirmation's button that deletes. */
    private static void deleteFromTheMenu(GridListViewPager pager, String name) throws InterruptedException {
        CloudScreens.rowMenuItem(pager, name, R.id.dr);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // the dialog hands its negative button's click to the delete, its positive one only closes it
        android.widget.Button button = (android.widget.Button) confirm.findViewById(R.id.dialog_buttons).findViewById(R.id.dialog_negative_button);
        assertEquals("Delete", button.getText().toString());
        button.performClick();
    }
}

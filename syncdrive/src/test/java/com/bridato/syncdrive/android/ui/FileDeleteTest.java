package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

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
 * Delete and rename: a document held down in the documents list, deleted from its menu and confirmed with
 * the confirmation's Delete button, is gone from the server; renamed from its menu with the name typed in, it has
 * that name on the server.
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
    public void deleteAndRenameFromTheMenuReachTheServer() throws Exception {
        GridListViewPager pager = documents();
        deleteFromTheMenu(pager, "report.pdf");
        SignedInApp.waitFor(() -> !listing().contains("report.pdf"));
        assertTrue(listing(), listing().contains("notes.pdf"));
        // renamed with the name typed into the rename item's dialog
        CloudScreens.rowMenuItem(pager, "notes.pdf", R.id.context_rename);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("summary.pdf");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedInApp.waitFor(() -> listing().contains("summary.pdf") && !listing().contains("notes.pdf"));
    }

    /** What the server holds in /Work. */
    private String listing() {
        try {
            return cloud.call("GET", "/dv/user/lcid-ann/repository/SyncDrive/folder?path=%2FWork", cloud.token, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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

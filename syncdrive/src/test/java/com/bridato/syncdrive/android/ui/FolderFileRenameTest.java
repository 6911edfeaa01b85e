package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rename in a folder: in All files, the user's repository lists its folder's row above its files; a file held
 * down there and renamed from its menu with the name typed in is the one that has that name on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class FolderFileRenameTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud);
        CloudScreens.file(cloud, "/notes.pdf", "application/pdf", "%PDF-1.4 the notes".getBytes("UTF-8"));
        CloudScreens.file(cloud, "/report.pdf", "application/pdf", "%PDF-1.4 the report".getBytes("UTF-8"));
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void theFileHeldDownInAFolderIsTheOneRenamed() throws Exception {
        ListActivity list = Robolectric.buildActivity(ListActivity.class,
                CloudScreens.drawer(CloudScreens.home(cloud), R.string.iF)).setup().get();
        CloudScreens.click(CloudScreens.row(list, R.id.iL, "SyncDrive"));
        CloudScreens.row(list, R.id.iL, "report.pdf");
        CloudScreens.rowMenuItem(list, list.getWindow().getDecorView(), R.id.iL, "notes.pdf", R.id.context_rename);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("summary.pdf");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedInApp.waitFor(() -> listing().contains("summary.pdf"));
        assertTrue(listing(), listing().contains("report.pdf") && !listing().contains("notes.pdf"));
    }

    /** What the server holds at the root of ann's repository. */
    private String listing() {
        try {
            return cloud.call("GET", "/dv/user/lcid-ann/repository/SyncDrive/folder?path=%2F", cloud.token, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

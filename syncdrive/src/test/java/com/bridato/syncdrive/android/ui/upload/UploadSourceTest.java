/*
 * Drives the signed-in gallery through its upload menu action: each call to choose opens the
 * source dialog, picks one row and returns the intent the gallery started. The test checks that
 * intent and, for the documents row, runs it as a live activity. Setup creates the user's
 * repository on the local server and writes one text file into external storage's Documents
 * folder, and the last assertion reads that same text back from the server.
 */
package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.CloudScreens;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The gallery's upload action asks where the files come from (gallery, music, documents): each answer opens
 * its picker in upload mode; the documents picker lists the device's documents, and one ticked is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class UploadSourceTest {
    // Holds the server connection and token that every call in this class uses; it is built anew
    // before each test.
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // Both storage permissions are granted before any activity starts, so the pickers' reads
        // and writes of external storage are not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates the repository that the upload later writes into.
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        // Marks external storage as mounted, so the folder below counts as available storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        folder.mkdirs();
        // The one document the picker should list; its text is what the last assertion expects
        // back from the server.
        Files.write(new File(folder, "plans.txt").toPath(), "our holiday plans".getBytes("UTF-8"));
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void theUploadActionOpensThePickerOfTheChosenSource() throws Exception {
        Intent home = cloud.signInToHome();
        // A sticky broadcast stays readable after it is sent, so the gallery finds a battery level
        // of 80 on a scale of 100 (80%) whenever it asks.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, home).setup().get();
        // Runs the tasks the setup posted to the main looper, so the menu exists before the first
        // click.
        shadowOf(Looper.getMainLooper()).idle();

        // Row 0 is the gallery source; row 1 is never opened here.
        Intent picker = choose(pager, 0);
        assertEquals(GridActivity.class.getName(), picker.getComponent().getClassName());
        // The default of 0 makes a missing MODE extra fail rather than pass.
        assertEquals(2, picker.getIntExtra("MODE", 0));
        assertEquals("GALLERY", picker.getStringExtra("adapter_type"));
        // The picker's name must equal the first string of that array resource, which is row 0's
        // entry.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Y)[0], picker.getStringExtra("name"));

        picker = choose(pager, 2);
        assertEquals(ListActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("DOCUMENT", picker.getStringExtra("adapter_type"));
        // The intent is used unchanged to start the documents picker as a real activity.
        ListActivity documents = Robolectric.buildActivity(ListActivity.class, picker).setup().get();
        // the device's document, ticked and uploaded, reaches the user's storage
        CloudScreens.click(CloudScreens.row(documents, R.id.iL, "plans.txt"));
        // Clicking this view after the tick must both close the picker and start the upload.
        documents.findViewById(R.id.aj).performClick();
        assertTrue(documents.isFinishing());
        // Reads back the file the server holds under that name and compares it with the text
        // written in setup.
        assertEquals("our holiday plans", UploadScreens.uploaded(cloud, "plans.txt"));
    }

    /** The upload action from the gallery's menu, then the row of the source dialog; the picker it opens. */
    private static Intent choose(GridListViewPager pager, int row) throws InterruptedException {
        // Each call reopens the dialog through the menu, so the second call does not reuse the
        // first call's dialog; getLatestDialog returns the newest one.
        shadowOf(pager).clickMenuItem(R.id.pl);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.hK);
        // Three rows, one for each source: gallery, music and documents.
        assertEquals(3, list.getAdapter().getCount());
        // The adapter builds the row's view itself, and the row number is passed as both position
        // and id, as a real tap would pass them.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Returns the intent that the row's choice started from the pager.
        return SignedInApp.nextStarted(pager);
    }
}

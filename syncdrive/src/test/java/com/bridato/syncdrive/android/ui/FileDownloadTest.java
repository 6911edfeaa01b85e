/*
 * Checks the download action for a single PDF in `/Work`. Free storage is set up first, and the
 * drawer's documents screen is opened. The document's download item is chosen from its row menu.
 * The test then waits until `CloudDownloads/report.pdf` under external storage holds exactly the
 * uploaded bytes.
 */
package com.bridato.syncdrive.android.ui;


import android.content.Intent;
import android.os.Environment;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A file's download action: a document held down in the documents list and downloaded lands on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class FileDownloadTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud, "/Work");
        CloudScreens.file(cloud, "/Work/report.pdf", "application/pdf", "%PDF-1.4 the report".getBytes("UTF-8"));
        // Gives the device free storage so that the download is not refused for lack of room.
        RestoreTest.deviceWithFreeStorage();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void downloadActionPutsTheDocumentOnTheDevice() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        Intent documents = CloudScreens.drawer(home, R.string.iH);
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, documents).setup().get();
        pager.findViewById(R.id.jL).requestLayout();
        // the selection's action mode, and its download item as a finger taps it
        CloudScreens.rowMenuItem(pager, "report.pdf", R.id.context_download);
        // The expected target is the `CloudDownloads` folder under the external storage root,
        // named after the document.
        File downloads = new File(Environment.getExternalStorageDirectory(), "CloudDownloads");
        // Passes the same bytes that were uploaded, so the file must match the server's content
        // exactly, not just exist.
        RestoreTest.waitForDownload(cloud, new File(downloads, "report.pdf"), "%PDF-1.4 the report".getBytes("UTF-8"));
    }
}

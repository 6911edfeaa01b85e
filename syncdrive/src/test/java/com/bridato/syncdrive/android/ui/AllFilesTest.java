package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** All files: from the drawer, the folders and files of the user's cloud by name, and a folder opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class AllFilesTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud, "/Trips");
        CloudScreens.file(cloud, "/notes.txt", "text/plain", "to do".getBytes("UTF-8"));
        CloudScreens.file(cloud, "/Trips/beach.png", "image/png", CloudScreens.png());
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void listsFoldersAndFilesAndOpensAFolder() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        Intent allFiles = CloudScreens.drawer(home, R.string.iF);
        assertEquals(ListActivity.class.getName(), allFiles.getComponent().getClassName());
        ListActivity list = Robolectric.buildActivity(ListActivity.class, allFiles).setup().get();
        // the user's repository, then its folders and files, then a folder: each opens in place of the last
        CloudScreens.click(CloudScreens.row(list, R.id.iL, "SyncDrive"));
        CloudScreens.row(list, R.id.iL, "notes.txt");
        CloudScreens.click(CloudScreens.row(list, R.id.iL, "Trips"));
        CloudScreens.row(list, R.id.iL, "beach.png");
    }
}

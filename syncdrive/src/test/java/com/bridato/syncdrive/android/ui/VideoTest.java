/*
 * Checks that tapping walk.mp4 in the file list opened from the home drawer starts
 * VideoViewActivity, and that the viewer can be built with that intent. Each test gets its own
 * SignedInApp holding a repository and the file, and stops it afterwards.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.VideoViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Video: a video tapped in all files opens the video viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class VideoTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud);
        // The uploaded content is a fixed twelve-byte array with type video/mp4.
        CloudScreens.file(cloud, "/walk.mp4", "video/mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void opensAVideo() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        // The list comes from the drawer entry R.string.iF; the SyncDrive row must be opened
        // before walk.mp4 can be found in it.
        ListActivity list = Robolectric.buildActivity(ListActivity.class, CloudScreens.drawer(home, R.string.iF)).setup().get();
        CloudScreens.click(CloudScreens.row(list, R.id.iL, "SyncDrive"));
        CloudScreens.click(CloudScreens.row(list, R.id.iL, "walk.mp4"));
        Intent video = SignedInApp.nextStarted(list);
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        // Building the viewer with the captured intent makes the test fail if the viewer's setup
        // throws.
        Robolectric.buildActivity(VideoViewActivity.class, video).setup();
    }
}

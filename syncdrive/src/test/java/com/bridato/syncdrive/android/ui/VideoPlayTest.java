/*
 * Checks that the play button in VideoViewActivity hands the video's server link to an outside
 * player registered by the test, and that the link serves the uploaded bytes. startServer sets up
 * a SignedInApp whose repository holds walk.mp4 and registers a player activity for http video/mp4
 * views; stopServer stops the server. The test reaches the viewer through the home drawer and the
 * file list, taps play, and inspects the next started intent.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.VideoViewActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Video: the play button of the video viewer hands the server's link of the video to the device's player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class VideoPlayTest {

    // The content uploaded as walk.mp4; it is compared byte for byte with what the played link
    // returns.
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud);
        CloudScreens.file(cloud, "/walk.mp4", "video/mp4", VIDEO);
        // a video player app on the device
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        // The player's filter covers ACTION_VIEW, category DEFAULT, scheme http and type
        // video/mp4, so an intent of that shape resolves to the player on this package manager.
        IntentFilter plays = new IntentFilter(Intent.ACTION_VIEW);
        plays.addCategory(Intent.CATEGORY_DEFAULT);
        plays.addDataScheme("http");
        plays.addDataType("video/mp4");
        // The activity is added first, because adding a filter needs a component that the package
        // manager already knows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(player, plays);
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void playsAVideoFromTheServer() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        ListActivity list = Robolectric.buildActivity(ListActivity.class, CloudScreens.drawer(home, R.string.iF)).setup().get();
        // Opens the SyncDrive folder, then taps walk.mp4 inside it.
        CloudScreens.click(CloudScreens.row(list, R.id.iL, "SyncDrive"));
        CloudScreens.click(CloudScreens.row(list, R.id.iL, "walk.mp4"));
        VideoViewActivity viewer = Robolectric.buildActivity(VideoViewActivity.class, SignedInApp.nextStarted(list)).setup().get();
        // a tap on the play button over the video
        View play = viewer.findViewById(R.id.kx);
        // The play button can appear only after setup, so this waits until it is shown.
        SignedInApp.waitFor(() -> play.isShown());
        long now = SystemClock.uptimeMillis();
        // Forms a tap at 10,10: the down event goes to both the button and the activity, and the
        // up event, 50 ms later, goes only to the activity.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        play.dispatchTouchEvent(down);
        viewer.onTouchEvent(down);
        viewer.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // the device's player, not a warning, is the next screen, and it gets the video from the server's link
        Intent started = SignedInApp.nextStarted(viewer);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        String link = started.getData().toString();
        // Only the server address prefix of the link is checked here, not its path.
        assertTrue(link, link.startsWith(cloud.server.getAddress() + "/"));
        // Reading the link over HTTP must return exactly VIDEO, which proves the link names the
        // uploaded file.
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(Arrays.equals(VIDEO, in.readAllBytes()));
        }
    }
}

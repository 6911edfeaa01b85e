/*
 * Seeds the device's media store with one song, signs in at an 80% battery, and picks the music
 * source from the gallery's upload menu. It then finds the songs page of the music screen, ticks
 * the song's row, clicks upload and reads the song back from the server. Setup and the test share
 * the cloud field. The repository and the song must exist before the screens open, so the list has
 * a row to find.
 */
package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;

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

/**
 * Manual upload of a song: the gallery's upload action, the source "music", the device's song ticked in the
 * music screen's songs and the upload button: the song reaches the user's default repository with its bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class SongUploadTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the test's DeviceMedia provider under the "media" authority, and
        // DeviceMedia.add below puts the song into it as audio.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File song = new File(music, "tune.mp3");
        Files.write(song.toPath(), "ID3 tune".getBytes("UTF-8"));
        DeviceMedia.add("audio", song, "audio/mpeg");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aSongTickedInTheMusicPickerReachesTheCloud() throws Exception {
        Intent home = cloud.signInToHome();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        GridListViewPager gallery = Robolectric.buildActivity(GridListViewPager.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(gallery).clickMenuItem(R.id.pl);
        shadowOf(Looper.getMainLooper()).idle();
        ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hK);
        // Clicks position 1, the second source, with a view built from the adapter for that
        // position.
        sources.performItemClick(sources.getAdapter().getView(1, null, sources), 1, 1);
        Intent picking = SignedInApp.nextStarted(gallery);
        assertEquals(MusicViewPager.class.getName(), picking.getComponent().getClassName());
        MusicViewPager music = Robolectric.buildActivity(MusicViewPager.class, picking).setup().get();

        // the songs' page, as a swipe to it shows it; the device's song ticked
        Fragment songs = null;
        // If more than one fragment carries adapter_type SONG, the last one found is kept.
        for (Fragment f : music.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && "SONG".equals(f.getArguments().getString("adapter_type"))) {
                songs = f;
            }
        }
        ViewPager pages = (ViewPager) music.findViewById(R.id.jL);
        // Selects pages in order and stops at the first one that leaves the songs fragment
        // visible, the state a swipe to it would leave.
        for (int i = 0; i < pages.getAdapter().getCount() && !songs.getUserVisibleHint(); i++) {
            pages.setCurrentItem(i, false);
        }
        View page = songs.getView();
        // A one-element array, because the lambda below cannot assign a local variable.
        View[] row = new View[1];
        SignedInApp.waitFor(() -> {
            AbsListView list = (AbsListView) page.findViewById(R.id.iL);
            // Measures and lays out the list at 480 by 800 on every poll, so it creates child rows
            // for the adapter's current items; the song's row may appear only after its data
            // loads.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (SignedInApp.texts(list.getChildAt(i)).contains("tune")) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        AbsListView list = (AbsListView) row[0].getParent();
        int position = list.getPositionForView(row[0]);
        // Clicking the row with its own position and item id ticks the song the way a user's tap
        // would.
        list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
        assertTrue(page.findViewById(R.id.aj).isEnabled());
        page.findViewById(R.id.aj).performClick();
        assertTrue(music.isFinishing());

        // uploaded waits for tune.mp3 among the user's files and returns its stored bytes, which
        // must match the text written in setup.
        assertEquals("ID3 tune", UploadScreens.uploaded(cloud, "tune.mp3"));
    }
}

/*
 * Runs the add-to-group-space flow against the test server that SignedInApp starts. Setup puts the
 * Family group space on the server, grants storage permissions and registers one picture with the
 * DeviceMedia provider. The test then opens the listed group space, picks the first source of the
 * add dialog, follows the started intent into GridActivity, ticks the single tile and polls the
 * server's search until the picture's name appears.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceListFragment;
import com.bridato.syncdrive.android.ui.upload.DeviceMedia;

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
 * A group space that ann already has on the server is listed after sign-in; its screen's add item, source
 * "Photos & videos", opens the device gallery, where the picture ticked and uploaded reaches the group space's
 * repository on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceAddTest {

    // A new server is made before each test and stopped after it, so no server state carries from
    // one run to the next.
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // Runs before any screen opens, so the group space already exists when the app lists group
        // spaces after sign-in.
        CloudScreens.familyGroupSpace(cloud);
        // the device: storage granted, a picture in its media store
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers DeviceMedia under the authority "media"; the picture is written to disk before
        // DeviceMedia.add registers it below.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/party.jpg");
        // Creates DCIM under external storage; Files.write does not create parent folders and
        // would fail without it.
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), "picture party.jpg".getBytes("UTF-8"));
        DeviceMedia.add("images", picture, "image/jpeg");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aPictureAddedToAListedGroupSpaceReachesItsRepository() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud);
        // the add item and its first source
        shadowOf(browse).clickMenuItem(R.id.n);
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled first so any work posted by the menu click runs before the latest
        // dialog is looked up.
        ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hK);
        // The clicked view comes from the adapter rather than the list's children, so position 0
        // can be clicked whether or not the list was laid out.
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        Intent gallery = SignedInApp.nextStarted(browse);
        assertEquals(GridActivity.class.getName(), gallery.getComponent().getClassName());

        // the picture ticked and uploaded, the battery well charged: it lands in the group space's repository
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Built from the started intent itself, so the gallery gets whatever extras the
        // group-space screen put in it; the sticky battery broadcast sent before this reads as 80
        // of 100, that is 80 percent.
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, gallery).setup().get();
        GridView tiles = (GridView) grid.findViewById(R.id.fP);
        // Exactly one tile is expected, the one picture registered in setup; clicking earlier
        // would find no child at index 0.
        SignedInApp.waitFor(() -> tiles.getChildCount() == 1);
        tiles.performItemClick(tiles.getChildAt(0), 0, tiles.getAdapter().getItemId(0));
        grid.findViewById(R.id.aj).performClick();
        // Polls the Family repository's search until the reply contains the file name; a failed
        // call ends the wait with an IllegalStateException instead of counting as not yet.
        SignedInApp.waitFor(() -> {
            try {
                return cloud.call("GET", "/dv/user/lcid-ann/repository/Family/search", cloud.token, null).contains("party.jpg");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}

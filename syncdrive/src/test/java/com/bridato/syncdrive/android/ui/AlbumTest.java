/*
 * Walks the new-album flow end to end against a SignedInApp cloud seeded with two PNG pictures.
 * The test opens the home pager, brings the albums page into view, starts NewAlbumActivity from
 * the menu, names the album, and picks both pictures in PickerGridActivity. It hands each
 * activity's result back by hand through receiveResult. It then polls the server's playlists
 * listing until the album appears, checks that both picture paths are in it, and waits for the
 * albums page to show a row named Trip.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.NewAlbumActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Albums: the gallery's albums page, its new-album action, a name, two pictures picked: the album with both
 * pictures is on the server and the albums page lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class AlbumTest {

    // A fresh cloud is made before each test and stopped after it; its token authorises the direct
    // server calls.
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.pictures(cloud, "beach.png", "hills.png");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void newAlbumWithTwoPicturesIsCreatedAndListed() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        Fragment albums = page(home, "GALLERY_ALBUMS");
        ViewPager pages = (ViewPager) home.findViewById(R.id.jL);
        // Pages are stepped through until the albums fragment reports itself visible, and the loop
        // also stops after the last page.
        for (int i = 0; i < pages.getAdapter().getCount() && !albums.getUserVisibleHint(); i++) {
            pages.setCurrentItem(i, false);
        }
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clickMenuItem(R.id.u);
        // The launched intent is used both to build the next activity by hand and later to route
        // that activity's result back to home.
        Intent named = SignedInApp.nextStarted(home);
        assertEquals(NewAlbumActivity.class.getName(), named.getComponent().getClassName());
        NewAlbumActivity name = Robolectric.buildActivity(NewAlbumActivity.class, named).setup().get();
        ((EditText) name.findViewById(R.id.album_name_field)).setText("Trip");
        name.findViewById(R.id.dialog_buttons).findViewById(R.id.dialog_positive_button).performClick();
        Intent picking = SignedInApp.nextStarted(name);
        assertEquals(PickerGridActivity.class.getName(), picking.getComponent().getClassName());

        // the picker opens selecting: two pictures ticked, then its done
        PickerGridActivity picker = Robolectric.buildActivity(PickerGridActivity.class, picking).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.fP);
        CloudScreens.row(picker, R.id.fP, "");
        SignedInApp.waitFor(() -> grid.getChildCount() == 2);
        // Each of the two tiles is clicked once, in order, to tick both pictures in the selection
        // the picker opens in.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
        }
        // Closing the action mode ends the pick, so the picker must be finishing. Its result then
        // goes to the name screen, and the name screen's result goes to home.
        picker.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(name).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(name.isFinishing());
        shadowOf(home).receiveResult(named, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

        // the album holds both pictures on the server, and the page lists it
        String[] found = new String[1];
        // The listing is polled until the album shows up, and a failed call is rethrown wrapped in
        // IllegalStateException.
        SignedInApp.waitFor(() -> {
            try {
                found[0] = cloud.call("GET", "/dvext/user/lcid-ann/playlists", cloud.token, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return found[0].contains("<name>Trip</name>");
        });
        // The last listing fetched is the failure message, so a missing picture shows what the
        // server actually returned.
        assertTrue(found[0], found[0].contains("SyncDrive:/beach.png") && found[0].contains("SyncDrive:/hills.png"));
        CloudScreens.row(albums.getView(), R.id.fP, "Trip");
    }

    private static Fragment page(GridListViewPager pager, String type) {
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their "adapter_type" argument, and fragments without
            // arguments are skipped; if none matches, the test fails naming the type.
            if (f.getArguments() != null && type.equals(f.getArguments().getString("adapter_type"))) {
                return f;
            }
        }
        throw new AssertionError("no page " + type);
    }
}

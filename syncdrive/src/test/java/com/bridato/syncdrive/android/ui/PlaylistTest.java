package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.NewAlbumActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerSongsActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Playlists: the music screen's playlists page, its new-playlist action, a name, two songs picked: the playlist
 * with both songs is on the server and the playlists page lists it; an empty name gets the app's warning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class PlaylistTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = musicCloud();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void newPlaylistWithTwoSongsIsCreatedAndListed() throws Exception {
        MusicViewPager music = musicScreen(cloud);
        Fragment playlists = playlistsPage(music);
        shadowOf(music).clickMenuItem(R.id.v);
        Intent named = SignedInApp.nextStarted(music);
        assertEquals(NewAlbumActivity.class.getName(), named.getComponent().getClassName());
        NewAlbumActivity name = Robolectric.buildActivity(NewAlbumActivity.class, named).setup().get();
        // no name: the app's own warning, and the dialog stays
        name.findViewById(R.id.dialog_buttons).findViewById(R.id.dialog_positive_button).performClick();
        Intent warning = SignedInApp.nextStarted(name);
        assertEquals(WarningActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals(R.string.invalid_playlist_name, warning.getIntExtra("BODY", 0));
        nameAndPickBothSongs(music, named, name, "Road");

        // the playlist holds both songs on the server, and the page lists it
        String found = serverPlaylists(cloud, "<name>Road</name>");
        assertTrue(found, found.contains("SyncDrive:/Music/one.mp3") && found.contains("SyncDrive:/Music/two.mp3"));
        CloudScreens.row(playlists.getView(), R.id.iL, "Road");
    }

    /** ann's cloud with two songs in /Music, and the storage permissions granted. */
    static SignedInApp musicCloud() throws Exception {
        SignedInApp cloud = new SignedInApp();
        CloudScreens.repository(cloud, "/Music");
        byte[] sound = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};
        CloudScreens.file(cloud, "/Music/one.mp3", "audio/mpeg", sound, "Artist", "Ann Artist", "Title", "One");
        CloudScreens.file(cloud, "/Music/two.mp3", "audio/mpeg", sound, "Artist", "Bob Band", "Title", "Two");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return cloud;
    }

    /** The music screen, opened from the home screen's drawer. */
    static MusicViewPager musicScreen(SignedInApp cloud) throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        return Robolectric.buildActivity(MusicViewPager.class, CloudScreens.drawer(home, R.string.iM)).setup().get();
    }

    /** Turns the music screen to its playlists page and gives that page. */
    static Fragment playlistsPage(MusicViewPager music) {
        ViewPager pages = (ViewPager) music.findViewById(R.id.jL);
        Fragment playlists = null;
        for (Fragment f : music.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && "PLAYLISTS".equals(f.getArguments().getString("adapter_type"))) {
                playlists = f;
            }
        }
        for (int i = 0; i < pages.getAdapter().getCount() && !playlists.getUserVisibleHint(); i++) {
            pages.setCurrentItem(i, false);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return playlists;
    }

    /**
     * Types the name in the new-playlist dialog and confirms it; in the picker that opens, ticks both songs and taps
     * done; hands each result back.
     */
    static void nameAndPickBothSongs(MusicViewPager music, Intent named, NewAlbumActivity name, String playlist)
            throws Exception {
        ((EditText) name.findViewById(R.id.album_name_field)).setText(playlist);
        name.findViewById(R.id.dialog_buttons).findViewById(R.id.dialog_positive_button).performClick();
        Intent picking = SignedInApp.nextStarted(name);
        assertEquals(PickerSongsActivity.class.getName(), picking.getComponent().getClassName());

        // the picker opens selecting: both songs ticked, then its done
        PickerSongsActivity picker = Robolectric.buildActivity(PickerSongsActivity.class, picking).setup().get();
        CloudScreens.row(picker, R.id.iL, "One");
        CloudScreens.row(picker, R.id.iL, "Two");
        for (String title : new String[] {"One", "Two"}) {
            CloudScreens.click(CloudScreens.row(picker, R.id.iL, title));
        }
        picker.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(name).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(name.isFinishing());
        shadowOf(music).receiveResult(named, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
    }

    /** ann's playlists on the server, once they hold the given text. */
    static String serverPlaylists(SignedInApp cloud, String text) throws Exception {
        String[] found = new String[1];
        SignedInApp.waitFor(() -> {
            try {
                found[0] = cloud.call("GET", "/dvext/user/lcid-ann/playlists", cloud.token, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return found[0].contains(text);
        });
        return found[0];
    }
}

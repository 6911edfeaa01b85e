package com.bridato.syncdrive.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.NewAlbumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Playlists: a new playlist whose name holds an ampersand ("Rock & Roll") is created on the server under that
 * name and the playlists page lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class PlaylistNameWithAmpersandTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = PlaylistTest.musicCloud();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void playlistNamedWithAmpersandIsCreatedAndListed() throws Exception {
        MusicViewPager music = PlaylistTest.musicScreen(cloud);
        Fragment playlists = PlaylistTest.playlistsPage(music);
        shadowOf(music).clickMenuItem(R.id.v);
        Intent named = SignedInApp.nextStarted(music);
        NewAlbumActivity name = Robolectric.buildActivity(NewAlbumActivity.class, named).setup().get();
        PlaylistTest.nameAndPickBothSongs(music, named, name, "Rock & Roll");

        // the playlist is on the server under its name, and the page lists it
        PlaylistTest.serverPlaylists(cloud, "<name>Rock &amp; Roll</name>");
        CloudScreens.row(playlists.getView(), R.id.iL, "Rock & Roll");
    }
}

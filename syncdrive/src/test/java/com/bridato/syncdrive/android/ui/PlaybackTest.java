/*
 * Drives the music screen end to end against a local test server: a tapped song starts the music
 * service, which the test runs and binds by hand, then the player screen opens and a media player
 * streams the song's server link. The setup seeds two tagged songs and makes every decoded source
 * an hour long and ready at once. It also records each MediaPlayer the app creates, so the newest
 * one can be checked for play, pause and skip. Last, the player screen's queue page is checked for
 * order, layout, the playing song's marker and its time text.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.PlayNowActivity;
import com.bridato.syncdrive.android.ui.musicplayer.MusicPlayer;
import com.bridato.syncdrive.android.ui.musicplayer.MusicPlayerFragment;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Music playback: a song tapped in the songs list plays from the server, pauses, and goes to the next song;
 * Now Playing lists the queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class PlaybackTest {

    // Local cloud server with a signed-in account; it is stopped after each test.
    private SignedInApp cloud;
    // Every MediaPlayer the app creates, in creation order, so the last entry is always the newest
    // player.
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud, "/Music");
        // After the MIME type come tag name and value pairs; the titles "One" and "Two" are the
        // texts later used to find the rows.
        CloudScreens.file(cloud, "/Music/one.mp3", "audio/mpeg", "ID3 one".getBytes(StandardCharsets.ISO_8859_1),
                "Artist", "Ann Artist", "Title", "One", "Album", "First");
        CloudScreens.file(cloud, "/Music/two.mp3", "audio/mpeg", "ID3 two".getBytes(StandardCharsets.ISO_8859_1),
                "Artist", "Bob Band", "Title", "Two", "Album", "Second");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's decoder: any source it is given holds an hour of sound, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The app creates its players itself, so this listener is the only way the test can reach
        // them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void playsPausesAndSkipsASong() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        MusicViewPager pager = Robolectric.buildActivity(MusicViewPager.class, CloudScreens.drawer(home, R.string.iM)).setup().get();
        ViewPager pages = (ViewPager) pager.findViewById(R.id.jL);
        // The songs page is the fragment whose arguments carry adapter_type "SONG"; if several
        // match, the last one wins.
        Fragment songs = null;
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && "SONG".equals(f.getArguments().getString("adapter_type"))) {
                songs = f;
            }
        }
        // Turns the pager one page at a time until the songs fragment reports itself visible,
        // stopping at the adapter's page count.
        for (int i = 0; i < pages.getAdapter().getCount() && !songs.getUserVisibleHint(); i++) {
            pages.setCurrentItem(i, false);
        }
        // Asks for a layout pass so the songs page's rows are laid out before a row is looked up
        // by its title.
        pages.requestLayout();
        CloudScreens.click(CloudScreens.row(songs.getView(), R.id.iL, "One"));
        // the system runs the music service that the tapped song started, and binds the player screen to it
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not run the service that the tap starts, so the test creates it and
        // registers its binder; any bind to this component then gets this same instance.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        Intent[] started = new Intent[1];
        // Each poll takes the next started-service intent, drops those for other components and
        // keeps the first one for MusicService; the one-slot array carries it out of the lambda.
        SignedInApp.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent() != null && MusicService.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // Delivers the start intent to the service by hand, with no flags and start id 1.
        service.onStartCommand(started[0], 0, 1);
        Intent[] screen = new Intent[1];
        // The first started activity is kept; the check on screen[0] stops later polls from
        // overwriting it.
        SignedInApp.waitFor(() -> screen[0] != null || (screen[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PlayNowActivity.class.getName(), screen[0].getComponent().getClassName());
        SignedInApp.waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
        // the player plays song one from the server's link
        MediaPlayer playing = players.get(players.size() - 1);
        // Reads the service's private "player" field by reflection to get the path it handed to
        // the media player.
        String source = ((MusicPlayer) ReflectionHelpers.getField(service, "player")).getSongPath();
        assertEquals(DataSource.toDataSource(source), shadowOf(playing).getDataSource());
        // The song streams from the test server's own address rather than from a local file.
        assertTrue(source, source.startsWith(cloud.server.getAddress() + "/"));
        // Fetching the link yields the bytes seeded for "/Music/one.mp3", so the link names that
        // song.
        try (InputStream in = new URL(source).openStream()) {
            assertEquals("ID3 one", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
        // the player screen's own buttons pause and go to the next song of the list
        PlayNowActivity player = Robolectric.buildActivity(PlayNowActivity.class, screen[0]).setup().get();
        // Buttons are pressed only once the player fragment has a now-playing item.
        SignedInApp.waitFor(() -> ((MusicPlayerFragment) player.getSupportFragmentManager().getFragments().get(0)).getNowPlayingItem() != null);
        player.findViewById(R.id.play_pause_button).performClick();
        // Pause takes effect at once, so no waiting is needed before this check.
        assertFalse(playing.isPlaying());
        player.findViewById(R.id.forward_button).performClick();
        // Skipping can move play to a newer player, so the wait checks the service's title and the
        // newest player, not the paused one.
        SignedInApp.waitFor(() -> "Two".equals(service.getNowPlaying().getSongDescriptionItem().getTitle())
                && players.get(players.size() - 1).isPlaying());
        // the player screen's other page, Now Playing, lists the queue: both songs, the one that plays marked
        ((ViewPager) player.findViewById(R.id.jL)).setCurrentItem(1, false);
        // The fragment at index 1 is taken as the queue page the pager was just turned to.
        View queue = player.getSupportFragmentManager().getFragments().get(1).getView();
        // as laid out in the window, the page shows both songs, from its top (nothing drawn above them)
        SignedInApp.waitFor(() -> SignedInApp.shownTexts(SignedInApp.laidOut(player)).matches(".*One.*Two.*"));
        // under them the music controls, back and forward on one line
        int[] backAt = new int[2];
        int[] forwardAt = new int[2];
        queue.findViewById(R.id.rewind_button).getLocationInWindow(backAt);
        queue.findViewById(R.id.forward_button).getLocationInWindow(forwardAt);
        // Back and forward share a row: equal y in the window, back to the left.
        assertEquals(backAt[1], forwardAt[1]);
        assertTrue(backAt[0] < forwardAt[0]);
        int[] songsAt = new int[2];
        int[] pageAt = new int[2];
        queue.findViewById(R.id.song_list).getLocationInWindow(songsAt);
        player.findViewById(R.id.jL).getLocationInWindow(pageAt);
        // The song list's top equals the pager's top, so nothing is drawn above the songs.
        assertEquals(pageAt[1], songsAt[1]);
        View two = CloudScreens.row(queue, R.id.song_list, "Two");
        assertEquals(View.VISIBLE, two.findViewById(R.id.thumb_view).getVisibility());
        // its time: where it is, then how long it lasts
        String time = ((TextView) two.findViewById(R.id.footer_text)).getText().toString();
        // Duration 3,600,000 ms from the media info provider shows as 60:00; the position just
        // after the skip stays under a minute, so it reads 0:ss.
        assertTrue(time, time.matches("0:\\d\\d / 60:00"));
        // Only the playing row shows thumb_view: visible for "Two", gone for "One".
        assertEquals(View.GONE, CloudScreens.row(queue, R.id.song_list, "One").findViewById(R.id.thumb_view).getVisibility());
    }
}

/*
 * Seeds three tagged songs under /Music on the server, two of them by Bob Band, then opens Music
 * from the drawer and brings the artists page into view. It opens Bob Band's screen, checks that
 * his two songs show and Ann's does not, taps Three and waits for MusicService to start with it,
 * then long-presses Two for its menu. page looks up a pager fragment by its adapter_type argument.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bridato.syncdrive.android.ui.gui.activities.ArtistViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;
import com.minonia.containers.SongDescriptionItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Music: from the drawer, the artists, an artist's songs, and a song tapped goes to the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class MusicTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud, "/Music");
        // The same bytes serve all three files; artist, title and album come from the trailing
        // name and value pairs passed to CloudScreens.file.
        byte[] sound = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};
        CloudScreens.file(cloud, "/Music/one.mp3", "audio/mpeg", sound, "Artist", "Ann Artist", "Title", "One", "Album", "First");
        CloudScreens.file(cloud, "/Music/two.mp3", "audio/mpeg", sound, "Artist", "Bob Band", "Title", "Two", "Album", "Second");
        // Storage permissions are granted on the application before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CloudScreens.file(cloud, "/Music/three.mp3", "audio/mpeg", sound, "Artist", "Bob Band", "Title", "Three", "Album", "Second");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void listsArtistsAndAnArtistsSongs() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        Intent music = CloudScreens.drawer(home, R.string.iM);
        MusicViewPager pager = Robolectric.buildActivity(MusicViewPager.class, music).setup().get();
        // the artists' page, as a swipe to it shows it
        ViewPager pages = (ViewPager) pager.findViewById(R.id.jL);
        Fragment artists = page(pager, "ARTISTS");
        // Steps through the pages without smooth scrolling and stops once the artists fragment's
        // user-visible hint is true; otherwise it stops after the last page.
        for (int i = 0; i < pages.getAdapter().getCount() && !artists.getUserVisibleHint(); i++) {
            pages.setCurrentItem(i, false);
        }
        // Asks for a layout so the now-current page lays out its rows before they are searched.
        pages.requestLayout();
        CloudScreens.click(CloudScreens.row(artists.getView(), R.id.iL, "Bob Band"));
        Intent artist = SignedInApp.nextStarted(pager);
        assertEquals(ArtistViewPager.class.getName(), artist.getComponent().getClassName());
        ArtistViewPager bob = Robolectric.buildActivity(ArtistViewPager.class, artist).setup().get();
        bob.findViewById(R.id.view_pager).requestLayout();
        Fragment songs = null;
        for (Fragment f : bob.getSupportFragmentManager().getFragments()) {
            // The artist's songs page is found by its adapter_type; songs stays null if no
            // fragment carries it.
            if (f.getArguments() != null && "SONG_WITH_SPECIFIC_ARTIST".equals(f.getArguments().getString("adapter_type"))) {
                songs = f;
            }
        }
        CloudScreens.row(songs.getView(), R.id.iL, "Three");
        CloudScreens.row(songs.getView(), R.id.iL, "Two");
        // Ann Artist's One must not be among Bob Band's songs.
        assertFalse(SignedInApp.texts(songs.getView()).contains("One"));
        // a song tapped goes to the player's queue
        CloudScreens.click(CloudScreens.row(songs.getView(), R.id.iL, "Three"));
        // A one-element array, so the lambda can store what it finds.
        Intent[] queued = new Intent[1];
        SignedInApp.waitFor(() -> {
            // Each call takes the next started-service intent off the queue, so intents for other
            // services are passed over while polling continues until MusicService's start appears.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && started.getComponent() != null
                    && MusicService.class.getName().equals(started.getComponent().getClassName())) {
                queued[0] = started;
            }
            return queued[0] != null;
        });
        // The queued song arrives as a serialized extra whose title must be the tapped one.
        assertEquals("Three", ((SongDescriptionItem) queued[0].getSerializableExtra("songDescriptionItem")).getTitle());
        // a song held down shows its menu, each action once, and plays from it
        CloudScreens.rowMenuItem(bob, songs.getView(), R.id.iL, "Two", R.id.dy);
    }

    // Returns the first fragment whose adapter_type argument equals type, and fails with an
    // AssertionError naming that type if there is none.
    private static Fragment page(MusicViewPager pager, String type) {
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && type.equals(f.getArguments().getString("adapter_type"))) {
                return f;
            }
        }
        throw new AssertionError("no page " + type);
    }
}

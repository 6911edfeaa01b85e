/*
 * Seeds three songs by two artists, two of them on one album, and signs in. It then walks from My
 * Locker's empty photo page through Music, all music and the Artists tab to one artist. The artist
 * screen must list an all-songs row and the album, and the album must list its two songs in order.
 * The all-songs screen must show that artist's songs and not the other artist's. Screens helpers
 * tap rows and build each screen started next; texts reads the row labels.
 */
package com.att.android.digitallocker;

import static com.att.android.digitallocker.Screens.click;
import static com.att.android.digitallocker.Screens.next;
import static com.att.android.digitallocker.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.att.android.digitallocker.activities.MusicAlbumListActivity;
import com.att.android.digitallocker.activities.MusicByArtistAllSongsActivity;
import com.att.android.digitallocker.activities.MusicByArtistActivity;
import com.att.android.digitallocker.activities.MusicMultiListActivity;
import com.att.android.digitallocker.activities.tabs.MyLockerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My Locker, Music, Artists: an artist's row shows the artist's albums, an album its songs, and "all songs by" the artist's songs (from the songs' tags). */
@RunWith(RobolectricTestRunner.class)
public class MusicByArtistTest {
    private SignedInLocker locker;

    @Before
    public void start() throws Exception {
        locker = new SignedInLocker();
    }

    @After
    public void stop() {
        locker.stop();
    }

    @Test
    public void artistsListShowsAnArtistsAlbumsAndSongs() throws Exception {
        locker.server.putFile("user@example.com", "track01.mp3", TestFiles.mp3("Blue Sky", "The Testers", "Weather"));
        locker.server.putFile("user@example.com", "track02.mp3", TestFiles.mp3("Grey Rain", "The Testers", "Weather"));
        locker.server.putFile("user@example.com", "other.mp3", TestFiles.mp3("Far Away", "Someone Else", "Elsewhere"));
        locker.signIn();

        MyLockerActivity myLocker = Robolectric.buildActivity(MyLockerActivity.class, new Intent(locker.app, MyLockerActivity.class)).setup().get();
        SignedInLocker.waitFor(() -> myLocker.findViewById(R.id.empty_listView).isShown()); // no photos yet: the page's button uploads
        String noPhotos = SignedInLocker.shownTexts(SignedInLocker.laidOut(myLocker));
        // shownTexts puts a space after every text, so " Upload " matches a text view reading
        // exactly Upload that follows another text, and a literal Empty list must not show.
        assertTrue(noPhotos, noPhotos.contains(" Upload ") && !noPhotos.contains("Empty list"));
        myLocker.findViewById(R.id.music).performClick();
        ListView groups = myLocker.findViewById(R.id.listView);
        click(groups, 1); // all music
        MusicMultiListActivity music = next(myLocker, MusicMultiListActivity.class);
        music.findViewById(R.id.artists).performClick();
        ListView artists = music.getListView();
        SignedInLocker.waitFor(() -> texts(artists).contains("The Testers"));

        // The position comes from the label list, so section rows, which read null, still count
        // toward the index.
        click(artists, texts(artists).indexOf("The Testers"));
        MusicByArtistActivity artist = next(music, MusicByArtistActivity.class);
        assertEquals("The Testers", artist.getTitle().toString());
        ListView albums = artist.getListView();
        assertEquals(2, albums.getAdapter().getCount()); // all songs, and the one album
        click(albums, 1);
        MusicAlbumListActivity album = next(artist, MusicAlbumListActivity.class);
        assertEquals("Weather", album.getTitle().toString());
        // The album screen's list is found by its id, and its titles must come in this order.
        assertEquals("[Blue Sky, Grey Rain]", texts(album.findViewById(R.id.listView)).toString());

        // The same artist screen is clicked again after the album screen's intent was consumed, so
        // next picks up the new all-songs intent.
        click(albums, 0);
        ListView all = next(artist, MusicByArtistAllSongsActivity.class).getListView();
        // populateItems makes the ListView create its child rows, which shows then searches;
        // without it the list has no children to match.
        shadowOf(all).populateItems();
        assertTrue(shows(all, "Blue Sky") && shows(all, "Grey Rain") && !shows(all, "Far Away"));
    }

    /** The text of each row's first text view. */
    private static java.util.List<String> texts(ListView list) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            // A row that is a TextView is read directly; other rows are searched for
            // songTitleTextView, and a row with neither gives null.
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.songTitleTextView);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }
}

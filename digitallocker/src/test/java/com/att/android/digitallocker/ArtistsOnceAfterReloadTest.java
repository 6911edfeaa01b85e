/*
 * Seeds two songs by different artists, opens My Locker's music list and one song, and hands a
 * result back to the music screen as the song's viewer would. It then switches to the Artists tab
 * and compares the row labels. texts builds each row from the adapter to read it.
 */
package com.att.android.digitallocker;

import static com.att.android.digitallocker.Screens.click;
import static com.att.android.digitallocker.Screens.next;
import static com.att.android.digitallocker.Screens.rowOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.att.android.digitallocker.activities.MusicMultiListActivity;
import com.att.android.digitallocker.activities.tabs.MyLockerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My Locker, Music: when the list reloads after a song's viewer reports a change, the Artists tab shows each artist once. */
@RunWith(RobolectricTestRunner.class)
public class ArtistsOnceAfterReloadTest {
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
    public void artistsShowOnceAfterTheListReloads() throws Exception {
        // putFile returns the stored file's id, which finds the song's row later; the second song
        // adds a second artist, so a repeated artist makes three names.
        String id = locker.server.putFile("user@example.com", "track01.mp3", TestFiles.mp3("Blue Sky", "The Testers", "Weather"));
        locker.server.putFile("user@example.com", "other.mp3", TestFiles.mp3("Far Away", "Someone Else", "Elsewhere"));
        locker.signIn();

        MyLockerActivity myLocker = Robolectric.buildActivity(MyLockerActivity.class, new Intent(locker.app, MyLockerActivity.class)).setup().get();
        // The empty list showing marks My Locker's first load as done, so the Music tab is tapped
        // only after that.
        SignedInLocker.waitFor(() -> myLocker.findViewById(R.id.empty_listView).isShown());
        myLocker.findViewById(R.id.music).performClick();
        click(myLocker.findViewById(R.id.listView), 1); // all music
        MusicMultiListActivity music = next(myLocker, MusicMultiListActivity.class);
        ListView songs = music.getListView();
        SignedInLocker.waitFor(() -> rowOf(songs, id) >= 0);

        click(songs, rowOf(songs, id)); // the song's viewer opens, and returns having changed the list
        // The viewer is never built: its intent is taken from the queue and returned to the music
        // screen with result code 4 and no data.
        Intent viewer = shadowOf(music).getNextStartedActivity();
        shadowOf(music).receiveResult(viewer, 4, null);

        music.findViewById(R.id.artists).performClick();
        ListView artists = music.getListView();
        SignedInLocker.waitFor(() -> texts(artists).contains("The Testers"));
        java.util.List<String> rows = texts(artists);
        rows.removeIf(java.util.Objects::isNull); // the letters' section rows
        // Both names must appear in adapter order, and nothing else, so a second The Testers row
        // fails the comparison.
        assertEquals("[Someone Else, The Testers]", rows.toString());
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

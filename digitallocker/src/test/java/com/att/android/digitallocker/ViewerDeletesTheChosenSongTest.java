/*
 * Drives the music screens end to end under Robolectric against the test server. Two files are
 * uploaded and the user signs in, opens all music from My Locker and picks the first song into the
 * viewer. Delete is fired with a raw touch-up event and confirmed, and the gallery moves one
 * position ahead before the server's reply arrives. The test then waits until the gallery's
 * adapter holds one item, checks that it is the second song, and reads the server's file list to
 * see that only the first file was removed.
 */
package com.att.android.digitallocker;

import static com.att.android.digitallocker.Screens.click;
import static com.att.android.digitallocker.Screens.next;
import static com.att.android.digitallocker.Screens.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ListView;

import com.att.android.digitallocker.activities.MusicMultiListActivity;
import com.att.android.digitallocker.activities.MusicViewerActivity;
import com.att.android.digitallocker.activities.tabs.MyLockerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A song deleted from the music viewer leaves the viewer, even when the user moves on to the next song before the server answers. */
@RunWith(RobolectricTestRunner.class)
public class ViewerDeletesTheChosenSongTest {
    private SignedInLocker locker;

    @Before
    public void start() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the viewer's gallery selects as on a device
        locker = new SignedInLocker();
    }

    @After
    public void stop() {
        locker.stop();
    }

    @Test
    public void deletedSongLeavesTheViewerAndTheNextStays() throws Exception {
        // putFile returns the id the app later shows in each item's "ID" column, so the ids can be
        // compared directly with what the list and gallery hold.
        String first = locker.server.putFile("user@example.com", "track01.mp3", TestFiles.mp3("Blue Sky", "The Testers", "Weather"));
        String second = locker.server.putFile("user@example.com", "track02.mp3", TestFiles.mp3("Grey Rain", "The Testers", "Weather"));
        locker.signIn();
        MyLockerActivity myLocker = Robolectric.buildActivity(MyLockerActivity.class, new Intent(locker.app, MyLockerActivity.class)).setup().get();
        myLocker.findViewById(R.id.music).performClick();
        click(myLocker.findViewById(R.id.listView), 1); // all music
        MusicMultiListActivity music = next(myLocker, MusicMultiListActivity.class);
        ListView songs = music.getListView();
        // The song list fills asynchronously from the server, so rows are looked up only after
        // both ids appear; rowOf gives a negative value while an id is absent.
        SignedInLocker.waitFor(() -> rowOf(songs, first) >= 0 && rowOf(songs, second) >= 0);
        click(songs, rowOf(songs, first));
        MusicViewerActivity viewer = next(music, MusicViewerActivity.class);
        Gallery gallery = viewer.findViewById(R.id.gallery);
        // idAt reads the adapter's Cursor at the selected position, so this checks that the viewer
        // opened on the tapped song and not merely on its first item.
        assertEquals(first, idAt(gallery, gallery.getSelectedItemPosition()));

        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at point (1, 1), with down time and event time both set to now, is
        // dispatched to the delete control; the confirmation it opens is then read back as
        // ShadowDialog's latest dialog.
        viewer.findViewById(R.id.itemview_actionbar_delete).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.negativeButton).performClick(); // the delete label
        // The selection changes while the delete request is still pending, so the assertions below
        // show that the item removed is the one chosen for deletion, not the one selected when the
        // reply arrives.
        gallery.setSelection(gallery.getSelectedItemPosition() + 1); // on to the next song while the server answers

        // Going from two items to one means exactly one song left the gallery, so the one that
        // stays must be at position 0.
        SignedInLocker.waitFor(() -> gallery.getAdapter().getCount() == 1);
        assertEquals(second, idAt(gallery, 0));
        // The server's own list is checked as well: the first file is gone and the second is kept.
        assertTrue(!locker.server.fileNames("user@example.com").contains("track01.mp3"));
        assertTrue(locker.server.fileNames("user@example.com").contains("track02.mp3"));
    }

    /** The id of the locker item at the gallery's position. */
    private static String idAt(Gallery gallery, int position) {
        // The adapter's item is cast to a Cursor, so this works only with a cursor-backed adapter;
        // a missing "ID" column gives index -1 and getString fails.
        Cursor item = (Cursor) gallery.getAdapter().getItem(position);
        return item.getString(item.getColumnIndex("ID"));
    }
}

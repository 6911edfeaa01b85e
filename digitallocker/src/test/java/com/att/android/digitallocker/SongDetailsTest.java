package com.att.android.digitallocker;

import static com.att.android.digitallocker.Screens.click;
import static com.att.android.digitallocker.Screens.next;
import static com.att.android.digitallocker.Screens.rowOf;
import static com.att.android.digitallocker.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.att.android.digitallocker.activities.MusicMultiListActivity;
import com.att.android.digitallocker.activities.MusicViewerActivity;
import com.att.android.digitallocker.activities.edit.EditTrackDetailsActivity;
import com.att.android.digitallocker.activities.tabs.MyLockerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The music viewer opens with its add and download panels closed; a song's "view info" from the music viewer shows its editor top to bottom and renames the song on the server; a name another song has is refused. */
@RunWith(RobolectricTestRunner.class)
public class SongDetailsTest {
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
    public void songRenamedFromItsDetails() throws Exception {
        String id = locker.server.putFile("user@example.com", "track01.mp3", TestFiles.mp3("Blue Sky", "The Testers", "Weather"));
        locker.server.putFile("user@example.com", "track02.mp3", TestFiles.mp3("Grey Rain", "The Testers", "Weather"));
        EditTrackDetailsActivity details = openDetailsOf(id);
        assertEquals("Blue Sky", ((TextView) details.findViewById(R.id.edit_song_name)).getText().toString());

        EditText name = details.findViewById(R.id.edit_item_name_text);
        // read top to bottom: the name's label, the name, the song's details, its playlists, then Cancel and Done side by side
        SignedInLocker.laidOut(details);
        View cancel = details.findViewById(R.id.cancelButton);
        View done = details.findViewById(R.id.doneButton);
        SignedInLocker.assertReadsDown(details.findViewById(R.id.edit_item_title_label), name,
                details.findViewById(R.id.edit_song_name), details.findViewById(R.id.category_list), done);
        assertTrue(cancel.isShown() && done.isShown() && top(cancel) == top(done));
        assertEquals("track01", name.getText().toString());
        name.setText("track02");
        details.findViewById(R.id.doneButton).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertTrue(shows(refused.getWindow().getDecorView(), details.getString(R.string.duplicate_name_msg)));
        refused.dismiss();

        name.setText("sunny morning");
        details.findViewById(R.id.doneButton).performClick();
        SignedInLocker.waitFor(details::isFinishing);
        assertEquals(5, shadowOf(details).getResultCode());
        assertTrue(locker.server.fileNames("user@example.com").contains("sunny morning.mp3"));
        assertTrue(!locker.server.fileNames("user@example.com").contains("track01.mp3"));
    }

    /** Where the view's top is in its window. */
    private static int top(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy[1];
    }

    private EditTrackDetailsActivity openDetailsOf(String id) {
        locker.signIn();
        MyLockerActivity myLocker = Robolectric.buildActivity(MyLockerActivity.class, new Intent(locker.app, MyLockerActivity.class)).setup().get();
        myLocker.findViewById(R.id.music).performClick();
        click(myLocker.findViewById(R.id.listView), 1); // all music
        MusicMultiListActivity music = next(myLocker, MusicMultiListActivity.class);
        ListView songs = music.getListView();
        SignedInLocker.waitFor(() -> rowOf(songs, id) >= 0);
        click(songs, rowOf(songs, id));
        MusicViewerActivity viewer = next(music, MusicViewerActivity.class);
        // the add-to-playlist and download panels stay closed until the viewer opens them
        assertTrue(!viewer.findViewById(R.id.add_layout_title).isShown() && !viewer.findViewById(R.id.dl_statusMessage).isShown());
        shadowOf(viewer).clickMenuItem(R.id.viewInfo);
        return next(viewer, EditTrackDetailsActivity.class);
    }
}

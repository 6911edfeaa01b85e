package com.att.android.digitallocker.activities;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.SimpleCursorAdapter;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.music.Artist;
import com.att.android.digitallocker.viewbinders.WhiteIndexedListCellViewBinder;

/**
 * lists all songs of the specified artist.
 * 
 */
public class MusicByArtistAllSongsActivity extends ListActivity {
    /** logging tag. */
    private static final String TAG = "DigitalLocker.MusicByArtistAllSongsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blocked_senders_list);

        // These column names must exist in the cursor returned by getMusicItemsForArtistCursor.
        // They map by index onto firstLine and secondLine.
        String[] from = new String[] {
                "SONG_TITLE",
                "MUSIC_ALBUM_NAME"
        };
        int[] to = new int[] {
                R.id.firstLine, R.id.secondLine
        };

        DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
        Customer customer = app.getCustomer();

        // Uses the same extra key that MusicByArtistActivity writes. The artist must be present in
        // the customer's artist map.
        final String artistId = getIntent().getExtras().getString(MusicByArtistActivity.ARTIST_ID);

        Artist artist = customer.getArtists().get(artistId);
        setTitle(artist.getName());

        Cursor cursor = customer.getMusicItemsForArtistCursor(artist);

        // The adapter receives the SONG_TITLE column index and the R.string.alphabet letters to
        // group rows by. Fast scroll is enabled below.
        SimpleCursorAdapter adapter = new SectionedSimpleCursorAdapter(this,
                R.layout.simple_list_item_2, cursor, from, to,
                cursor.getColumnIndex("SONG_TITLE"),
                this.getResources().getString(R.string.alphabet));
        adapter.setViewBinder(new WhiteIndexedListCellViewBinder());
        setListAdapter(adapter);
        this.getListView().setFastScrollEnabled(true);
    }

}

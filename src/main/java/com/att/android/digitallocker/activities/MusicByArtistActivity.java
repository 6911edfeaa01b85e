package com.att.android.digitallocker.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.music.Artist;
import com.att.android.digitallocker.model.music.MusicAlbum;
import com.att.android.digitallocker.viewbinders.WhiteListCellViewBinder;

/**
 * lists all of the albums contained under the specified artist.
 * 
 */
public class MusicByArtistActivity extends ListActivity {
    /** Logcat tag. */
    private static final String TAG = "DigitalLocker.MusicByArtistActivity";

    /**
     * Column names for the in-memory cursor built below. The first column holds a running row
     * counter that serves as the row id.
     */
    private static final String _ID = "_ID";

    private static final String ALBUMNAME = "ALBUMNAME";

    private static final String ICON = "ICON";

    private static final String ALBUMID = "ALBUMID";

    /**
     * Intent extra key for the artist id. MusicByArtistAllSongsActivity reads it and
     * MusicMultiListActivity writes it, so all three must use this constant.
     */
    public static final String ARTIST_ID = "artistId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blocked_senders_list);

        String[] columns = new String[] {
                _ID, ALBUMNAME, ICON, ALBUMID
        };
        // The _ID column is left out of the binding. The from and to arrays pair up by index:
        // ALBUMNAME to songTitleTextView, ICON to icon, ALBUMID to tag.
        String[] from = new String[] {
                ALBUMNAME, ICON, ALBUMID
        };
        int[] to = new int[] {
                R.id.songTitleTextView, R.id.icon, R.id.tag
        };

        MatrixCursor c = new MatrixCursor(columns);
        int index = 0;

        DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
        Customer customer = app.getCustomer();
        // The intent must carry ARTIST_ID naming an artist in the customer's artist map, because
        // the artist is dereferenced right away for the title.
        final String artistId = getIntent().getExtras().getString(ARTIST_ID);
        Artist artist = customer.getArtists().get(artistId);

        setTitle(artist.getName());

        // Row 0 is the "all songs" entry. Its icon and album id are 0. The click handler depends
        // on this row being at position 0.
        Object[] items = new Object[] {
                index++,
                String.format(getResources().getString(R.string.all_songs_by_artist), artist.getName()),
                0, 0
        };
        c.addRow(items);

        // Album rows start at index 1 and follow the key order of the album map.
        for (String key : artist.getMusicAlbums().keySet()) {
            MusicAlbum album = artist.getMusicAlbums().get(key);
            items = new Object[] {
                    index++, album.getName(), R.drawable.icon_generic_music, album.getId()
            };
            c.addRow(items);
        }

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.song_row_alt, c, from, to);
        adapter.setViewBinder(new WhiteListCellViewBinder());

        this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int index, long id) {
                // Position 0 is the synthetic "all songs" row added before the albums.
                if (index == 0) {
                    // ALL SONGS BY artist
                    startAllSongsByArtistActivity(artistId);
                }
                else {
                    // The album id was bound into the R.id.tag view of each row, so it is read
                    // back from the clicked view.
                    TextView tvAlbumId = (TextView) view.findViewById(R.id.tag);
                    String albumId = (String) tvAlbumId.getText();

                    startMusicAlbumListActivity(albumId);
                }
            }
        });

        setListAdapter(adapter);
    }

    protected void startMusicAlbumListActivity(String albumId) {
        Intent intent = new Intent(this, MusicAlbumListActivity.class);
        // "MusicAlbum" is the same key that MusicMultiListActivity uses when it starts
        // MusicAlbumListActivity.
        intent.putExtra("MusicAlbum", albumId);
        startActivity(intent);
    }

    protected void startAllSongsByArtistActivity(String artistId) {
        Intent intent = new Intent(this, MusicByArtistAllSongsActivity.class);
        intent.putExtra(ARTIST_ID, artistId);
        startActivity(intent);
    }

}

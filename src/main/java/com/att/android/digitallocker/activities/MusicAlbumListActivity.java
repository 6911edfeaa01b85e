/*
 * Lists the songs of one music album, chosen by the album id passed in the intent extras under
 * MUSIC_ALBUM_KEY. Setup runs in a fixed order: the layout is set, the list view is found, and
 * then the title step loads the album that the song lookup needs. Two adapters are built over the
 * same songs, a plain cursor adapter over an in-memory table of titles and a custom album adapter,
 * and each row tap switches the list between them.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.adapters.MusicAlbumListAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.items.MusicItem;
import com.att.android.digitallocker.model.music.MusicAlbum;
import com.att.android.digitallocker.viewbinders.WhiteListCellViewBinder;

import java.util.ArrayList;

public class MusicAlbumListActivity extends Activity {

    public static final String MUSIC_ALBUM_KEY = "MusicAlbum";


    private static final String TAG = "DigitalLocker.MusicAlbumListActivity";

    private MusicAlbum mAlbum;
    private DigitalLockerApplication mApplication;

    private ListView mListView;
    private SimpleCursorAdapter mCursorAdapter;
    private MusicAlbumListAdapter mListAdapter;
    private ArrayList<MusicItem> mSongsArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        mApplication = (DigitalLockerApplication) getApplication();
        setContentView(R.layout.music_album_list);
        createListeners();
        referenceControls();
        initializeControls();
    }

    private void createListeners() {
    }

    private void referenceControls() {
        mListView = (ListView) findViewById(R.id.listView);
    }

    /**
     * setTitle has to run first because it assigns mAlbum, which the song lookup on the next line
     * reads.
     */
    private void initializeControls() {
        setTitle();
        mSongsArrayList = mApplication.getCustomer().getMusicItemsFromMusicAlbum(mAlbum);
        mListAdapter = new MusicAlbumListAdapter(this, mApplication.getCustomer());
        mListAdapter.setSongsArrayList(mSongsArrayList);
        String[] from = new String[] { "SONGNAME" };
        int[] to = new int[] { R.id.songTitleTextView };
        // The in-memory cursor gives each song a row id that counts up from 0, so three songs get
        // ids 0, 1 and 2, with the title in SONGNAME for the cursor adapter to bind.
        MatrixCursor c = new MatrixCursor(new String[] {"_ID", "SONGNAME"});
        int id = 0;
        for (MusicItem musicItem : mSongsArrayList) {
            c.addRow(new Object[]{id++, musicItem.getSongTitle()});
        }

        mCursorAdapter = new SimpleCursorAdapter(this, R.layout.song_row_alt, c, from, to);
        mCursorAdapter.setViewBinder(new WhiteListCellViewBinder());
        toggleAdapters();
    }

    /**
     * On the first call the list has no adapter yet, so the cursor adapter is chosen; each later
     * tap flips to the other adapter, and the click listener is attached again every time.
     */
    public void toggleAdapters() {
        if (mListView.getAdapter() == mCursorAdapter) {
            mListView.setAdapter(mListAdapter);
        } else {

            mListView.setAdapter(mCursorAdapter);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                toggleAdapters();

            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.music_album_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
        // Returning true marks the share item as handled without passing it on to the base class.
        case R.id.shareAlbum:
            break;
        default:
            returnValue = super.onOptionsItemSelected(item);
            break;
        }
        return returnValue;
    }

    private void setTitle() {
        // Looks up the album in the customer's music album map by the id from the extras, then
        // shows its name through Activity's setTitle.
        String albumId = getIntent().getExtras().getString(MUSIC_ALBUM_KEY);
        mAlbum = mApplication.getCustomer().getMusicAlbums().get(albumId);
        setTitle(mAlbum.getName());
    }
}

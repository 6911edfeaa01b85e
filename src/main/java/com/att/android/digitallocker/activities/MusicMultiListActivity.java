package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.edit.EditGroupDetailsActivity;
import com.att.android.digitallocker.activities.edit.EditPlaylistDetailsActivity;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.BscaCursorHelper;
import com.att.android.digitallocker.bsca.cursor.MusicCursor;
import com.att.android.digitallocker.bsca.cursor.MusicListCursorHelper;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.viewbinders.MusicListViewBinder;
import com.att.eds.digitallocker.bsca.actions.music.DeletePlaylist;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for displaying Music Data in different combinations
 */
public class MusicMultiListActivity extends BaseMultiListActivity {

    /** Index of the track list adapter. */
    private static final int ADAPTER_TRACKS = 0;

    /** Index of the artist list adapter. */
    private static final int ADAPTER_ARTISTS = 1;

    /**
     * Initialize the layout elements.
     */
    protected void initializeControls() {
        // Sharing is switched off three ways: not clickable, a disabled icon, and not enabled.
        super.initializeControls();

        // Share
        mSharedActionButton.setClickable(false);
        mSharedActionButton.setImageResource(R.drawable.share_icon_disabled);
        mSharedActionButton.setEnabled(false);

    }

    /**
     * Store the selected track into the model and launch the Activity.
     * 
     * @param parent The calling Adapter
     * @param view The view of the selected item
     * @param position The position of the selected item
     * @param id The id of the selected item
     * @param listAdapterIndex The index of the selected adapter
     */
    protected void handleItemClick(AdapterView<?> parent, View view, int position, long id, int listAdapterIndex) {

        if (listAdapterIndex == ADAPTER_TRACKS) {
            Customer customer = mApplication.getCustomer();

            Intent intent = new Intent(this, MusicViewerActivity.class);
            // This cast expects the current list adapter to be backed by a MusicCursor, as it is
            // on the tracks list.
            MusicCursor cursor = (MusicCursor) ((CursorAdapter) getListAdapter()).getCursor();

            // Need to put all the tracks in the model for future re-creation
            // of the cursor.
            for (BscaObject bscaObject : cursor.getOriginalList()) {
                // Every object in the track cursor's original list is cast to Track. The detail
                // activity can rebuild its cursor only from tracks stored in the model.
                Track track = (Track) bscaObject;
                customer.addTrack(track);
            }

            // Store the cursor for later retrieval in the Detail Activity.
            if (mGroupId == null) {
                // All tracks
                customer.addAllTracksCursor(cursor);
            }
            else if (mSearchQuery != null) {
                // Searched Tracks
                // add the query string to the intent so that the detailed view
                // can have a search cursor helper to retrieve the search
                // results repeatedly.
                intent.putExtra("searchQuery", mSearchQuery);
                // The "__SEARCH__" prefix keeps search cursor keys separate from group ids stored
                // through the same addTrackCursor call.
                customer.addTrackCursor("__SEARCH__" + mSearchQuery, cursor);
            }
            else {
                // Group Tracks
                intent.putExtra("groupId", mGroupId);
                customer.addTrackCursor(mGroupId, cursor);
            }

            intent.putExtra("groupTitle", mGroupTitle);

            Object item = parent.getAdapter().getItem(position);
            if (item instanceof Cursor) {
                Cursor returnedCursor = (Cursor) item;
                // "itemId" carries the row position in the cursor, not a database id.
                intent.putExtra("itemId", returnedCursor.getPosition());
            }
            
            startActivityForResult(intent, DETAIL_VIEWER);

        }
        else if (listAdapterIndex == ADAPTER_ARTISTS) {
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof Cursor) {
                Cursor artistCursor = (Cursor) item;
                startMusicByArtistActivity(artistCursor.getString(artistCursor.getColumnIndex(MusicListCursorHelper.ARTIST)));
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.music_view;
    }

    @Override
    protected int getListSelectionRadioGroupId() {
        return R.id.mediaTypeRadioGroup;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.all_music);
    }

    @Override
    protected void setButtonVisibility() {
        // If there are no items, then don't let download anything at all.
        if (mItemCount == 0) {
            mDownloadActionButton.setEnabled(false);
        }
        else {
            mDownloadActionButton.setEnabled(true);
        }
    }

    /**
     * Initialize the two list adapters for the Music Data
     */
    protected void initializeAdapters() {
        super.initializeAdapters();

        ImageRetrievalManager imageDownloader = mApplication.getImageRetriever();
        MusicListViewBinder musicListViewBinder = new MusicListViewBinder(imageDownloader,
                ImageRetrievalManager.ImageType.THUMBNAIL);

        // The cast holds because getCursorHelper always creates a MusicListCursorHelper.
        MusicListCursorHelper mCursorHelper = (MusicListCursorHelper) getCursorHelper();

        // TRACKS
        String[] from = new String[] {
                "TRACK_NAME", "ARTIST_AND_ALBUM",
                "SMALL_PREVIEW_URL"
        };
        int[] to = new int[] {
                R.id.firstLine, R.id.secondLine, R.id.thumbnail
        };

        // This track cursor also backs the music gallery adapter further down.
        Cursor trackCursor = mCursorHelper.getTrackListCursor();
        SectionedSimpleCursorAdapter innerAdapter = new SectionedSimpleCursorAdapter(this,
                R.layout.thumb_two_line_item_row, trackCursor, from, to,
                trackCursor.getColumnIndex("TRACK_NAME"), this.getResources()
                        .getString(R.string.alphabet));
        innerAdapter.setViewBinder(musicListViewBinder);
        // The order of adds fixes the adapter indexes: tracks go in at ADAPTER_TRACKS (0) and
        // artists at ADAPTER_ARTISTS (1).
        mListAdapters.add(innerAdapter);

        // ARTISTS
        from = new String[] {
                "ARTIST"
        };
        to = new int[] {
                R.id.songTitleTextView
        };

        Cursor cursor = mCursorHelper.getArtistListCursor();
        innerAdapter = new SectionedSimpleCursorAdapter(this, R.layout.song_row_alt, cursor, from, to,
                cursor.getColumnIndex("ARTIST"), this.getResources().getString(R.string.alphabet));
        innerAdapter.setViewBinder(musicListViewBinder);
        mListAdapters.add(innerAdapter);

        // MUSIC GALLERY
        from = new String[] {
                "SMALL_PREVIEW_URL", "OVERLAY"
        };
        to = new int[] {
                R.id.image, R.id.imageOverlay
        };

        // Need to use the tracks as a data source.
        SectionedSimpleCursorAdapter musicGalleryInnerAdapter = new SectionedSimpleCursorAdapter(this,
                R.layout.item_viewer_gallery_item, trackCursor, from, to, 0, null);
        musicGalleryInnerAdapter.setViewBinder(musicListViewBinder);

        // Data retrieval starts from mMarker only after the track and artist adapters hold their
        // cursors.
        mCursorHelper.retrieveData(mMarker);

    }

    @Override
    protected ArrayList<Integer> initializeListRadioGroupItems() {
        ArrayList<Integer> viewIds = new ArrayList<Integer>();
        // The radio items are listed in the same order as the adapters: songs first, then artists.
        viewIds.add(R.id.songs);
        viewIds.add(R.id.artists);

        return viewIds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<? extends EditGroupDetailsActivity> getEditGroupDetailsActivityClass() {
        return EditPlaylistDetailsActivity.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void markGroupDeleted() {
        // The base class handles its own state first. Then the playlist is removed from the local
        // customer model.
        super.markGroupDeleted();
        Customer customer = mApplication.getCustomer();
        Playlist playlist = customer.getPlaylist(mGroupId);

        customer.deleteItem(playlist);
    }

    @Override
    protected BscaCursorHelper getCursorHelper() {
        // The helper is created once and reused. reloadData does nothing until it exists.
        if (mCursorHelper == null) {
            mCursorHelper = new MusicListCursorHelper(this, mGroupId, createOnCursorRequery(), mSearchQuery,
                    mApplication);
        }

        return mCursorHelper;
    }

    @Override
    protected void reloadData() {
        if (mCursorHelper != null) {
            mCursorHelper.retrieveData(mMarker);
        }
    }

    @Override
    protected int getCachedItemsCount() {

        int cachedItemsCount = 0;
        // With a search and a helper, the count comes from the searched items. Otherwise it comes
        // from the cached playlist contents. It is 0 when nothing is cached.
        if (mSearchQuery != null && mCursorHelper != null) {
            cachedItemsCount = mCursorHelper.getSearchedItems().size();
        }
        else {
            Customer customer = mApplication.getCustomer();

            List<Track> cachedGroup = customer.getCachedPlaylistContents(mGroupId);
            if (cachedGroup != null) {
                cachedItemsCount = cachedGroup.size();
            }
        }

        return cachedItemsCount;
    }

    @Override
    protected void deleteGroup(BSCAAdapter adapter) {
        DeletePlaylist.Request request = new DeletePlaylist.Request();
        request.setPlaylistId(mGroupId);

        adapter.deletePlaylist(request);
    }

    @Override
    protected int getDeleteConfirmationPrompt() {
        return R.string.delete_group_playlist_confirmation;
    }

    protected void startMusicAlbumListActivity(String albumId) {
        Intent intent = new Intent(this, MusicAlbumListActivity.class);
        Bundle b = new Bundle();
        // "MusicAlbum" is the same key that MusicByArtistActivity uses for the album id.
        b.putString("MusicAlbum", albumId);
        intent.putExtras(b);
        startActivity(intent);
    }

    protected void startMusicByArtistActivity(String artistId) {
        Intent intent = new Intent(this, MusicByArtistActivity.class);
        intent.putExtra(MusicByArtistActivity.ARTIST_ID, artistId);
        startActivity(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String groupKeyExtra() {
        // MusicPreviewActivity reads "playlistId" to pick the stored track cursor for the group.
        return "playlistId";
    }

    @Override
    protected void createListeners() {
        super.createListeners();
    }
    
    @Override
    protected int getDeleteCompleteMsg() {
    	return R.string.delete_group_playlist_confirmation;
    }
    
	@Override
    protected void downloadGroup() {
	 	Customer customer = mApplication.getCustomer();
	 	List<Track> tracklist = customer.getCachedPlaylistContents(mGroupId);
	 	// The list is copied because a List<Track> cannot be passed where a List<BscaObject> is
	 	// expected.
	 	List<BscaObject> itemlist = tracklist != null ? new ArrayList<BscaObject>(tracklist)
	 			: new ArrayList<BscaObject>();
	 	super.downloadGroup(itemlist, mGroupTitle);
	}

	@Override
	protected Dialog createConfirmDownloadDialog() {
		return createConfirmDownloadDialog(
				R.string.download_catalog_message, R.string.yes, R.string.no,
				R.string.download_catalog_tiltle);
	}
}

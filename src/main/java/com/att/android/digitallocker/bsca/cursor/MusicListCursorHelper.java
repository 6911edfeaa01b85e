/*
 * Loads tracks into a track cursor and derives from them a sorted, de-duplicated list of artist
 * names, which a hand-built two-column cursor exposes. retrieveData picks all tracks, a server
 * search, or one playlist's contents from mItemId and mSearchQuery. Each completion calls
 * loadTracks. loadTracks filters the tracks and sorts them by name, then registers a MusicItem on
 * the customer for each track that has an artist. It then rebuilds mArtists, requeries both
 * cursors and notifies the listener.
 */
package com.att.android.digitallocker.bsca.cursor;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.items.MusicItem;
import com.att.android.digitallocker.model.music.Artist;
import com.att.android.digitallocker.model.music.MusicAlbum;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.search.SearchTracks;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicListCursorHelper extends BscaCursorHelper {

	private MusicCursor mTrackListCursor;
	
	private AbstractCursor mArtistListCursor;

	/**
	 * The sorted artist names that the artist cursor reads; a reload replaces them, so the
	 * cursor that the list holds shows the new names.
	 */
	private final List<String> mArtists = new ArrayList<String>();
	
	public static final String ARTIST = "ARTIST";
	
	/**
	 * These are the artist cursor's columns: column 0 is the row position and column 1 is the
	 * artist name.
	 */
	public static final String[] COLUMN_NAMES_2 = new String[] {"_ID", ARTIST };


	public MusicListCursorHelper(final Context context, final String itemId,
			final OnCursorRequery listener, final String query, DigitalLockerApplication app) {
		super(context, itemId, listener, query, app);
		
	}

	@Override
	protected void initCursors() {
		mTrackListCursor = new MusicCursor();
		// The cursor holds no data of its own and reads mArtists at the current mPos, so its count
		// and values follow whatever loadTracks last stored.
		mArtistListCursor = new AbstractCursor() {
			@Override public String[] getColumnNames() { return COLUMN_NAMES_2; }
			@Override public int getCount() { return mArtists.size(); }
			@Override public String getString(int column) { return column == 0 ? String.valueOf(mPos) : mArtists.get(mPos); }
			// Every numeric getter goes through getLong. Column 0 yields the row position, so row
			// 3 gives 3 as a number and "3" as a string.
			@Override public long getLong(int column) { return column == 0 ? mPos : Long.parseLong(getString(column)); }
			@Override public int getInt(int column) { return (int) getLong(column); }
			@Override public short getShort(int column) { return (short) getLong(column); }
			@Override public float getFloat(int column) { return getLong(column); }
			@Override public double getDouble(int column) { return getLong(column); }
			// Every cell reports non-null.
			@Override public boolean isNull(int column) { return false; }
		};
		
	}

	@Override
	protected void initBscaAdapter() {
		
	}

	/**
	 * Keeps the search hits whose collections include a group whose id equals mItemId, ignoring
	 * case. Each result is cast to Track, and a hit is added once for each matching group.
	 */
	private List<BscaObject> filterLibraryResults(List<BscaObject> searchResults) {
		List<BscaObject> resultList = new ArrayList<>();
		for (BscaObject searchTrack : searchResults) {
			List<BscaGroup> playlists = ((Track) searchTrack).getCollections();
			if (playlists != null) {
				for (BscaGroup playlist : playlists) {
					if (playlist.getId().equalsIgnoreCase(mItemId)) {
						resultList.add(searchTrack);
					}
				}
			}
		}
		return resultList;
	}

	@Override
	public void retrieveData(final int marker) {
	    
	    CachingModelLoader modelLoader = new CachingModelLoader(mCustomer);
        // No id and no query loads all tracks. A query runs a server search, narrowed to the
        // playlist when an id is set. An id alone loads that playlist.
        if (mItemId == null && mSearchQuery == null) {
            CachingModelLoader.LoadSuccessfulListener successListener = new CachingModelLoader.LoadSuccessfulListener() {
                @Override
                public void onLoadComplete() {
                    List<Track> allItems = mCustomer.getCachedAllTracks();
                    loadTracks(allItems);
                }
            };
            modelLoader.loadAllTracks(mContext, marker, "creationdate", "dsc", 
                    successListener, null, false);
        } else if (mSearchQuery != null) {
            // The second argument is true only for the first page, before any hits have been
            // gathered.
            BSCAAdapter bscaAdapter = new BSCAAdapter(mContext, searchedItems.size() == 0);
            bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
                @Override
                public void onActionComplete(Action action) {
                    if (action.isSuccessful() && action instanceof SearchTracks) {
                        SearchTracks searchTracksAction = (SearchTracks) action;
                        // Hits build up across pages, so each reply reloads the cursors with all
                        // hits so far and records the server's total.
                        searchedItems.addAll(searchTracksAction.getResponse().getTracks());
                        searchTotal = searchTracksAction.getResponse().getTotal();
                        if (mItemId == null) {
                            loadTracks(searchedItems);
                        } else {
                            loadTracks(filterLibraryResults(searchedItems));
                        }
                    }
                }
            });
            SearchTracks.Request searchTracksRequest = new SearchTracks.Request();
            searchTracksRequest.setQuery(mSearchQuery);
            // The offset is the number of hits already held. No sort or order is set, unlike the
            // other two loads.
            searchTracksRequest.setMarker(searchedItems.size());
            bscaAdapter.searchTracks(searchTracksRequest);
        } else {
            CachingModelLoader.LoadSuccessfulListener successListener = new CachingModelLoader.LoadSuccessfulListener() {
                @Override
                public void onLoadComplete() {
                   loadTracks(mCustomer.getCachedPlaylistContents(mItemId));
                }
            };
            modelLoader.loadPlaylistContents(mContext, mItemId, marker, "creationdate", "dsc", 
                    successListener, null, false);
        }
	}
		
	
	protected void loadTracks (final List<? extends BscaObject> tracks) {
		ArrayList<BscaObject> list = new ArrayList<>();
		for (BscaObject object: tracks) {
		    if (isInSearchResults(object)) {
		        list.add(object);
		    }
		}
		
		// The track list is sorted by name before the cursor gets it.
		sortByName(list);
		
		mTrackListCursor.setList(list);
		
        // A set removes repeated names. Because its order is undefined, the names are sorted
        // afterwards. For example, tracks by "B", "A" and "B" give ["A", "B"].
        Set<String> artists = new HashSet<String>();
        
        for (BscaObject object: list) {
            Track track = (Track)object;
            String artistName = null;
            if (track.getMetadata() != null && track.getMetadata().containsKey(Metadata.Key.ARTIST)) {
                artistName = track.getMetadata().get(Metadata.Key.ARTIST);
            }
            if (artistName != null) {
                artists.add(artistName);
                // Only tracks that carry an artist name are registered as music items.
                mCustomer.addMusicItem(getMusicItem(track, artistName));
            }
        }
        
        if (artists.isEmpty()) {
        }
        
        ArrayList<String> artistsSorted = new ArrayList<String>(artists);
        Collections.sort(artistsSorted);
        
        mArtists.clear();
        mArtists.addAll(artistsSorted);
        
		// Both requeries run after mArtists has been refilled, so the artist cursor reports the
		// new count.
		mTrackListCursor.requery();
		mArtistListCursor.requery();
		
		notifyOnCursorRequeryListener();
	}
	
	/**
	 * The song as the customer's music model keeps it, with its artist (keyed by name, the value
	 * that the artist list hands on) and its album, reusing those the customer already holds.
	 */
	private MusicItem getMusicItem(Track track, String artistName) {
		MusicItem song = new MusicItem();
		song.setId(track.getId());
		// Metadata is non-null here, because the only caller passes an artist name read from this
		// track's metadata. A missing title falls back to the track name.
		String title = track.getMetadata().get(Metadata.Key.TITLE);
		song.setSongTitle(title != null ? title : track.getName());
		Artist artist = mCustomer.getArtists().get(artistName);
		// When the customer holds no artist under this name, one is built from the name alone.
		song.setArtist(artist != null ? artist : new Artist(artistName, artistName));
		String albumName = track.getMetadata().get(Metadata.Key.ALBUM);
		// A track without an album name gets no album.
		if (albumName != null) {
			MusicAlbum album = mCustomer.getMusicAlbums().get(albumName);
			song.setMusicAlbum(album != null ? album : new MusicAlbum(albumName, albumName));
		}
		return song;
	}

	public Cursor getTrackListCursor() {
		return mTrackListCursor;
	}
	
	public Cursor getArtistListCursor() {
		return mArtistListCursor;
	}
	
}

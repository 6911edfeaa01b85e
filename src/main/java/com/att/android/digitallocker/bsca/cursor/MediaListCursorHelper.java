/*
 * Keeps three cursors over the customer's media: all media, photos only and videos only.
 * retrieveData picks one of three sources from mItemId and mSearchQuery: the full media list, a
 * server search, or one album's contents. Each source replies through a callback that passes its
 * items to loadMedia. loadMedia keeps the items that pass isInSearchResults and fills the
 * all-media cursor from them. It then derives the photo and video lists from that cursor,
 * requeries all three and notifies the requery listener. The cursors are created in initCursors,
 * so loadMedia relies on that having run first.
 */
package com.att.android.digitallocker.bsca.cursor;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.att.android.digitallocker.activities.MediaMultiListActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.search.SearchMedia;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.Media;

import java.util.ArrayList;
import java.util.List;

public class MediaListCursorHelper extends BscaCursorHelper {

	private MediaCursor mAllMediaCursor;
	private MediaCursor mPhotosCursor;
	private MediaCursor mVideosCursor;

	public MediaListCursorHelper(final Context context, final String folderId,
			final OnCursorRequery listener, final String query, DigitalLockerApplication app) {
		super(context, folderId, listener, query, app);
		
		
	}

	@Override
	protected void initCursors() {
		mAllMediaCursor = new MediaCursor();
		mPhotosCursor = new MediaCursor();
		mVideosCursor = new MediaCursor();
	}

	@Override
	protected void initBscaAdapter() {
		
	}

	/**
	 * Keeps the search hits whose collections include a group whose id equals mItemId, ignoring
	 * case. Every result is cast to Media. A hit is added once for each matching group, so if the
	 * same id appears twice in its collections, the hit appears twice.
	 */
	private List<BscaObject> filterAlbumResults(List<BscaObject> searchResults) {
		List<BscaObject> resultList = new ArrayList<>();
		for (BscaObject searchMedia : searchResults) {
			List<BscaGroup> albums = ((Media) searchMedia).getCollections();
			if (albums != null) {
				for (BscaGroup album : albums) {
					if (album.getId().equalsIgnoreCase(mItemId)) {
						resultList.add(searchMedia);
					}
				}
			}
		}
		return resultList;
	}

	@Override
	public void retrieveData(int marker) {
		CachingModelLoader modelLoader = new CachingModelLoader(mCustomer);
		// No id and no query loads all media from the given marker. A query, with or without an
		// id, runs a server search that is narrowed to the album when an id is set. An id alone
		// loads that album's contents.
		if (mItemId == null && mSearchQuery == null) {
			
			modelLoader.loadAllMedia(mContext, marker, "creationdate",
					"dsc", allMediaSuccessListener, null ,false);
		} else if (mSearchQuery != null) {
			// The second argument is true only for the first search page, when no hits have been
			// gathered yet.
			final BSCAAdapter bscaAdapter = new BSCAAdapter(mContext, searchedItems.size() == 0);
			bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
				@Override
				public void onActionComplete(Action action) {
					if (action.isSuccessful() && action instanceof SearchMedia) {
						SearchMedia searchMediaAction = (SearchMedia) action;						
						// Hits build up across pages, so each reply reloads the cursors with every
						// hit so far, not only the new page. searchTotal keeps the server's
						// reported total.
						searchedItems.addAll(searchMediaAction.getResponse().getMedia());
						Log.d("MediaListCursor", "returned from searchMedia " + searchedItems.size());
						searchTotal = searchMediaAction.getResponse().getTotal();						
						if (mItemId == null) {							
							loadMedia(searchedItems);
						} else {							
							loadMedia(filterAlbumResults(searchedItems));
						}						
					}
				}
			});
			SearchMedia.Request searchMediaRequest = new SearchMedia.Request();
			searchMediaRequest.setQuery(mSearchQuery);
			searchMediaRequest.setSort("creationdate");
			searchMediaRequest.setOrder("dsc");
			// The search offset is the number of hits already held, not the marker argument. For
			// example, after 50 hits the next request starts at 50.
			searchMediaRequest.setMarker(searchedItems.size());			
			bscaAdapter.searchMedia(searchMediaRequest);
		} else if (mItemId != null) {
			// If the customer has no album with this id, nothing is loaded and no callback fires,
			// so the cursors keep their previous contents.
			if (mCustomer.getAlbum(mItemId) != null) {
				modelLoader.loadAlbumContents(mContext, mItemId, marker, "creationdate",
						"dsc", albumContentsSuccessListener, null, false);
			}
		}
	}

	private CachingModelLoader.LoadSuccessfulListener allMediaSuccessListener = new CachingModelLoader.LoadSuccessfulListener() {

		@Override
		public void onLoadComplete() {
			List<Media> allMedia = mCustomer.getCachedAllMedia();
			
			// A null or empty result leaves the cursors and the cache as they were.
			if( allMedia != null && allMedia.size() > 0 ) {
				 loadMedia( allMedia );
				 
				 //Pre-cache thumbnails
				 int precacheSize = 100;
				 // At most the first 100 items are pre-cached, in reverse order. With 30 items,
				 // indices 29 down to 0 are requested, each keyed by its media id.
				 int thumbsToPrecache = Math.min(allMedia.size(), precacheSize);
				 for(int i=thumbsToPrecache-1; i >= 0; i--) {
					 String id = allMedia.get(i).getId();					 
					 String url = MediaCursor.getSmallPreviewUrl(allMedia.get(i));
					 mImageManager.preCacheImage(id, url, ImageRetrievalManager.ImageType.THUMBNAIL);
				 }
					 
			}
		}
	};
	
	private CachingModelLoader.LoadSuccessfulListener albumContentsSuccessListener = new CachingModelLoader.LoadSuccessfulListener() {

		@Override
		public void onLoadComplete() {
			// The activity is told that the album load is done before the cursors are refilled and
			// the listener is notified.
			if (mContext instanceof MediaMultiListActivity) {
				((MediaMultiListActivity) mContext).onListAlbumContentsComplete();
			}
			loadMedia(mCustomer.getCachedAlbumContents(mItemId));
		}
	};

    public void loadMedia(final List<? extends BscaObject> media) {
        
        // Only items that pass isInSearchResults reach any of the three cursors.
        List<BscaObject> list = new ArrayList<>();
        for (BscaObject m : media) {
            if (isInSearchResults(m)) {
                list.add(m);
            }
        }
        mAllMediaCursor.setList(list);
        mAllMediaCursor.requery();
        
        // The photo and video lists come from the all-media cursor's current list, so that cursor
        // must be set before these two.
        mPhotosCursor.setList(mAllMediaCursor.getPhotos());
        mPhotosCursor.requery();
        
        mVideosCursor.setList(mAllMediaCursor.getVideos());
        mVideosCursor.requery();
        
        // Called once, after all three cursors have been requeried, so the listener sees
        // consistent counts.
        notifyOnCursorRequeryListener();
    }

	public Cursor getAllMediaCursor() {
		return mAllMediaCursor;
	}
	
	public Cursor getPhotosCursor() {
		return mPhotosCursor;
	}
	
	public Cursor getVideosCursor() {
		return mVideosCursor;
	}
	
}

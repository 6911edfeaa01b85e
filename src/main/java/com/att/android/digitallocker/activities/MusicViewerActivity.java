package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.edit.EditTrackDetailsActivity;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.bsca.cursor.MusicCursor;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.viewbinders.MusicListViewBinder;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.music.AddTracksToPlaylist;
import com.att.eds.digitallocker.bsca.actions.music.RemoveTracks;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.Track;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity responsible for displaying music tracks in a single gallery and the playlists that they belong to
 *
 */
public class MusicViewerActivity extends BaseViewerActivity {

	private static final String TAG = "DigitalLocker.MusicViewerActivity";
	private MediaPlayer mp;
	private boolean isPrepared = false;
   
    private TextView musicTitle;
    private TextView musicArtist;
    private ProgressDialog mProgressDialog;
    private String currentStreamUrl = null;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate()");
		// Bail on this activity if there are no tracks to show.
		boolean finishActivity = (getCachedCursor() == null);
		if(finishActivity) {
			finish();
		}
		// Default setup
    	super.onCreate(savedInstanceState, R.layout.item_viewer_music);
    	// super.onCreate still runs on the finishing path, so only this block is guarded.
    	if (!isFinishing()) {
	
    		// Sharing is not supported for music tracks.
    		mSharedActionButton.setClickable(false);
    		mSharedActionButton.setImageResource(R.drawable.share_icon_disabled);
			
    		musicTitle = (TextView)findViewById(R.id.musicTitle);
    		musicArtist = (TextView)findViewById(R.id.musicArtist);
    		setMusicInfo();
    	}
    
    }
    
    /**
     * Shows the title and artist of the track with id mItemId. It runs on create and on every
     * selection change.
     */
    private void setMusicInfo() {
    	
    	Customer customer = mApplication.getCustomer();
		Track track = customer.getTrack(mItemId);
		
		String title = track.getMetadata().get(Metadata.Key.TITLE);
		String artist = track.getMetadata().get(Metadata.Key.ARTIST);
		
		// Both fields are cleared first, so a track with no title or artist does not keep the
		// previous track's text.
		if (musicTitle != null) {
			musicTitle.setText("");
		}
		
		if (musicArtist != null) {
			musicArtist.setText("");
		}

		if ((title != null) && (musicTitle != null)) {
			musicTitle.setText(title);
		}
		
		if ((artist != null) && (musicArtist != null)) {
			musicArtist.setText(artist);
		}
    	
    }
    
    public void onBackPressed() {
    	// Stops streamed playback so audio does not continue after leaving the viewer.
    	if (mp != null) {
    		if (mp.isPlaying()) {
    			mp.stop();
    		}
    		mp.release();
    		mp = null;
    	}
        
        super.onBackPressed();	
    } 

    @Override
	protected void setImageAdapter() {
	
    	// Instantiate the view-binder and adapters.
		MusicListViewBinder viewBinder = new MusicListViewBinder(mApplication.getImageRetriever(), ImageRetrievalManager.ImageType.FULLSIZE);
	    
		// A track with a stream URL plays in place. Otherwise the preview URL goes to playUrl,
		// which subclasses may override.
		viewBinder.setOnMusicItemClickListener(new MusicListViewBinder.OnMusicItemClickListener() {
			@Override
			public void onMusicItemClick(String streamUrl, String previewUrl) {
				if (streamUrl != null) {
					playStreamingUrl(streamUrl, previewUrl);
				} else {
					playUrl(previewUrl);
				}
			}
		} );
		
	    Cursor cursor = getCachedCursor();
	    
	    // Maps the LARGE_PREVIEW_URL column to the image view and the OVERLAY column to the
	    // overlay view.
	    String[] from = new String[] { "LARGE_PREVIEW_URL", "OVERLAY" };
		int[] to = new int[] { R.id.image, R.id.imageOverlay }; 
	    mImageAdapter = new SectionedSimpleCursorAdapter(this, R.layout.item_viewer_gallery_item, cursor, from, to, 0, null);
	    mImageAdapter.setViewBinder(viewBinder);
	}
    
    /**
     * Returns a cursor over the tracks of the current group, the current search or all tracks
     * from the Application's customer object.
     */
	private Cursor getCachedCursor() {
    	Cursor cursor = null;
		Customer customer = ((DigitalLockerApplication)getApplication()).getCustomer();
		final Bundle bundle = getIntent().getExtras();

		// Extras only fill fields that are still null, so values already held in mGroupId or
		// mSearchQuery win over the intent.
		if (mGroupId == null) {
			mGroupId = bundle.getString("groupId");
		}
		if (mSearchQuery == null) {
			mSearchQuery = bundle.getString("searchQuery");
		}

    	if (customer != null) {
	    	// A group id takes precedence over a search query; with neither, all tracks are shown.
	    	// Search results are looked up under the query prefixed with "__SEARCH__".
	    	if (mGroupId != null) {
	    		cursor = customer.getTrackCursor(mGroupId);
	    	} else if (mSearchQuery != null) {
				cursor = customer.getTrackCursor("__SEARCH__" + mSearchQuery);
			} else {
	    		cursor = customer.getAllTracksCursor();
	    	}
    	}
    	
    	// This is null when there is no customer, which makes onCreate finish the activity.
    	return cursor;
    }
	
    @Override
	protected void onGalleryItemSelected(BscaCursor c) {
		super.onGalleryItemSelected(c);
		
		//if user switched between songs and is still playing the previous song, stop it and play the current song
		Track track = (Track) c.getCurrentObject();
		// Only acts while a stream is playing and the newly selected track has a different stream
		// URL. DRM-protected tracks are stopped but not streamed.
		if ((mp != null) && (mp.isPlaying())) {
			if (currentStreamUrl != null) {
				if (!currentStreamUrl.equals(track.getStreamUrl())) {
					mp.stop();
					if (!MusicCursor.isDrmProtected(track)) {
						playStreamingUrl(track.getStreamUrl(), MusicCursor.getTrackPreviewUrl(track));
					}
				}
			}
		}
		
	}
    
	@Override
	protected void setTitle() {
		int total = mGallery.getAdapter().getCount();
		// Gallery positions start at 0, so the third item of 10 shows "3 of 10".
		int selected = mGallery.getSelectedItemPosition() + 1;
		
		if (mGroupTitle == null) {
			mTitlebar.setText(getString(R.string.all_music) + " - " + selected + " of " + total);
		} else {
			mTitlebar.setText(mGroupTitle  + " - " + selected + " of " + total);
		}
		
    	// The title changes with every selection, so the track info is refreshed here too.
    	setMusicInfo();

	}
	
	@Override
	protected void startEditActivity() {
		int position = mGallery.getSelectedItemPosition();
		Object item = mGallery.getAdapter().getItem(position);
		
		Intent intent = new Intent(this, EditTrackDetailsActivity.class);
		
		if (item instanceof Cursor) {
			Cursor c = (Cursor) item;
			// Extras are added only when the adapter item is a cursor row; otherwise the editor
			// starts without them.
			intent.putExtra("ID", c.getString(c.getColumnIndex("ID")));
			intent.putExtra("SMALL_PREVIEW_URL", c.getString(c.getColumnIndex("SMALL_PREVIEW_URL")));
			if (mGroupId != null) {
				intent.putExtra("GROUP_ID", mGroupId);
			}
		}
		
		startActivityForResult(intent, EDIT_ITEM);
	}
	
	protected void playUrl(String url) {
		int position = mGallery.getSelectedItemPosition();
		Object item = mGallery.getAdapter().getItem(position);
		
		Intent intent = new Intent(getApplicationContext(), MusicPreviewActivity.class);
		
		if (item instanceof Cursor) {
			Cursor c = (Cursor) item;
			intent.putExtra("ID", c.getString(c.getColumnIndex("ID")));
			intent.putExtra("LARGE_PREVIEW_URL", c.getString(c.getColumnIndex("LARGE_PREVIEW_URL")));
		}
		
		intent.putExtra("url", url);
		intent.putExtra("icon", R.drawable.song_default);	
		intent.putExtra("playlistId", mGroupId);
		// The position is passed so the preview can return it; onActivityResult case 4 reselects
		// it. Request code 4 must match that case.
		intent.putExtra("currentItemPosition", position);
	
		startActivityForResult(intent, PLAY_ITEM);
	
	}
	
	/**
	 * Streams music from the given stream URL, falling back to the preview when playback fails.
	 * @param streamUrl the URL to stream from
	 * @param previewUrl the preview URL that is played if streaming fails
	 */
	protected void playStreamingUrl(String streamUrl, String previewUrl) {
		// Recorded before playback starts, because onGalleryItemSelected compares the newly
		// selected track against it.
		currentStreamUrl = streamUrl;
		if (mp != null) {
    		if (mp.isPlaying()) {
    			mp.stop();
    		}
    		mp.release();
    	}
		// One progress dialog is created and reused for every stream.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle("Loading...");
			mProgressDialog.setIndeterminate(true);
		}
		mProgressDialog.show();
		mp = new MediaPlayer();
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The callback's mp parameter shadows the field, so the null check tests the
				// player that was prepared.
				mProgressDialog.dismiss();
				if (mp != null) {
					isPrepared = true;
					mp.start();
				} else {
					isPrepared = false;
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.w(TAG, "onError(" + what + ", " + extra + ")");
				mProgressDialog.dismiss();
				synchronized (MusicViewerActivity.this) {
					if (!isPrepared) {
						Log.w(TAG, "MediaPlayer refused to play current item. Bailing on prepare.");
					}
				}
				// Falls back to the preview URL. Returning false makes MediaPlayer also call its
				// completion listener.
				MusicViewerActivity.this.playUrl(previewUrl);
				return false;
			}
		});
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				Log.d(TAG, "buffering update: " + percent + "%");
			}
		});
		mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Log.d(TAG, "MediaPlayer onInfo: " + what + ", " + extra);
				return false;
			}
		});
		try {
			// This holds the same lock that onError takes to read isPrepared. The stream type must
			// be set before prepareAsync.
			synchronized (MusicViewerActivity.this) {
				mp.reset();
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setDataSource(streamUrl);
				mp.prepareAsync();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mProgressDialog.dismiss();
			playUrl(previewUrl);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mProgressDialog.dismiss();
			playUrl(previewUrl);
		} catch (IOException e) {
			e.printStackTrace();
			mProgressDialog.dismiss();
			playUrl(previewUrl);
		}
	}
	
	protected String itemKeyExtra() {
		// The extra key under which this viewer passes its item ids.
		return "trackIds";
	}
	  
	  /**
	   * Creates dialog asking user to confirm delete track from the server.
	   */
		protected Dialog createConfirmDeleteDialog() {
			return createConfirmDeleteDialog(R.string.delete_track_prompt, R.string.delete_track_yes_label, R.string.delete_track_no_label);
		}

	    /**
	     * Creates dialog asking user to confirm a download of a full resolution file.
	     */
		protected Dialog createConfirmDownloadDialog() {
			return createConfirmDownloadDialog(R.string.download_file_message, R.string.yes, R.string.no, R.string.download_music_title);
		}
		
	    /**
	     * Pass appropriate data to controls placed in the bottom group box if we have music specific playlists retrieved.
	     */
	    private void loadPlaylists(Map<String, Playlist> playlists) {  	
	        // The list is rebuilt from scratch on each load. Checked groups are only ever added
	        // here and never removed.
	        mGroups = new ArrayList<>();
	        List<Playlist> sortedP = new ArrayList<Playlist>();
	        for (Playlist p : playlists.values()) {
	        	 sortedP.add(p);
	        }
	        sortByName(sortedP);
	        
	        // Get the list of playlist IDs that this track is a part of
	        Set<String> playlistIds = getCollectionsIds(getCurrentItem(mItemId), mGroupId);
	        for (Playlist group : sortedP) {
	            mGroups.add(group);
	            
	            // Check each of the playlists that we put into the user interface to see if it's one of the ones that this item is a member of.
            	if (playlistIds.contains(group.getId())) {
            		// The contains check avoids adding the same playlist twice when playlists
            		// reload.
            		if (!mCheckedGroups.contains(group)) {
            			mCheckedGroups.add(group);
            		}
            	}
	        }
	        
	        refreshGroupList();
		}
	    	
		/**
		 * Processes BSCA responses.  Playlist responses update the model immediately.
		 */
		@Override
		protected BSCAAdapter.OnActionListener initBscaActionListener() {
			return new BSCAAdapter.OnActionListener() {
				@Override
				public void onActionComplete(Action action) {
					// Failed add and remove actions still decrement mNumberOfUpdatesToGo below, so
					// the gallery refresh is not held back by a failure.
					if (action instanceof AddTracksToPlaylist || action instanceof RemoveTracks) {
						if (action.isSuccessful()) {
							mNumberOfSuccessfulUpdates++;
							if (action instanceof RemoveTracks) {
								RemoveTracks.Request request = (RemoveTracks.Request) action.getRequest();
								// The user has removed an item from the playlist from which they are viewing.
								// We take note of it and wait for the number of ToGo to hit 0.
								if (mGroupId != null && mGroupId.equals(request.getPlaylistId())) {
									mAmountRemoved++;
									setAmountRemoved(4);
									Log.d(TAG, "Item removed from the group");
									mRemovedFromCurrentGroup = true;
								}
							} else if (action instanceof AddTracksToPlaylist) {
								AddTracksToPlaylist.Request request = (AddTracksToPlaylist.Request) action.getRequest();
								// Add the item immediately to the local model
								Customer customer = mApplication.getCustomer();
								Track currentTrack = customer.getTrack(mItemId);
								// Additions go into the local model at once, using the track being
								// viewed rather than the tracks in the request.
								mApplication.getCustomer().addItemToGroup(currentTrack, request.getPlaylistId());
							}
						}
						mNumberOfUpdatesToGo--;

						if (mNumberOfUpdatesToGo >= 0) {
							Log.d(TAG,"Done with all updates, " + mNumberOfSuccessfulUpdates + " of " + mNumberOfUpdatesTotal + 
									"mNumberOfUpdatesToGo " + mNumberOfUpdatesToGo);
							BscaCursor cursor = (BscaCursor) mGallery.getSelectedItem();
							File file = (File) cursor.getCurrentObject();
							
							if (action instanceof RemoveTracks && action.isSuccessful()) {
								String playlistId = ((RemoveTracks) action).getRequest().getPlaylistId();
								// A removal from the viewed group is left in the local model until
								// the refresh, so the item stays visible until then.
								if (mGroupId == null || !mGroupId.equals(playlistId)) {
									// Remove the item immediately from the local model for any group other than the one being viewed
									mApplication.getCustomer().removeItemFromGroup(file, playlistId);
								}
							}

							// Only when the last update is complete and it's a removal from the currently viewed group, 
							// do we refresh - because we display everything locally until then
							if (mRemovedFromCurrentGroup && mNumberOfUpdatesToGo == 0) {
								mRemovedFromCurrentGroup = false;
								refreshGallery();
							}
						
						}
					} else {
						Log.d(TAG, "unknown action "+ String.valueOf(action.getClass()));
					}
				}
			};
		}

		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}

		@Override
		protected void retrieveGroups() {
			
			CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());
			
			CachingModelLoader.LoadSuccessfulListener successListener = new CachingModelLoader.LoadSuccessfulListener() {
				@Override
	            public void onLoadComplete() {
					
					// This runs only after the asynchronous playlist load completes.
					loadPlaylists(MusicViewerActivity.this.mApplication.getCustomer().getPlaylists());
	            	
	            }
			};
			
			modelLoader.loadPlaylists(this, successListener, null);
			
		}
		
		@Override
		public void setGroupThumbnail(BscaGroup group, ImageView groupThumbnailImageView, int position) {
			// The icon index is shifted by 2 and wraps. With 4 icons, position 0 uses icon 2 and
			// position 2 uses icon 0.
			groupThumbnailImageView.setImageResource(mPlaylistIcons[((position + 2) % mPlaylistIcons.length)]);
		}

		@Override
		protected File getCurrentItem(String id) {
			Customer customer = mApplication.getCustomer();
			return customer.getTrack(id);
		}

		@Override
		protected int getGroupType() {
			return DLConstants.GROUP_TYPE_PLAYLIST;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			// Variables for reading the result data...
			int newpos;
			BscaCursor cursor;
			
		    switch (requestCode) {
		    
		    	case PLAY_ITEM: 

		    		if (resultCode == Activity.RESULT_OK) {

		    			// The position defaults to 0 if the preview returned none.
		    			newpos = data.getIntExtra("currentItemPosition", 0);    			
		    			mGallery.setSelection(newpos); 

		    			cursor = (BscaCursor) mGallery.getSelectedItem();
		    			// Called directly so the streaming and title logic follow the restored
		    			// position.
		    			onGalleryItemSelected(cursor);
		    		}
				    break;
		    }

			// Any successful result reloads the groups, so membership changes made in a child
			// activity show at once.
			if (resultCode == Activity.RESULT_OK) {
				refreshGroupList(); // Reload the list so the item can be added to a group without clicking Done
				retrieveGroups();
				super.resetAddLayoutHeight();
			}
		}

		
		@Override
		protected void addItemToGroup(String trackId, String playlistId) {
			Customer customer = mApplication.getCustomer();
			Track track = customer.getTrack(trackId);
			
			// The full track comes from the customer model. The local model is updated later, in
			// the action listener, when the response arrives.
			AddTracksToPlaylist.Request request = new AddTracksToPlaylist.Request();
			request.setPlaylistId(playlistId);
			request.addTrack(track);
			Log.d(TAG, "adding to catalog " + playlistId);
			mBscaAdapter.addTracksToPlaylist(request);
		}

		@Override
		protected void removeItemFromGroup(String id, String playlistId) {
			// A removal request carries only the track id, so a bare Track holding just the id is
			// enough.
			Track track = new Track();
			track.setId(id);
			
			RemoveTracks.Request request = new RemoveTracks.Request();
			request.setPlaylistId(playlistId);
			request.addTrack(track);
			Log.d(TAG, "removing from the current catalog");
			mBscaAdapter.removeTracks(request);
		}

		@Override
		protected void clearCacheOnItemDelete() {
			// do nothing - nothing specific to music to do here
		}

		@Override
		protected String getDownloadMessage() {
			return getString(R.string.downloaded_notification);
		}
		
}

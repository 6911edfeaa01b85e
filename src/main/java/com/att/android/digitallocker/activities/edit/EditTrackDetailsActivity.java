/*
 * Shows a music track's details for renaming. It fills read-only fields from the customer's cached
 * track and its metadata, and lists as buttons the playlists whose ids the item's collection set
 * holds. renameIfUnique checks the new name against every cached track, and only then does
 * renameItem send an UpdateTrack request. The listener from initBscaActionListener applies a
 * confirmed rename to the cached track, the upload queue and the customer, and returns the new
 * name and id to the caller. Tapping a playlist button opens the music list screen, and an updated
 * result from it reloads the playlists.
 */
package com.att.android.digitallocker.activities.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.MusicMultiListActivity;
import com.att.android.digitallocker.async.ImageDownloadListener;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.MusicCursor;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.FlowLayout;
import com.att.android.digitallocker.utils.StorageUnit;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.music.UpdateTrack;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.Track;

import java.util.Map;
import java.util.Set;

public class EditTrackDetailsActivity extends EditItemDetailsActivity {

	private static final String TAG = "DigitalLocker.EditTrackDetailsActivity";

	protected FlowLayout mCategoryButtonList;

	protected TextView mDisplayCategoryNone;

    protected ImageView mSongThumbnail;
    private Button mCancelButton; 
	private Button mDoneButton;

	// Icons cycled through for playlist thumbnails
	private int[] mPlaylistIcons = new int[] {
			R.drawable.playlist_001, R.drawable.playlist_002,
			R.drawable.playlist_003, R.drawable.playlist_004,
			R.drawable.playlist_005, R.drawable.playlist_006,
			R.drawable.playlist_007, R.drawable.playlist_008,
			R.drawable.playlist_009, R.drawable.playlist_010,
			R.drawable.playlist_011, R.drawable.playlist_012,
	};

	/**
	 * Advanced on every setGroupThumbnail call and never reset in this class, so icons keep
	 * cycling across reloads of the playlist list.
	 */
	private int mCurrentGroupPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/******** initializeControls ********/
	@Override
	protected void initializeControls() {
		
		// The layout has to be set before referenceControls, the superclass and every findViewById
		// below can find views in it.
		setContentView(R.layout.edit_song_details);
		referenceControls();
		
		super.initializeControls();
		
		Customer customer = mApplication.getCustomer();
		// The track for mItemId is read without a null check, so it must already be in the
		// customer's cache.
		Track track = customer.getTrack(mItemId);
		mCancelButton=(Button) findViewById(R.id.song_cancelButton);
		mDoneButton=(Button) findViewById(R.id.song_doneButton);
		mDoneButton.setVisibility(View.GONE);
		// Cancel button closes this screen
		mCancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
			finish();
			}
		});
		
		
		mEditSongArtistText = (TextView) findViewById(R.id.edit_artist_name_text);
		mEditSongAlbumText=(TextView) findViewById(R.id.edit_song_album_text);
		mEditSongGenreText=(TextView) findViewById(R.id.edit_song_genre_text);
		
		mEditSongName = (TextView) findViewById(R.id.edit_song_name);

		mEditSongFileType = (TextView) findViewById(R.id.edit_song_type);
		mEditSongSize = (TextView) findViewById(R.id.edit_song_size);
		// The name is edited without its extension, as kickOffSaveActivity compares it.
		if (track.getName().lastIndexOf('.') > 0) {
			mEditTitleText.setText(track.getName().substring(0, track.getName().lastIndexOf('.')));
		} else {
			mEditTitleText.setText(track.getName());
		}
		
		if (track.getMetadata() != null) {
			// A metadata value that is present is shown and made non-focusable and non-clickable,
			// so it displays but cannot be edited. A missing artist or title leaves that view as
			// the layout set it.
			if(track.getMetadata().containsKey(Metadata.Key.ARTIST))
			{
				String artist = track.getMetadata().get(Metadata.Key.ARTIST);
				mEditSongArtistText.setText(artist);
				mEditSongArtistText.setFocusable(false);
		        mEditSongArtistText.setClickable(false);
			}
			if(track.getMetadata().containsKey(Metadata.Key.TITLE))
			{
				String title = track.getMetadata().get(Metadata.Key.TITLE);
				mEditSongName.setText(title);
				mEditSongName.setFocusable(false);
		        mEditSongName.setClickable(false);
			}
			
		// Format, size, album and genre are filled only when the track has metadata, because they
		// sit inside this block.
		String format = track.getFormat();
		// A null or empty format becomes "Unknown Type" and shows as "UNKNOWN TYPE music"; "mp3"
		// shows as "MP3 music".
		if(format==null||"".equals(format))
		{
			format="Unknown Type";
		}
		mEditSongFileType.setText(format
				.toUpperCase() + " music");
		mEditSongFileType.setFocusable(false);
        mEditSongFileType.setClickable(false);
		
		long contentSize=track.getContentSize();
		    // StorageUnit.formatString turns contentSize into display text, followed by " in
		    // size".
		    mEditSongSize.setText(StorageUnit.formatString(contentSize)
				+ " in size");
		    mEditSongSize.setFocusable(false);
	        mEditSongSize.setClickable(false);
		
		if(track.getMetadata().containsKey(Metadata.Key.ALBUM))
		{
			String album = track.getMetadata().get(Metadata.Key.ALBUM);
			mEditSongAlbumText.setText(album);
			mEditSongAlbumText.setFocusable(false);
	        mEditSongAlbumText.setClickable(false);
		}else
		{
			// An absent album or genre shows "N/A" and skips the setFocusable and setClickable
			// calls that present values get.
			mEditSongAlbumText.setText("N/A");
		}
		if(track.getMetadata().containsKey(Metadata.Key.GENRE))
		{
			String album = track.getMetadata().get(Metadata.Key.GENRE);
			mEditSongGenreText.setText(album);
			mEditSongGenreText.setFocusable(false);
	        mEditSongGenreText.setClickable(false);
		}else
		{
			mEditSongGenreText.setText("N/A");
		}
		}
	}
	
	/******** getCurrentItem ********/
	@Override
	protected File getCurrentItem(String itemId) {
		
		Customer customer = mApplication.getCustomer();
		// Item ids are resolved against the customer's cached tracks; loadPlaylists calls this
		// twice for the same id.
		return customer.getTrack(itemId);
	}
	
	/******** renameItem ********/
	@Override
	protected void renameItem(String itemId, String newName) {
		// The request carries a new Track holding only the id and new name; the cached
		// customer track is renamed once the server confirms.
		Track track = new Track();
		track.setId(itemId);
		track.setName(newName);
		UpdateTrack.Request request = new UpdateTrack.Request();
		request.setTrack(track);
		// The rename is only sent here. Its outcome arrives later through the listener built in
		// initBscaActionListener.
		mBscaAdapter.updateTrack(request);
	}
	
	/******** renameIfUnique ********/
	@Override
	protected void renameIfUnique(String itemId, String text) {
		// The new name keeps the track's extension; a name another cached track has is refused.
		String newName = addExtension(itemId, text);
		// If the customer has no track cursor, no duplicate check runs and the rename goes ahead.
		MusicCursor allTracks = mApplication.getCustomer().getAllTracksCursor();
		if (allTracks != null) {
			for (BscaObject other : allTracks.getOriginalList()) {
				// The comparison is exact and case-sensitive on the full name with its extension,
				// so "Song.mp3" and "song.mp3" do not clash.
				if (newName.equals(other.getName())) {
					showDuplicateNameDialog();
					return;
				}
			}
		}
		renameItem(itemId, newName);
	}

	/******** initBscaActionListener ********/
	@Override
	protected BSCAAdapter.OnActionListener initBscaActionListener() {
		return new BSCAAdapter.OnActionListener() {
			public void onActionComplete(Action action) {
				// Only UpdateTrack results are handled; any other action is just logged.
				if (action instanceof UpdateTrack) {
					if (action.isSuccessful()) {

						UpdateTrack.Request request = (UpdateTrack.Request) action
						.getRequest();
						
						UpdateTrack.Response response = (UpdateTrack.Response) action
								.getResponse();

						// An existing mReturnData is reused so its extras are kept; it is created
						// only when absent.
						if (mReturnData == null) {
							mReturnData = new Intent();
						}
						mReturnData.putExtra("NEW_ITEM_NAME", request.getTrack().getName());
						mReturnData.putExtra("NEW_ITEM_ID", response.getTrack().getId());
						// The cached track is looked up by the old mItemId, because the response
						// can carry a different id for the renamed track.
						File item = mApplication.getCustomer().getTrack(mItemId);
						item.setName(request.getTrack().getName());
						// The upload queue entry moves from item.getId() to the new id. This call
						// comes before customer.updateItemId so that item.getId() still gives the
						// old id here.
						UploadQueueItems.updateUcmId(mApplication.getApplicationContext(),
								mApplication.getLastUserIdHash(), item.getId(), response.getTrack().getId());
						mApplication.getCustomer().updateItemId(item, response.getTrack().getId());
						Log.d(TAG, "Item renamed");
						// The caller gets RESULT_ITEM_RENAMED, with the new name in NEW_ITEM_NAME
						// and the server's id in NEW_ITEM_ID.
						setResult(DLConstants.RESULT_ITEM_RENAMED, mReturnData);
						finish();
					}
					// Set after any UpdateTrack result, whether it failed or succeeded.
					mRenamed = true;
				} else {
					Log.d(TAG, "unknown action " + action.getClass());
				}
			}
		};
	}

	/******** savePlaylistsInCustomer ********/
	private void savePlaylistsInCustomer(Map<String, Playlist> playlists) {
		
		Customer customer = mApplication.getCustomer();

		customer.setPlaylists(playlists);
	}

	/******** retrieveGroups ********/
	@Override
	protected void retrieveGroups() {

		// Buttons are built only when the loader calls onLoadComplete. They read the playlists
		// back from the customer, not from the loader.
		CachingModelLoader.LoadSuccessfulListener successListener = new CachingModelLoader.LoadSuccessfulListener(){

			@Override
			public void onLoadComplete() {
				loadPlaylists(mApplication.getCustomer().getPlaylists());
			}};
			
		CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());
		modelLoader.loadPlaylists(this, successListener, null);
	}

	/******** loadPlaylists ********/
	private void loadPlaylists(Map<String, Playlist> playlists) {

		FlowLayout.LayoutParams flowLP = new FlowLayout.LayoutParams(5, 5);

		// The returned id set decides which playlists get a button and whether "None" is shown.
		Set<String> collectionsIds = getCollectionsIds(
				getCurrentItem(mItemId), mGroupId);

		File currentItem = getCurrentItem(mItemId);
		mContainerGroupList = (FlowLayout) findViewById(R.id.category_list);
		// Cleared first, so a reload after onActivityResult replaces the buttons instead of adding
		// a second set.
		mContainerGroupList.removeAllViews();
		for (Playlist playlist : playlists.values()) {
			if (collectionsIds.contains(playlist.getId())) {
				Button btnPlaylistButton = new Button(this, null, android.R.attr.buttonStyleSmall);
				// The playlist is kept as the view's tag, and the click handler reads it back to
				// open the right list.
				btnPlaylistButton.setTag(playlist);
				btnPlaylistButton.setText(playlist.getName());
				btnPlaylistButton
				.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.black_container));
				btnPlaylistButton.setTextColor(getResources().getColor(
						R.drawable.att_blue));

				btnPlaylistButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startMusicListActivity((BscaGroup) v.getTag());	
						}
					});
				mContainerGroupList.addView(btnPlaylistButton, flowLP);
			}
		}
		// show "None" when the item is in no playlist
		if (collectionsIds.size() == 0) {
			TextView mDisplayNone = new TextView(this);
			mDisplayNone.setText(getResources().getString(R.string.none));
			mContainerGroupList.addView(mDisplayNone, flowLP);
		}

	}

	/******** startMusicListActivity ********/
	protected void startMusicListActivity(BscaGroup playlist) {

		Intent intent = new Intent(this, MusicMultiListActivity.class);

		// A null playlist opens the list with itemCount 0 and without the groupId and groupTitle
		// extras.
		if (playlist != null) {
			Bundle b = new Bundle();
			b.putString("groupId", playlist.getId());
			b.putString("groupTitle", playlist.getName());
			intent.putExtra("itemCount", playlist.getCount());
			intent.putExtras(b);
		} else {
			intent.putExtra("itemCount", 0);
		}
		// onActivityResult checks request code 20 to decide whether to reload the playlists.
		startActivityForResult(intent, 20);
	}

	/******** onActivityResult ********/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 20: music list screen, result 7: playlists need refreshing
		if (requestCode == 20) {
			// Any other result from the list screen leaves the playlists as they are.
			if (resultCode == DLConstants.RESULT_UPDATED) {
				retrieveGroups();
			}
		} else {
			// Other request codes are passed to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/******** setItemThumbnail ********/
	@Override
	protected void setItemThumbnail(Intent intent) {

		mSongThumbnail = (ImageView) findViewById(R.id.songthumbnail);

		String thumbUrl = intent.getStringExtra("SMALL_PREVIEW_URL");
		if (thumbUrl != null) {
			// The memory cache, keyed by item id and thumbnail type, is checked first. Only on a
			// miss is the URL fetched, with list_thumb_song given to the listener as its default
			// image.
			Bitmap bitmap = mApplication.getImageRetriever()
					.getMemoryCachedImage(mItemId, ImageRetrievalManager.ImageType.THUMBNAIL);
			if (bitmap != null) {
				mSongThumbnail.setImageBitmap(bitmap);
			} else {
				if (mSongThumbnail == null) {
					Log.d("thumbnail", "test");
				}
				ImageDownloadListener listener = new ImageDownloadListener(
						mSongThumbnail, R.drawable.list_thumb_song, thumbUrl);
				mApplication.getImageRetriever().retrieveImage(mItemId,
						thumbUrl, ImageRetrievalManager.ImageType.THUMBNAIL, listener);
			}
		} else {
			// Without a preview URL, the default song image is shown and nothing is fetched.
			mSongThumbnail.setImageResource(R.drawable.list_thumb_song);
		}
	}

	/******** setGroupThumbnail ********/
	@Override
	public void setGroupThumbnail(BscaGroup group,
			ImageView groupThumbnailImageView, int position) {
		// The icon comes from the running counter, not from position. The first call gets index 0,
		// and the 13th call gets 12 % 12 = 0 again.
		groupThumbnailImageView.setImageResource(mPlaylistIcons[mCurrentGroupPosition++
				% mPlaylistIcons.length]);		
	}

	/******** getGroupType ********/
	@Override
	protected int getGroupType() {
		// Reports playlists as the group type of this screen.
		return DLConstants.GROUP_TYPE_PLAYLIST;
	}

}

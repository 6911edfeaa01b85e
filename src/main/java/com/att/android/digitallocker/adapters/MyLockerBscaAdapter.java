/*
 * Feeds a list view that shows one kind of group (albums, playlists or folders), chosen by the
 * group type. Row 0 is an all-items summary with a total count. Row 1 is a section header with a
 * new-group button. Every later row shows the group at index position minus 2 of mGroupsArrayList.
 * Each retrieve method starts two loads through CachingModelLoader, one for the total and one for
 * the groups, and each completion sets one of two flags; only when both are set does the hosting
 * MyLockerActivity get refreshScreen and the list get notified. The per-type caches are sorted
 * copies of the customer's maps, and mGroupsArrayList points at the current type's cache or at a
 * filtered list published by getFilter.
 */
package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.tabs.MyLockerActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageDownloadListener;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Playlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The context given to the constructor must be a MyLockerActivity whenever a retrieve method runs,
 * because the load callbacks cast it to show and hide the progress bar and to refresh the screen.
 */
public class MyLockerBscaAdapter extends BaseAdapter implements Filterable{

	private static final String TAG = "DigitalLocker.MyLockerBscaAdapter";

	/**
	 * These view type values must stay within 0 to getViewTypeCount() - 1, because the list view
	 * uses them to pick which recycled views to hand back.
	 */
	private static final int VIEW_TYPE_ALL_ITEMS = 0;
	private static final int VIEW_TYPE_GROUP_SECTION_HEADER = 1;
	private static final int VIEW_TYPE_GROUP_INFO = 2;
	private static final int VIEW_TYPE_NO_MUSIC_MESSAGE = 3;

	private final LayoutInflater mInflater;
	private Context mContext;
	private Customer mCustomer;
	private View.OnClickListener mNewGroupButtonListener;
	private List<Album> mAlbumsList;
	private List<Playlist> mPlaylistsList;
	private List<Folder> mFoldersList;
	private int mGroupType;
	/**
	 * Supplies the rows from position 2 onward, and both getCount and getItem read it. It aliases
	 * one of the three caches or a filter result, and is null only for an unrecognised group type.
	 */
	private List<? extends BscaGroup> mGroupsArrayList;

	private ImageRetrievalManager mImageDownloader;
	
	private Filter mFilter;

	/**
	 * These two completion flags are shared by the two async loads of a retrieve. Both are cleared
	 * before the loads start, and every completion path checks both, so the screen refreshes once,
	 * after whichever load finishes last.
	 */
	private boolean isAllItemLoadComplete = false;
	private boolean isAllGroupLoadComplete = false;

	/**
	 * These are the totals shown in the all-items row for playlists, albums and folders
	 * respectively. They are written by the load callbacks or by the public setters.
	 */
	private int mTrackCount = 0;
	private int mMediaCount = 0;
	private int mFileCount = 0;

	/**
	 * Icons cycle by row position. For folders, position 2 gets index 2, and position 11 wraps
	 * back to index 2 (11 % 9). For playlists, position 14 gives 14 % 12 = 2.
	 */
	private int[] mFolderIcons = {R.drawable.folder_001,R.drawable.folder_002,R.drawable.folder_003,R.drawable.folder_004,R.drawable.folder_005,R.drawable.folder_006,R.drawable.folder_007,R.drawable.folder_010,R.drawable.folder_012};
	private int[] mPlaylistIcons = {R.drawable.playlist_001,R.drawable.playlist_002,R.drawable.playlist_003,R.drawable.playlist_004,R.drawable.playlist_005,R.drawable.playlist_006,R.drawable.playlist_007,R.drawable.playlist_008,R.drawable.playlist_009,R.drawable.playlist_010,R.drawable.playlist_011,R.drawable.playlist_012};
	
	public MyLockerBscaAdapter(Context context, Customer customer) {
		// group type 1: albums
		this (context, customer, DLConstants.GROUP_TYPE_ALBUM);
	}
	
	public MyLockerBscaAdapter(Context context, Customer customer, int groupType) {
		super();

		// The inflater is obtained once here and reused by every row builder.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCustomer = customer;
		mContext = context;
        DigitalLockerApplication mApp = (DigitalLockerApplication) mContext.getApplicationContext();
        // The image retriever comes from the application object, so its caches are shared with
        // anything else that uses it.
        mImageDownloader = mApp.getImageRetriever();
        

		// No retrieval is started here. With the caches still null, mGroupsArrayList becomes an
		// empty list for a known type, and getCount starts at 2.
		setGroupType(groupType);
	}


	@Override
	public int getItemViewType(int position) {

		int viewType;

		// The view type depends only on the position, never on the group type: 0 is the all-items
		// row, 1 is the header, and anything else is a group row.
		switch (position) {

		case 0:
			viewType = VIEW_TYPE_ALL_ITEMS;
			break;
		case 1:
			viewType = VIEW_TYPE_GROUP_SECTION_HEADER;
			break;
		default:
			viewType = VIEW_TYPE_GROUP_INFO;
		}

		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// One view type is declared per constant, so a recycled view is only passed to the builder
		// that created it.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// Positions 0 and 1 have no group and return null. From position 2 on, the index is
		// position - 2, so position 2 reads index 0.
		Object o = null;

		// group type 2: playlists
		if (mGroupType == DLConstants.GROUP_TYPE_PLAYLIST && position >= 2 && position - 2 < mPlaylistsList.size() ) {
			// For playlists the index is also checked against mPlaylistsList's size. With 3
			// playlists, position 5 (index 3) returns null instead of being read.
			o = mGroupsArrayList.get(position - 2);
		} else if (position >= 2 && mGroupType != DLConstants.GROUP_TYPE_PLAYLIST) {
			// Other types index without a bound check; an out-of-range index makes the list throw,
			// which getGroupInfoRow catches.
			o = mGroupsArrayList.get(position - 2);
		}

		return o;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so the same group can get a different id after
		// filtering or a reload.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retval = null;

		switch (getItemViewType(position)) {
			case VIEW_TYPE_ALL_ITEMS:
				retval = getAllItemsRow(position, convertView, parent);
				break;
			case VIEW_TYPE_GROUP_SECTION_HEADER:
				retval = getGroupSectionHeader(position, convertView, parent);
				break;
			case VIEW_TYPE_GROUP_INFO:
				retval = getGroupInfoRow(position, convertView, parent);
				break;
			case VIEW_TYPE_NO_MUSIC_MESSAGE:
				retval = getNoMusicMessage(position, convertView, parent);
				break;
			default:
				break;
		}


		return retval;
	}
	
	/**
	 * Builds the empty-playlist message row. Its holder has no fields; the holder only marks the
	 * view as this kind of row.
	 */
	private View getNoMusicMessage (int position, View convertView, ViewGroup parent){
		View v = convertView;
        NoMusicMessageViewHolder holder;

	    // A ViewHolder keeps references to children views to avoid unneccessary calls
	    // to findViewById() on each row.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.no_music_play, null);
            holder = new NoMusicMessageViewHolder();
            v.setTag(holder);
        } else {
            holder = (NoMusicMessageViewHolder)v.getTag();
        }
        
        // the message is only shown for playlists
        switch ( mGroupType ) {
	        case DLConstants.GROUP_TYPE_PLAYLIST:
	        	v.setVisibility(View.VISIBLE);
	        	break;
	        default:
	        	v.setVisibility(View.GONE);
        }
        
        v.setBackgroundResource(R.drawable.white_bottom_list_cell);

		return v;
	}

	/**
	 * Builds row 0. The label, count and icon all follow mGroupType, and the count is the total
	 * set by the matching load callback; for example, an mMediaCount of 42 shows "(42)".
	 */
	private View getAllItemsRow(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        AllItemsViewHolder holder;

	    // A ViewHolder keeps references to children views to avoid unneccessary calls
	    // to findViewById() on each row.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.all_items_row, null);
            holder = new AllItemsViewHolder();
            holder.allItemsTextView = (TextView) v.findViewById(R.id.allItemsTextView);
            holder.allItemsCountTextView = (TextView) v.findViewById(R.id.allItemsCountTextView);
            holder.thumbnailImageView = (ImageView) v.findViewById(R.id.thumbnail);
            v.setTag(holder);
        } else {
            holder = (AllItemsViewHolder)v.getTag();
        }

		// For an unrecognised group type, nothing is set, so a recycled view keeps its earlier
		// texts.
		switch(mGroupType) {
		case DLConstants.GROUP_TYPE_ALBUM:
			holder.allItemsTextView.setText(R.string.all_media);
			holder.allItemsCountTextView.setText("("+mMediaCount+")");

			holder.thumbnailImageView.setImageResource(R.drawable.list_thumb_album);
			break;

		case DLConstants.GROUP_TYPE_PLAYLIST:
			holder.allItemsTextView.setText(R.string.all_music);
			holder.allItemsCountTextView.setText("("+mTrackCount+")");
			holder.thumbnailImageView.setImageResource(R.drawable.playlist_001);
			break;

		case DLConstants.GROUP_TYPE_FOLDER:
			holder.allItemsTextView.setText(R.string.all_files);
			holder.allItemsCountTextView.setText("("+mFileCount+")");
			holder.thumbnailImageView.setImageResource(R.drawable.folder_001);
			break;

		default:
			break;
		}


		return v;
	}

	@Override
	public int getCount() {

		// The count is two fixed rows (all items and header) plus one row per group, so an empty
		// list still yields 2 rows.
		return mGroupsArrayList.size() + 2;
	}

	private View getGroupInfoRow(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        GroupInfoViewHolder holder;
		
	    // A ViewHolder keeps references to children views to avoid unneccessary calls
	    // to findViewById() on each row.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.group_info_row, null);
            holder = new GroupInfoViewHolder();
            holder.groupNameTextView = (TextView) v.findViewById(R.id.groupNameTextView);
            holder.groupCountTextView = (TextView) v.findViewById(R.id.groupCountTextView);
            holder.thumbnailImageView = (ImageView) v.findViewById(R.id.thumbnail);
            v.setTag(holder);
        } else {
            holder = (GroupInfoViewHolder)v.getTag();
        }
        
		BscaGroup theGroup = null;
		try {
			// Positions past the playlist list come back as null. Texts are cleared when no group
			// is found.
			theGroup = (BscaGroup) getItem(position);
		}
		catch (Exception e){
			// Any exception from getItem, such as an out-of-range index, is logged at debug level,
			// and the row continues with theGroup still null.
			Log.d(TAG, "suppressing an exception from getItem");
		}

		if(theGroup != null ){
			holder.groupCountTextView.setText("("+theGroup.getCount()+")");
			holder.groupNameTextView.setText(theGroup.getName());
		} else {
			holder.groupCountTextView.setText("");
			holder.groupNameTextView.setText("");
		}
		
		switch(mGroupType) {
		// The placeholder is set first, so a recycled view never keeps the previous album's
		// picture while a new one loads.
		case DLConstants.GROUP_TYPE_ALBUM:
			holder.thumbnailImageView.setImageResource(R.drawable.list_thumb_album);
			if(theGroup instanceof Album){
				Album album = (Album) theGroup;
				String url = MediaCursor.getSmallPreviewUrl(album);
				// The image view's tag is set to this URL, and the same URL is passed to
				// ImageDownloadListener below.
				holder.thumbnailImageView.setTag(url);
				String mediaId = theGroup.getId();
				if ( url != null ) {
					// The memory cache is keyed by the album id, not the URL. A hit is shown at
					// once; a miss starts an asynchronous retrieval whose listener receives the
					// view, the placeholder and the URL.
					Bitmap image = mImageDownloader.getMemoryCachedImage(mediaId,  ImageRetrievalManager.ImageType.THUMBNAIL );
					if (image != null) {
						holder.thumbnailImageView.setImageBitmap(image);
					} else {
						ImageDownloadListener image_listener = new ImageDownloadListener(holder.thumbnailImageView, R.drawable.list_thumb_album, url);
						mImageDownloader.retrieveImage(mediaId,url,  ImageRetrievalManager.ImageType.THUMBNAIL, image_listener );
					}
	
				}
			}
			break;
	        	
		case DLConstants.GROUP_TYPE_PLAYLIST:
			holder.thumbnailImageView.setImageResource(mPlaylistIcons[position % mPlaylistIcons.length]);
			break;
			
		case DLConstants.GROUP_TYPE_FOLDER:
			holder.thumbnailImageView.setImageResource(mFolderIcons[position % mFolderIcons.length]);
			break;
		default:
			// Resource id 0 leaves the thumbnail with no image.
			holder.thumbnailImageView.setImageResource( 0 );
			break;
		}
		
		// The last group sits at position size + 1, so that row and any beyond it get the
		// bottom-cell background. With 3 groups, position 4 is the bottom row, and positions 2 and
		// 3 are middle rows.
		if ( position >= (mGroupsArrayList.size() + 1) ) {
			v.setBackgroundResource(R.drawable.white_bottom_list_cell);
		} else
		{
			v.setBackgroundResource(R.drawable.white_middle_list_cell);
		}
		return v;
	}

	private View getGroupSectionHeader(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        NewGroupViewHolder holder;

	    // A ViewHolder keeps references to children views to avoid unneccessary calls
	    // to findViewById() on each row.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.new_group_row, null);
            holder = new NewGroupViewHolder();
            holder.newGroupButton = (Button) v.findViewById(R.id.newGroupButton);
            holder.newGroupLabel = (TextView) v.findViewById(R.id.groupRowLabel);
            v.setTag(holder);
        } else {
            holder = (NewGroupViewHolder)v.getTag();
        }
		
		// The listener is reapplied on every bind, so a listener set later through
		// setNewGroupButtonListener reaches recycled headers once the list rebinds.
		holder.newGroupButton.setOnClickListener(mNewGroupButtonListener);
		
		switch(mGroupType) {
		case DLConstants.GROUP_TYPE_ALBUM:
			holder.newGroupLabel.setText(R.string.albums);
			holder.newGroupButton.setText(R.string.new_album_button_text);
			break;
			
		case DLConstants.GROUP_TYPE_PLAYLIST:
			holder.newGroupLabel.setText(R.string.playlists);
			holder.newGroupButton.setText(R.string.new_playlist_button_text);
			
			break;
			
		case DLConstants.GROUP_TYPE_FOLDER:
			holder.newGroupLabel.setText(R.string.folders);
			holder.newGroupButton.setText(R.string.new_folder_button_text);
			break;
			
		default:
			break;
		}
		
		if ( 0 == mGroupsArrayList.size() ) {
			// no group rows follow the header
			v.setBackgroundResource(R.drawable.gray_bottom_list_cell);
		} else
		{
			v.setBackgroundResource(R.drawable.gray_middle_list_cell);
		}

		return v;
	}

	/**
	 * The notify call makes the header row rebind and pick up the new listener.
	 */
	public void setNewGroupButtonListener(View.OnClickListener newGroupButtonListener) {
		mNewGroupButtonListener = newGroupButtonListener;
		notifyDataSetChanged();
	}
	
	public View.OnClickListener getNewGroupButtonListener(){
		return mNewGroupButtonListener;
	}

	public void setGroupType(int groupType) {
		setGroupType(groupType, false, false);
	}

	/**
	 * Switches the display mode. It optionally starts retrieval for the new type, then points
	 * mGroupsArrayList at that type's cache and redraws.
	 */
	public void setGroupType(int groupType, boolean performRetrieve, boolean empty_upload){
		this.mGroupType = groupType;
		if ( performRetrieve )
		{
			retrieveCurrentGroup(empty_upload);
		}
		// This uses whichever cache is set at this moment, which may be an empty list until the
		// loads finish. The load callbacks later replace mGroupsArrayList if the mode still
		// matches.
		refreshGroupArray();
		notifyDataSetChanged(); 
	}
	
	/**
	 * Chooses the retrieve method for the current type; an unrecognised type starts no load.
	 */
	private void retrieveCurrentGroup(boolean empty_upload){
		switch (mGroupType) {
		case DLConstants.GROUP_TYPE_ALBUM:
			retrieveAlbums();
			break;
		case DLConstants.GROUP_TYPE_PLAYLIST:
			retrievePlaylists();
			break;
		case DLConstants.GROUP_TYPE_FOLDER:
			retrieveFolders();
			break;
		}
	}
	
	public void reloadCurrentGroup() {
		
		reloadCurrentGroup( false );
	}
	
	/**
	 * Starts the same two-load retrieval as setGroupType with performRetrieve true, but keeps the
	 * current mode and does not touch mGroupsArrayList until the callbacks run.
	 */
	public void reloadCurrentGroup( boolean forceReload ) {
		switch (mGroupType) {
		case DLConstants.GROUP_TYPE_ALBUM:
			retrieveAlbums();
			break;
		case DLConstants.GROUP_TYPE_PLAYLIST:
			retrievePlaylists();
			break;
		case DLConstants.GROUP_TYPE_FOLDER:
			retrieveFolders();
			break;
		}
	}

	/**
	 * A null cache becomes a fresh empty list rather than null, so getCount can safely add 2 to
	 * its size; only an unrecognised type leaves null.
	 */
	private void refreshGroupArray(){
		switch (mGroupType) {
		case DLConstants.GROUP_TYPE_ALBUM:
			if(mAlbumsList == null)
				mGroupsArrayList = new ArrayList<BscaGroup>(); 
			else
				mGroupsArrayList = mAlbumsList;				
			break;
		case DLConstants.GROUP_TYPE_PLAYLIST:
			if(mPlaylistsList == null)
				mGroupsArrayList = new ArrayList<BscaGroup>(); 
			else
				mGroupsArrayList = mPlaylistsList;				
			break;
		case DLConstants.GROUP_TYPE_FOLDER:
			if(mFoldersList == null)
				mGroupsArrayList = new ArrayList<BscaGroup>(); 
			else
				mGroupsArrayList = mFoldersList;				
			break;
		default:
			mGroupsArrayList = null;
		}
		
	}
	
	/**
	 * Makes the same choice as refreshGroupArray but always returns the unfiltered cache. The
	 * filter searches this, so each new constraint starts from every group, not from the previous
	 * result.
	 */
	private List<? extends BscaGroup> fullGroupList(){
		switch (mGroupType) {
		case DLConstants.GROUP_TYPE_ALBUM:
			return mAlbumsList == null ? new ArrayList<BscaGroup>() : mAlbumsList;
		case DLConstants.GROUP_TYPE_PLAYLIST:
			return mPlaylistsList == null ? new ArrayList<BscaGroup>() : mPlaylistsList;
		case DLConstants.GROUP_TYPE_FOLDER:
			return mFoldersList == null ? new ArrayList<BscaGroup>() : mFoldersList;
		default:
			return null;
		}
	}
	
	/**
	 * Starts two loads on one loader: the all-media list, which gives the total and drives
	 * thumbnail precaching, and the album map. The progress bar is shown before each load and
	 * hidden on its success or failure.
	 */
	private void retrieveAlbums() {
		
		CachingModelLoader modelloader = new CachingModelLoader(mCustomer);
		CachingModelLoader.LoadSuccessfulListener listener = new CachingModelLoader.LoadSuccessfulListener()
		{
			@Override
			public void onLoadComplete() {
				mMediaCount = mCustomer.getAllMediaTotal();
				isAllItemLoadComplete = true;
				// The screen is refreshed here only if the album load already finished; otherwise
				// loadAlbums does it when it completes.
				if (isAllGroupLoadComplete && isAllItemLoadComplete ) {
					((MyLockerActivity)mContext).refreshScreen(mGroupType);
					notifyDataSetChanged();
				}
				((MyLockerActivity)mContext).hideProgressBar();
				
				List<Media> all_media_objects = mCustomer.getCachedAllMedia();
				if ( null != all_media_objects )
				{
					final int c_MAX_PRECACHE_COUNT = 100;

					// precache thumbnails for the first items, queued in reverse order
					int precache_how_many = Math.min( all_media_objects.size(),  c_MAX_PRECACHE_COUNT);
					
					Log.d(TAG, "Precaching the first " + precache_how_many + " AllMedia..." );
					
					// With 250 media, precache_how_many is 100 and indexes 99 down to 0 are
					// queued; with 30 media, indexes 29 down to 0 are queued.
					for ( int i = precache_how_many - 1; i >= 0 ; -- i )
					{
						String media_id = all_media_objects.get(i).getId();
						String url =  MediaCursor.getSmallPreviewUrl( all_media_objects.get(i) );

						mImageDownloader.preCacheImage(media_id, url, ImageRetrievalManager.ImageType.THUMBNAIL);
					}
				}
			}
		};
		
		((MyLockerActivity)mContext).showProgressBar();
		// The flag is cleared before the load starts, so even a callback that completes during the
		// call is not overwritten afterwards.
		isAllItemLoadComplete = false;
		modelloader.loadAllMedia(mContext, 0, "creationdate" , "dsc" , listener, new OnFailureProgressBarHider(), false );
		
		CachingModelLoader.LoadSuccessfulListener listener1 = new CachingModelLoader.LoadSuccessfulListener()
		{
			@Override
			public void onLoadComplete() {
				Map<String, Album> albums = mCustomer.getAlbums();
				loadAlbums(albums);
				((MyLockerActivity)mContext).hideProgressBar();
			}
		};
		
		isAllGroupLoadComplete = false;
		((MyLockerActivity)mContext).showProgressBar();
		// This completion goes through loadAlbums, which sets the other flag and performs the
		// shared refresh check.
		modelloader.loadAlbums(mContext, listener1, new OnFailureProgressBarHider(), false );
		
	}

	/**
	 * Follows the same two-load pattern as retrieveAlbums but with no progress bar and no
	 * precaching, passing null where retrieveAlbums passes a failure listener.
	 */
	private void retrievePlaylists() {
		
		CachingModelLoader modelloader = new CachingModelLoader(mCustomer);
		CachingModelLoader.LoadSuccessfulListener listener = new CachingModelLoader.LoadSuccessfulListener()
		{
			@Override
			public void onLoadComplete() {
				mTrackCount = mCustomer.getAllTracksTotal();
				isAllItemLoadComplete = true;
				if (isAllGroupLoadComplete && isAllItemLoadComplete) {
					((MyLockerActivity)mContext).refreshScreen(mGroupType);
					notifyDataSetChanged();
				}
			}
		};
		
		isAllItemLoadComplete = false;
		modelloader.loadAllTracks(mContext, 0, "creationdate" , "dsc" , listener, null );
		
		CachingModelLoader.LoadSuccessfulListener listener1 = new CachingModelLoader.LoadSuccessfulListener()
		{
			@Override
			public void onLoadComplete() {
				loadPlaylists(mCustomer.getPlaylists());
			}
		};
		
		isAllGroupLoadComplete = false;
		modelloader.loadPlaylists(mContext,listener1, null);
	}
	
	/**
	 * Follows the same pattern for folders: the all-files total comes from the first load, and the
	 * folder map goes through loadFolders.
	 */
	private void retrieveFolders() {
		

		CachingModelLoader modelloader = new CachingModelLoader(mCustomer);
		CachingModelLoader.LoadSuccessfulListener listener = new CachingModelLoader.LoadSuccessfulListener()
		{
			@Override
			public void onLoadComplete() {
				mFileCount = mCustomer.getAllFilesTotal();
				isAllItemLoadComplete = true;
				if (isAllGroupLoadComplete && isAllItemLoadComplete) {
					((MyLockerActivity)mContext).refreshScreen(mGroupType);
					notifyDataSetChanged();
				}
			}
		};
		
		isAllItemLoadComplete = false;
		modelloader.loadAllFiles(mContext, 0, "creationdate" , "dsc" , listener, null);
		
		CachingModelLoader.LoadSuccessfulListener listener1 = new CachingModelLoader.LoadSuccessfulListener()
		{
			@Override
			public void onLoadComplete() {
				loadFolders(mCustomer.getFolders());
			}
		};
		
		isAllGroupLoadComplete = false;
		modelloader.loadFolders(mContext, listener1, null);

	}
	
	
	
	private class NewGroupViewHolder {
		protected Button newGroupButton;
		protected TextView newGroupLabel;
	}
	
	private class AllItemsViewHolder {
		
		protected TextView allItemsTextView;
		protected TextView allItemsCountTextView;
		protected ImageView thumbnailImageView;
	}
	
	private class GroupInfoViewHolder {
		
		protected TextView groupNameTextView;
		protected TextView groupCountTextView;
		protected ImageView thumbnailImageView;
	}
	
	/**
	 * This holder has no fields; it is stored as the tag so a recycled no-music view can be told
	 * apart from other views.
	 */
	private class NoMusicMessageViewHolder {
		
	}
	
	public int getGroupType() {
		
		return mGroupType;
	}

	/**
	 * The filter is created on first use and then reused. Filtering builds a new list from the
	 * full cache, and publishing swaps it in as the display list, where it stays until
	 * setGroupType or a load callback replaces it.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The row count becomes the filtered size plus two.
					mGroupsArrayList = (ArrayList<BscaGroup>) results.values; 
					
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					ArrayList<BscaGroup> FilteredArrayNames = new ArrayList<BscaGroup>();
					BscaGroup dataNames;
					Iterator<? extends BscaGroup> itr = fullGroupList().iterator();
					while(itr.hasNext()){
						dataNames = itr.next();
						// The match is a case-sensitive substring test: the constraint "Rock"
						// keeps "Rock Mix" but not "rock hits".
						if (dataNames.getName().contains(constraint)) {
							FilteredArrayNames.add(dataNames);
						}
					}

					FilterResults results = new FilterResults();
					results.values = FilteredArrayNames;

					return results;
				}			
			};
		}
		return mFilter;
	}
	
	/**
	 * The map values are copied into a new list, so sorting never touches the customer's map. The
	 * result becomes the album cache, and the displayed list while albums are shown.
	 */
	protected void loadAlbums(final Map<String, Album> albums) {
		List<Album> albumsList = new ArrayList<Album>();
		
		
		for (Album album : albums.values()){
			albumsList.add(album);
		}
		
		sortByCreationDate(albumsList);
		
		mAlbumsList = albumsList;
		if (mGroupType == DLConstants.GROUP_TYPE_ALBUM)
			mGroupsArrayList = albumsList;
		
		// Setting this flag and checking both means that whichever load finishes second triggers
		// the single refresh.
		isAllGroupLoadComplete = true;
		if (isAllItemLoadComplete && isAllGroupLoadComplete ) {
			((MyLockerActivity)mContext).refreshScreen(mGroupType);
			notifyDataSetChanged();
		}
		
	}

	/**
	 * Mirrors loadAlbums: it copies the map values, sorts them newest first, caches the result,
	 * and swaps the display list only in playlist mode.
	 */
	protected void loadPlaylists(final Map<String, Playlist> playlists) {
		List<Playlist> playlistsList = new ArrayList<Playlist>();
		
		
		for (Playlist playlist : playlists.values()){
			playlistsList.add(playlist);
		}
		
		sortByCreationDate(playlistsList);
		
		mPlaylistsList = playlistsList;
		if (mGroupType == DLConstants.GROUP_TYPE_PLAYLIST)
			mGroupsArrayList = playlistsList;
		
		isAllGroupLoadComplete = true;
		if (isAllItemLoadComplete && isAllGroupLoadComplete ) {
			((MyLockerActivity)mContext).refreshScreen(mGroupType);
			notifyDataSetChanged();
		}
		
	}

	/**
	 * Sorts by creation date in ascending order, then reverses the list to put the newest first.
	 * Creation dates 1, 3, 2 end up as 3, 2, 1.
	 */
	private void sortByCreationDate(List<? extends BscaGroup> bscaGroupsList){
		

		Collections.sort(bscaGroupsList , new Comparator<BscaGroup>(){
			public int compare(BscaGroup object1, BscaGroup object2) 
			{
				return object1.getCreationDate().compareTo(object2.getCreationDate());
			}
		});
		
		Collections.reverse(bscaGroupsList);
	}
	
	/**
	 * Folders are ordered by name rather than by date. The comparison uses String.compareTo, so
	 * uppercase sorts before lowercase: "Zip" comes before "apps".
	 */
	protected void loadFolders(final Map<String, Folder> folders) {
		List<Folder> foldersList = new ArrayList<Folder>();
		
		
		for (Folder folder : folders.values()){
			foldersList.add(folder);
		}
		
		sortByName(foldersList);
		mFoldersList = foldersList;
		if (mGroupType == DLConstants.GROUP_TYPE_FOLDER)
			mGroupsArrayList = foldersList;
		
		isAllGroupLoadComplete = true;
		if (isAllItemLoadComplete && isAllGroupLoadComplete ) {
			((MyLockerActivity)mContext).refreshScreen(mGroupType);
			notifyDataSetChanged();
		}
		
	}

	private void sortByName(List<? extends BscaGroup> bscaGroupsList){
		

		Collections.sort(bscaGroupsList , new Comparator<BscaGroup>()
		{
		public int compare(BscaGroup object1, BscaGroup object2) 
		  {
		    return object1.getName().compareTo(object2.getName());
		  }
		});
	}

	public int getmTrackCount() {
		return mTrackCount;
	}


	/**
	 * None of these setters notifies the list, so the all-items row only shows a new value on its
	 * next bind.
	 */
	public void setmTrackCount(int mTrackCount) {
		this.mTrackCount = mTrackCount;
	}


	public int getmMediaCount() {
		return mMediaCount;
	}


	public void setmMediaCount(int mMediaCount) {
		this.mMediaCount = mMediaCount;
	}


	public int getmFileCount() {
		return mFileCount;
	}


	public void setmFileCount(int mFileCount) {
		this.mFileCount = mFileCount;
	}

	/**
	 * Used as the failure callback for the album and media loads. It only hides the progress bar;
	 * the flags stay false, so no refresh follows.
	 */
	private class OnFailureProgressBarHider implements CachingModelLoader.LoadFailedListener
	{

		@Override
		public void onLoadFailed(Action failedAction) {
			((MyLockerActivity)mContext).hideProgressBar();
		}
		
	}
}

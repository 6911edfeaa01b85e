/*
 * Shows the customer's locker as one list that switches between albums, playlists and folders
 * through a radio group, with a search field, an empty-state panel and a touch-blocking progress
 * overlay. onCreate and onResume both do nothing unless the application started normally, and end
 * the session when the customer is invalid; otherwise onCreate builds the screen in the fixed
 * order createListeners, referenceControls, initializeControls. Taps, search actions and new-group
 * clicks branch on the adapter's current group type to start a matching activity under a request
 * code. onActivityResult maps each code back to marking one customer model type stale and
 * reloading the adapter. refreshScreen picks list or empty panel from the adapter's counts, and
 * showProgressBar and hideProgressBar share a counter that keeps the overlay up until every show
 * has been matched.
 */
package com.att.android.digitallocker.activities.tabs;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.DLBaseActivity;
import com.att.android.digitallocker.activities.FileMultiListActivity;
import com.att.android.digitallocker.activities.MainActivity;
import com.att.android.digitallocker.activities.MediaMultiListActivity;
import com.att.android.digitallocker.activities.MusicMultiListActivity;
import com.att.android.digitallocker.activities.MusicPromotionPrmoptActivity;
import com.att.android.digitallocker.activities.NewGroupActivity;
import com.att.android.digitallocker.adapters.MyLockerBscaAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.utils.ConnectionMonitor;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.HttpMultipartClient;
import com.att.android.digitallocker.utils.ProgressTracker;
import com.att.android.digitallocker.utils.TextFormatter;
import com.att.android.digitallocker.utils.Uploader;
import com.att.android.digitallocker.views.ProgressIndicatorView;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Playlist;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Receives upload events through the Uploader listener interfaces; initializeControls registers
 * this activity with the upload monitor and with the uploader's add-to-album listeners.
 */
public class MyLockerActivity extends DLBaseActivity implements Uploader.Listener, Uploader.AddToAlbumListener
{
	private static final String TAG = "DigitalLocker.MyLockerActivity";
	/**
	 * Request codes passed to startActivityForResult: the NEW_ ones go with NewGroupActivity and
	 * the _LIST ones with the multi-list activities. onActivityResult switches on them and also
	 * handles the literal 1, so each value must stay distinct from the others and from 1.
	 */
	private static final int NEW_ALBUM = 0;
	private static final int NEW_PLAYLIST = 2;
	private static final int NEW_FOLDER = 4;
	private static final int MEDIA_LIST = 5; // Request code for the Multi List activity
	private static final int MUSIC_LIST = 6;
	private static final int FILE_LIST = 7;
	
	private EditText mSearchEditText;
	private TextWatcher mSearchEditTextWatcher;

	private ListView mListView;
	
	private AdapterView.OnItemClickListener mListItemClickListener;
	private MyLockerBscaAdapter mListAdapter;
	private RadioGroup mMediaTypeRadioGroup;
	private RadioGroup.OnCheckedChangeListener mMediaTypeRadioGroupOnCheckChangedListener;
	private View.OnClickListener mNewGroupOnClickListener;
	private View.OnClickListener mEmptyUploadButtonTouchListener;
	private LinearLayout musicPromotionLayout;
	
	private View mListHeaderView;
	private ProgressIndicatorView mProgressIndicator;
	
	private Button mEmptyUploadButton;
	// Layout containing the all the data for the empty list
	private RelativeLayout mEmptylayout;
	// Layout containing the upload button and text
	private RelativeLayout mEmptyImagelayout;
	// Text shown on the top concern the list items
	private TextView mEmptyInfoText;
	// Text shown under the above reason for the list, e.g. AT&t web address
	private TextView mEmptyDetailInfoText;
	// Background image for the above text
	private ImageView mEmptyMediaImage;
	// Text for the image e.g Upload your files(Music in bigger font then the image
	private TextView mEmptyButtonInfoText;
	
	
	private TextFormatter mTextFormat;
	/**
	 * Full-screen overlay shown by showProgressBar; the touch listener set in referenceControls
	 * swallows every touch while it is visible.
	 */
	private RelativeLayout mMyLockerProgress;
	
	/**
	 * Major part of the platform release string, parsed in initializeControls; the options menu
	 * gets its search item only when this is 4 or more.
	 */
	private int mVersionNo;
	
	/**
	 * Number of showProgressBar calls not yet matched by hideProgressBar; the overlay is hidden
	 * only when this returns to zero.
	 */
	private int mCurrentServerRequestCount=0;

	/**
	 * If the application did not start normally, no view, listener or adapter is set up here, so
	 * every field stays null until a later create succeeds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		
		if (mApplication.hasAppStartedNormally())
		{
			if (!isCustomerValid())
			{
				finishWithSessionExpiredNotice();
			}
			else
			{
				// The layout must be set before referenceControls, because findViewById only finds
				// views once the content view exists.
				this.setContentView(R.layout.mylocker);
			
				// createListeners must run first: referenceControls attaches
				// mEmptyUploadButtonTouchListener, and initializeControls attaches the list,
				// radio, new-group and search listeners. The listeners read mListAdapter only when
				// an event fires, so it can be created later, in initializeControls.
				createListeners();
				referenceControls();
				initializeControls();
			}
		}
	}

	private void createListeners()
	{
		mListItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// A null item is let through on purpose: each start method treats null as "the
				// whole collection" and sends the adapter's total count instead of one group's
				// details.
				final Object itemClicked = adapterView.getAdapter().getItem(position);
				
				// The branch follows the adapter's group type, not the item's class, so an item is
				// opened only when its class matches the tab being shown; items of any other class
				// are ignored.
				switch(mListAdapter.getGroupType())
				{
				case DLConstants.GROUP_TYPE_ALBUM:
					if (itemClicked == null || itemClicked instanceof Album)
					{
						startMediaListActivity((Album)itemClicked);
					}
					break;
				case DLConstants.GROUP_TYPE_PLAYLIST:
					if (itemClicked == null || itemClicked instanceof Playlist)
					{
						startMusicListActivity((Playlist)itemClicked);
					}
					break;
				case DLConstants.GROUP_TYPE_FOLDER:
					if (itemClicked == null || itemClicked instanceof Folder)
					{
						startFileListActivity((Folder)itemClicked);
					}
					break;
				}
			}
		};
				
		// Switching tabs reloads the adapter for the new type with empty_upload false, and the
		// current search text is filtered again inside changeAdapterType.
		mMediaTypeRadioGroupOnCheckChangedListener = new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.media:
					changeAdapterType(DLConstants.GROUP_TYPE_ALBUM, false);
					break;
				case R.id.music:
					changeAdapterType(DLConstants.GROUP_TYPE_PLAYLIST, false);
					break;
				case R.id.files:
					changeAdapterType(DLConstants.GROUP_TYPE_FOLDER, false);
					break;
				}
			}
		};
		
		// Handed to the adapter in initializeControls; the kind of group created depends on the
		// tab the adapter is showing when the button is clicked.
		mNewGroupOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (mListAdapter.getGroupType())
				{
				case DLConstants.GROUP_TYPE_ALBUM:
					startNewAlbumActiviy();
					break;
				case DLConstants.GROUP_TYPE_PLAYLIST:
					startNewPlaylistActiviy();
					break;
				case DLConstants.GROUP_TYPE_FOLDER:
					startNewFolderActiviy();
					break;
				}
			}
		};
		
		mSearchEditTextWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Filters the adapter on every keystroke; submitting the search through the
				// keyboard is handled separately by the editor-action listener.
				mListAdapter.getFilter().filter(s);
				Log.i(TAG, "Search field changed");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		};

		// A listener is registered each time the screen is created. When the network drops while
		// the uploader is busy, the upload is cancelled and a connectivity-lost dialog is shown;
		// other state changes do nothing.
		ConnectionMonitor.registerListener(new ConnectionMonitor.ConnectionChangeListener()
		{
			@Override
			public void onConnectionChanged(ConnectionMonitor.NetworkState newNetworkState)
			{
				if (newNetworkState==ConnectionMonitor.NetworkState.DISCONNECTED &&
						mApplication.getUploader().isContentUploading())
				{
					mApplication.getUploader().cancel();
					showDialog(DLConstants.DIALOG_CONNECTIVITY_LOST);
				}
			}
		});
			
		mEmptyUploadButtonTouchListener = new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Any network state other than DISCONNECTED counts as online; offline, the user
				// gets the connectivity-down dialog instead of the upload screen.
				if( ConnectionMonitor.getNetworkState() != ConnectionMonitor.NetworkState.DISCONNECTED ) {
					startUploadActivity(false);
				} else {
					showDialog(DLConstants.DIALOG_CONNECTIVITY_DOWN);
				}
			}
		};
		
		mApplication.setResultListener( new DigitalLockerApplication.ActionResultListener() {
			@Override
			public void onResult(int serchError) {
				// Only the minimum-length search error opens a dialog; every other code passed to
				// onResult is ignored.
				if(serchError == DLConstants.SERCH_MIN_VALIDATION)
				{
					Log.i(TAG, "serchError.." + serchError);
	      			showDialog(DLConstants.DIALOG_SEARCH_VALIDATION);
				}
			}});
	}
	
	private void referenceControls()
	{

		mListView = (ListView)findViewById(R.id.listView);
		mMediaTypeRadioGroup = (RadioGroup)findViewById(R.id.mediaTypeRadioGroup);
		// Inflated with no parent, so the search field lives in this header view and is looked up
		// there rather than in the activity layout.
		mListHeaderView = this.getLayoutInflater().inflate(R.layout.search_bar_row, null);
		mSearchEditText = (EditText)mListHeaderView.findViewById(R.id.searchField);
		// Makes the keyboard show a search action, which the editor-action listener set in
		// initializeControls turns into a search activity.
		mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEmptylayout = (RelativeLayout)this.findViewById(R.id.empty_listView);
		mEmptyImagelayout = (RelativeLayout)this.findViewById(R.id.empty_list_button_layout);
		mEmptyInfoText = (TextView)this.findViewById(R.id.empty_list_info);
		mEmptyDetailInfoText = (TextView)this.findViewById(R.id.empty_list_detail_text);
		mEmptyUploadButton = (Button)this.findViewById(R.id.empty_list_buton);
		mEmptyMediaImage = (ImageView)this.findViewById(R.id.empty_button_media);
		mEmptyButtonInfoText = (TextView)this.findViewById(R.id.empty_list_button_info);
		mEmptyUploadButton.setOnClickListener( mEmptyUploadButtonTouchListener );
		musicPromotionLayout = (LinearLayout)this.findViewById(R.id.music_promotion);
		// The list and the empty panel both start hidden; refreshScreen is what makes one of them
		// visible.
		mEmptylayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mTextFormat  = TextFormatter.getTextformater(mApplication);
        mEmptyDetailInfoText.setTypeface(mTextFormat.getBrandingFontItalic());

		//change the color of the web address to blue independent of the set text color
		mTextFormat.changeSubstringColor(mEmptyDetailInfoText, getResources().getString(R.string.app_url), R.drawable.att_blue_highlight);
		mMyLockerProgress=(RelativeLayout)findViewById(R.id.mylockerprogresslayout);
		mMyLockerProgress.setVisibility(View.GONE);
		// Returning true consumes every touch, so while the overlay is up nothing beneath it can
		// be tapped.
		mMyLockerProgress.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// The promotion banner is only visible on a non-empty playlist tab (see refreshScreen);
		// tapping it opens the promotion prompt.
		musicPromotionLayout.setOnClickListener( new View.OnClickListener()
	           {
	                        @Override
	                        public void onClick(View v)
	                        {
	                        	excecuteMusicPromotionText();
	                        }
	           });
		
	}
	
	private void initializeControls()
	{
		// The adapter is built from the current customer, and this activity then subscribes to
		// upload completion and add-to-album events so the list can be reloaded.
		mListAdapter = new MyLockerBscaAdapter(this, mApplication.getCustomer());
		mApplication.getUploadMonitor().addListener(this);
		mApplication.getUploader().addAddToAlbumListener(this);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(mListItemClickListener);
		mListAdapter.setNewGroupButtonListener(mNewGroupOnClickListener);
		mMediaTypeRadioGroup.setOnCheckedChangeListener(mMediaTypeRadioGroupOnCheckChangedListener);
		mListView.setSelection(0);
		mSearchEditText.addTextChangedListener(mSearchEditTextWatcher);
		
		// Only the keyboard's search action is handled, and it returns true even when
		// startSearchActivity does nothing for a blank query; any other action returns false so
		// the default handling still applies.
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{	
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
			    boolean handled = false;
			    
			    if (actionId == EditorInfo.IME_ACTION_SEARCH)
			    {
			    	switch (mListAdapter.getGroupType())
			    	{
			    	case DLConstants.GROUP_TYPE_ALBUM:
			    		startSearchActivity(MediaMultiListActivity.class, MEDIA_LIST);
			    		break;
			    	case DLConstants.GROUP_TYPE_PLAYLIST:
			    		startSearchActivity(MusicMultiListActivity.class, MUSIC_LIST);
			    		break;
			    	case DLConstants.GROUP_TYPE_FOLDER:
			    		startSearchActivity(FileMultiListActivity.class, FILE_LIST);
			    		break;
			    	}
			        handled = true;
			    }
			    return handled;
			}
		});
		
		// Put at index 0 of its holder; onResume makes it the progress tracker's delegate, so
		// upload progress is drawn in this view.
		mProgressIndicator = new ProgressIndicatorView(this, mApplication);
		ViewGroup lyt = (ViewGroup)findViewById(R.id.progressIndicatorHolder);
		lyt.addView(mProgressIndicator, 0);
		
		// Takes the text before the first dot of the release string: "4.0.3" gives the token "4"
		// and mVersionNo 4, while "2.3.6" gives 2.
		StringTokenizer tokens = new StringTokenizer(Build.VERSION.RELEASE, ".");
	    String first = tokens.nextToken().trim();
	    mVersionNo=Integer.parseInt(first);
	}
	
	
	private void performOrientationAdjustments(){
		// The listener runs after the next layout pass, when the upload button has a measured
		// height; it removes itself once it has done its work (see treeListener).
		mEmptyImagelayout.getViewTreeObserver().addOnGlobalLayoutListener(this.treeListener);
	}
	
	
	protected void startSearchActivity(Class<?> multiListClass, int requestCode)
	{
		// Text that is empty or only whitespace starts nothing: "  " trims to length 0 and the
		// method returns. Any other text is sent untrimmed as "searchQuery", and the result
		// returns under the requestCode given.
		String searchQuery = mSearchEditText.getText().toString();
		// Do nothing if the entered search text is not valid
		if((searchQuery == null) || (searchQuery.trim().length() < 1))
		{
			return;
		}
		else
		{
			Intent i = new Intent(MyLockerActivity.this, multiListClass);
			i.putExtra("searchQuery", searchQuery);
			startActivityForResult(i, requestCode);
		}
	}
	
	/**
	 * Switch from one type of group to another, as when the user hit's a tab,
	 * or after an albumn is added to playlist. The current search text is
	 * applied to the reloaded list.
	 */
	private void changeAdapterType(int groupType, boolean empty_upload)
	{
		// Hides the banner, the empty panel and the list before reloading, so none of them shows
		// stale content until refreshScreen makes one visible again.
		musicPromotionLayout.setVisibility(View.GONE);
		mEmptylayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
    	// The current search text is applied again after the switch, so the new group type is
    	// filtered by the same text.
    	mListAdapter.setGroupType(groupType, true, empty_upload);
		// filter already listaview with  text in search box if any
    	mListAdapter.getFilter().filter(mSearchEditText.getText());
	}
	
	protected void startMediaListActivity(BscaGroup group)
	{
		// With a group, its id and name go into a Bundle that is merged into the intent's extras,
		// next to its count. With null, the adapter's total media count is cast to long for
		// "itemCount".
		Intent i = new Intent(this, MediaMultiListActivity.class);		
		if (group!=null)
		{
			Bundle b = new Bundle();
			b.putString("groupId", group.getId());
			b.putString("groupTitle", group.getName());
			i.putExtra("itemCount",group.getCount());
			i.putExtras(b);
		}
		else {
			i.putExtra("itemCount",(long)mListAdapter.getmMediaCount());
		}
		startActivityForResult(i, MEDIA_LIST);
	}
	
	protected void startMusicListActivity(Playlist playlist)
	{
		// Same extras as startMediaListActivity; a null playlist means all tracks, using the
		// adapter's track count.
		Intent i = new Intent(this, MusicMultiListActivity.class);
		
		if (playlist!=null)
		{
		 	Bundle b = new Bundle();
			b.putString("groupId", playlist.getId());
			b.putString("groupTitle", playlist.getName());
			i.putExtra("itemCount",playlist.getCount());
			i.putExtras(b);
		}
		else {
			i.putExtra("itemCount",(long)mListAdapter.getmTrackCount());
		}
		startActivityForResult(i, MUSIC_LIST);
	}
	
	protected void startFileListActivity(BscaGroup group)
	{
		// Same extras as startMediaListActivity; a null group means all files, using the adapter's
		// file count.
		Intent i = new Intent(this, FileMultiListActivity.class);
		
		if (group!=null)
		{
			Bundle b = new Bundle();
			b.putString("groupId", group.getId());
			b.putString("groupTitle", group.getName());
			i.putExtra("itemCount",group.getCount());
			i.putExtras(b);
		}
		else {
			i.putExtra("itemCount",(long)mListAdapter.getmFileCount());
		}
		startActivityForResult(i, FILE_LIST);
	}
	

	
	protected void startNewAlbumActiviy()
	{
		// All three new-group methods launch NewGroupActivity with a GROUP_TYPE extra; only the
		// request code differs, and it decides which model type onActivityResult marks stale.
		Intent i = new Intent(this, NewGroupActivity.class);
		i.putExtra("GROUP_TYPE", DLConstants.GROUP_TYPE_ALBUM);	
		startActivityForResult(i, NEW_ALBUM);
	}

	protected void startNewPlaylistActiviy()
	{
		Intent i = new Intent(this, NewGroupActivity.class);
		i.putExtra("GROUP_TYPE", DLConstants.GROUP_TYPE_PLAYLIST);
		startActivityForResult(i, NEW_PLAYLIST);
	}
	
	protected void startNewFolderActiviy()
	{
		Intent i = new Intent(this, NewGroupActivity.class);
		i.putExtra("GROUP_TYPE", DLConstants.GROUP_TYPE_FOLDER);
		startActivityForResult(i, NEW_FOLDER);
	}
	
	protected void startUploadAll(Intent data)
	{
		// Only one upload batch runs at a time: while the uploader is busy, the user gets a dialog
		// and the intent is dropped.
		if( mApplication.getUploader().isContentUploading() ) {
			showDialog( DLConstants.DIALOG_UPLOAD_IN_PROGRESS );
		} else {
			mApplication.uploadAllMedia(data);
		}
	}

	/**
	 * New-group results reload only on RESULT_OK and call reloadCurrentGroup(true). List results
	 * reload only on DLConstants.RESULT_UPDATED, use the no-argument reload and also set
	 * hasUploaded. Every other request code or result is ignored. In each case the model type is
	 * marked stale before the reload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		switch (requestCode)
		{
		case NEW_ALBUM:
			if (resultCode == RESULT_OK)
			{
				mApplication.getCustomer().setModelTypeStale(Customer.ModelType.MEDIA, true);
				mListAdapter.reloadCurrentGroup(true);
				
			}
			break;
			
		case NEW_FOLDER:
			if (resultCode == RESULT_OK)
			{
				mApplication.getCustomer().setModelTypeStale(Customer.ModelType.FILES, true);
				mListAdapter.reloadCurrentGroup(true);
			}
			break;
			
		case NEW_PLAYLIST:
			if (resultCode == RESULT_OK)
			{
				mApplication.getCustomer().setModelTypeStale(Customer.ModelType.TRACKS, true);
				mListAdapter.reloadCurrentGroup(true);				
			}
			break;
			
		case MEDIA_LIST:
			if (resultCode == DLConstants.RESULT_UPDATED)
			{
				mApplication.getCustomer().setModelTypeStale(Customer.ModelType.MEDIA, true);
				mListAdapter.reloadCurrentGroup();
				mApplication.setHasUploaded(true);
			}
			break;
		
		case MUSIC_LIST:
			if( resultCode == DLConstants.RESULT_UPDATED )
			{
				mApplication.getCustomer().setModelTypeStale(Customer.ModelType.TRACKS, true);
				mListAdapter.reloadCurrentGroup();
				mApplication.setHasUploaded(true);
			}
			break;
			
		case FILE_LIST:
			if( resultCode == DLConstants.RESULT_UPDATED )
			{
				mApplication.getCustomer().setModelTypeStale(Customer.ModelType.FILES, true);
				mListAdapter.reloadCurrentGroup();
				mApplication.setHasUploaded(true);
			}
			break;
		case 1:
			// Result of the upload picker: queue the chosen items for upload
			if( resultCode == RESULT_OK )
			{
				// When the application's chosen-media value is 3, the whole result intent goes to
				// startUploadAll; any other value queues items one at a time below.
				if (mApplication.getmMediaChoosen() == 3 ) {
					startUploadAll(data);
				} else {
					if ( data != null ) {
						// The pending list is replaced with a new empty one first, so items from
						// an earlier pick are not queued again. Several "CustomGalleryURIs" are
						// each parsed and added; without them the intent's single data URI is
						// added. A null intent queues nothing and opens nothing.
						mApplication.getUploader().setPendingUploadItems(new ArrayList<UploadItem>());
						String[] uris = data.getStringArrayExtra("CustomGalleryURIs");					
						if(uris != null) {
							for(String u:uris ) {
								mApplication.getUploader().addUploadItem(Uri.parse(u), getContentResolver());
							}
						}else {
							mApplication.getUploader().addUploadItem(data.getData(), getContentResolver());
						}
						startUploadDetailsActivity(false);
					}
				}
			}
			
			break;
			
		}
	}

	/**
	 * Uses the same guard as onCreate. Each resume reloads the group and sets the progress
	 * tracker's delegate again, because another screen may have changed it.
	 */
	@Override
	protected void onResume()
	{
        super.onResume();
		
		if (mApplication.hasAppStartedNormally())
		{
			if (!isCustomerValid())
			{
				finishWithSessionExpiredNotice();
			}
			else
			{
				reloadCurrentGroupIfRequired();
				mApplication.getProgressTracker().setDelegate(mProgressIndicator);
			}
		}
	}
	
	
	protected void reloadCurrentGroupIfRequired()
	{
		// Passes true to the adapter on every call; this method applies no condition of its own.
		mListAdapter.reloadCurrentGroup(true);
	}
	
	@Override
	public boolean onSearchRequested()
	{
		// The class defaults to the media list, so a group type matching no case still searches
		// media. The search starts with no initial query and targets the chosen activity in this
		// package; returning true consumes the request.
		SearchManager searchManager = (SearchManager)getSystemService(SEARCH_SERVICE);	
		String packageName = mApplication.getPackageName();
		String className = MediaMultiListActivity.class.getName();
		
		switch (mListAdapter.getGroupType())
		{
		case DLConstants.GROUP_TYPE_ALBUM:
			className = MediaMultiListActivity.class.getName();
			break;
		case DLConstants.GROUP_TYPE_PLAYLIST:
			className = MusicMultiListActivity.class.getName();
			break;
		case DLConstants.GROUP_TYPE_FOLDER:
			className = FileMultiListActivity.class.getName();
			break;	
		}
		
		ComponentName launchActivity = new ComponentName(packageName, className);
		searchManager.startSearch(null, false, launchActivity, null, false);
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// One back press undoes one showProgressBar. With two requests outstanding, the counter
		// only drops from 2 to 1 and the overlay stays up. With no overlay, back switches
		// MainActivity's static tab host to tab 0 instead of finishing this activity.
		if(mMyLockerProgress.getVisibility()==View.VISIBLE)
		{
			hideProgressBar();
		}
		else
		{
			MainActivity.mTabHost.setCurrentTab(0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Log.d(TAG, "onCreateDialog() called: id = " + id);
		Dialog d;
		
		// Builds the three dialogs owned by this screen; any other id, such as the connectivity
		// dialogs shown elsewhere, goes to the superclass. Dialogs opened through showDialog are
		// created once and then reused by the platform.
		switch (id)
		{
		case DLConstants.DIALOG_SIGNOUT:
			d = mApplication.createConfirmSignoutDialog(this);
			break;
		
		case DLConstants.DIALOG_UPLOAD_IN_PROGRESS:
			d = createUploadInProgressDialog();
			break;
			
		case DLConstants.DIALOG_SEARCH_VALIDATION:
			d=createSearchValidationDialog();
			break;

		default:
			d = super.onCreateDialog(id);
		}
		
		return d;
	}
	
	/**
	 * Method called by the List Adapter to show/refresh whats being displayed on the screen
	 * depending on the list shown
	 */
	public void refreshScreen(int groupType)
	{
	
		// The banner is hidden first and shown again only for a playlist tab that has tracks. For
		// each type a count below 1 gives the empty panel, and anything else gives the list. An
		// unknown type only hides the banner and leaves list and panel as they were.
		musicPromotionLayout.setVisibility(View.GONE);
		if(groupType == DLConstants.GROUP_TYPE_ALBUM) 
		{
			if(mListAdapter.getmMediaCount() < 1) 
			{
				this.setEmptyListMedia();
			}
			else
			{
				this.setListViewVisible();
			}
		}
		else if(groupType == DLConstants.GROUP_TYPE_PLAYLIST) 
		{
			if(mListAdapter.getmTrackCount() < 1)
			{
				this.setEmptyListPlaylist();
			}
			else
			{
				this.setListViewVisible();
				musicPromotionLayout.setVisibility(View.VISIBLE);
			}
		}
		else if(groupType == DLConstants.GROUP_TYPE_FOLDER)
		{
			if(mListAdapter.getmFileCount() < 1)
			{
				setEmptyListFile();
			}
			else
			{
				this.setListViewVisible();
			}
		}
	}
	
	
	private void setListViewVisible()
	{
		mEmptylayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
	
	private void setEmptyListFile()
	{
		// The file and music empty panels show only text over a background drawable, hiding the
		// upload button, its image and its caption; only the media panel offers an upload.
		mEmptyInfoText.setText(R.string.empty_file_info_text);
		mEmptyDetailInfoText.setText(R.string.empty_file_info_detail_text);
        mEmptyInfoText.setTypeface(mTextFormat.getBrandingFontMediumBold());
        mEmptyDetailInfoText.setTypeface(mTextFormat.getBrandingFontItalic());
		//change the color of the web address to blue independent of the set text color
		mTextFormat.changeSubstringColor(mEmptyDetailInfoText, getResources().getString(R.string.app_url), R.drawable.att_blue_highlight);
		mEmptyImagelayout.setBackgroundResource(R.drawable.empty_files);
		mEmptyButtonInfoText.setVisibility(View.GONE);
		mEmptyUploadButton.setVisibility(View.GONE);
		mEmptyMediaImage.setVisibility(View.GONE);
		mEmptylayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mTextFormat  = TextFormatter.getTextformater(mApplication);
	}
	
	private void setEmptyListPlaylist()
	{
		mEmptyInfoText.setText(R.string.empty_music_info_text);
		mEmptyDetailInfoText.setText(R.string.empty_music_info_detail_text);
        mEmptyInfoText.setTypeface(mTextFormat.getBrandingFontMediumBold());
        mEmptyDetailInfoText.setTypeface(mTextFormat.getBrandingFontItalic());
		//change the color of the web address to blue independent of the set text color
		mTextFormat.changeSubstringColor(mEmptyDetailInfoText, getResources().getString(R.string.app_url), R.drawable.att_blue_highlight);
		mEmptyImagelayout.setBackgroundResource(R.drawable.empty_music);
		mEmptyButtonInfoText.setVisibility(View.GONE);
		mEmptyUploadButton.setVisibility(View.GONE);
		mEmptyMediaImage.setVisibility(View.GONE);
		mEmptylayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	private void setEmptyListMedia()
	{
		mEmptyInfoText.setText(R.string.empty_media_info_text);
		mEmptyDetailInfoText.setText(R.string.empty_media_info_detail_text);
        mEmptyInfoText.setTypeface(mTextFormat.getBrandingFontMediumBold());
        mEmptyButtonInfoText.setTypeface(mTextFormat.getBrandingFontItalic());
        mEmptyDetailInfoText.setTypeface(mTextFormat.getBrandingFontItalic());
		//change the color of the web address to blue independent of the set text color
		mTextFormat.changeSubstringColor(mEmptyDetailInfoText,getResources().getString(R.string.app_url), R.drawable.att_blue_highlight);
		// The transparent background lets the upload image show. performOrientationAdjustments
		// runs last, after the button is visible, because the layout listener needs the button's
		// measured height.
		mEmptyImagelayout.setBackgroundResource(R.color.transparent);
		mEmptyUploadButton.setVisibility(View.VISIBLE);
		mEmptyMediaImage.setVisibility(View.VISIBLE);
		mEmptyButtonInfoText.setVisibility(View.VISIBLE);
		mEmptylayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		performOrientationAdjustments();
	}
	
	
	private Dialog createUploadInProgressDialog()
	{
		DialogBuilder builder = new DialogBuilder(this);
		// Not cancelable and no button is added here, so the builder's defaults decide how the
		// dialog is closed.
		builder.setMessage(Integer.valueOf(R.string.upload_details_dialog_text))
		
		.setCancelable(false);
		
		return builder.create();
	}
	
	
	@Override
	public void onUploadProgress(HttpMultipartClient.Progress progress)
	{
		// Not used here.

	}

	@Override
	public void onUploadComplete(UploadItem uploadItem)
	{
		// Every finished upload item triggers a reload, so counts and groups update while a batch
		// is still running.
		reloadCurrentGroupIfRequired();
	}
	

	/**
	 * Start, all-complete and cancel events need no handling on this screen.
	 */
	@Override
	public void onUploadStarted(UploadItem uploadItem) {}

	@Override
	public void onAllUploadsComplete(Uploader uploader) {}

	@Override
	public void onUploadCanceled(Uploader uploader) {}
	

	public void showProgressBar()
	{
		// When the tracker shows the "Loading..." message (any letter case), it is slid away so it
		// does not show alongside this overlay. The counter goes up on every call, even when the
		// overlay is already visible.
		ProgressTracker pt=mApplication.getProgressTracker();
		if(pt != null)
		{
		if(pt.getProgressMessage()!=null && "Loading...".equalsIgnoreCase((pt.getProgressMessage())))
		{
			pt.animateSlideUpThenHide();
		}}
		mCurrentServerRequestCount++;
		
		mMyLockerProgress.setVisibility(View.VISIBLE);
		// Raised above its siblings so the overlay covers the list, which would otherwise draw on
		// top of it.
		mMyLockerProgress.bringToFront();
	}
	
	public void hideProgressBar()
	{
		// The counter never goes below zero. Trace: show, show gives 2; hide gives 1 and the
		// overlay stays; hide gives 0 and it is hidden; a further hide keeps 0 and sets GONE
		// again.
		if (mCurrentServerRequestCount==0) {
		} else {
			mCurrentServerRequestCount--;
		}
		if (mCurrentServerRequestCount==0) {
			mMyLockerProgress.setVisibility(View.GONE);
		}
	}
	
	
	/************************ Music Promotion Layout ***********************************************/
	private void excecuteMusicPromotionText()
	{
		// Started without a result, so returning from the prompt triggers only the usual reload in
		// onResume.
		Intent autoUploadPromptIntent = new Intent(this, MusicPromotionPrmoptActivity.class);
		autoUploadPromptIntent.putExtra("FROM_REGISTRATION", true); // this variable is to check whether the activity called from
																	//registration or from mylocker activity

		startActivity(autoUploadPromptIntent);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Adds one item with an empty title, which onPrepareOptionsMenu fills in. Below version 4
		// the menu is empty, but true is still returned.
		if(mVersionNo>=4){
			menu.add(0, DLConstants.MENU_SEARCH, 0, "").setIcon(R.drawable.search_btn);
		}
		
		return true;	
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 0 is the search item added in onCreateOptionsMenu; the size check covers versions
		// where it was not added, and its title follows the checked tab.
		if(mVersionNo>=4){
			if(mMediaTypeRadioGroup.getCheckedRadioButtonId()==R.id.media)
			{
				if(menu.size()>0)
				{
				menu.getItem(0).setTitle(getString(R.string.search_media));
				}
			}
			else if(mMediaTypeRadioGroup.getCheckedRadioButtonId()==R.id.music)
			{
				if(menu.size()>0)
				{
				menu.getItem(0).setTitle(getString(R.string.search_music));
				}
			}
			else if(mMediaTypeRadioGroup.getCheckedRadioButtonId()==R.id.files)
			{
				if(menu.size()>0)
				{
				menu.getItem(0).setTitle(getString(R.string.search_files));
				}
			}	
			
		}	
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	boolean result = true;	
		
		// The search item goes through onSearchRequested, which picks the target list from the
		// adapter's group type; other items go to the superclass.
		if(item.getItemId()==DLConstants.MENU_SEARCH){
			onSearchRequested();
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	public void onAddToAlbumComplete(UploadItem uploadItem)
	{
		Log.d(TAG, "onAddToAlbumComplete()");
		// On success while the media tab is checked, the album list is switched with empty_upload
		// true and a reload is scheduled 1000 ms later. Whatever the status, the method ends by
		// switching to albums with empty_upload false.
		if (uploadItem.getStatus() == UploadItem.Status.SUCCESSFUL)
		{
			if(mMediaTypeRadioGroup.getCheckedRadioButtonId() == R.id.media)
			{
				changeAdapterType(DLConstants.GROUP_TYPE_ALBUM, true);
			}
			
			// Reload the current group again after a 1000 millisecond delay.
	    	Runnable r = new Runnable()
	    	{
	    		@Override
	    		public void run()
	    		{
	    			reloadCurrentGroupIfRequired();
	    		}
	    	};
	    	
	    	// A Handler made without a looper is bound to the calling thread's looper, so this
	    	// callback must arrive on a thread that has one for the delayed reload to run.
	    	Handler h = new Handler();
	    	h.postDelayed(r, 1000);			
		}
		changeAdapterType(DLConstants.GROUP_TYPE_ALBUM, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle saveInstanceState)
	{
		// Only an open cancel-upload dialog is remembered; onRestoreInstanceState reopens it after
		// the activity is recreated.
		if( mProgressIndicator.getDialog() != null && mProgressIndicator.getDialog().isShowing())
		{
			saveInstanceState.putBoolean("showCancelDialog", true);
		}
		super.onSaveInstanceState(saveInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The key is absent when the dialog was not showing, so the default false leaves it
		// closed.
		boolean showCancelDialog = savedInstanceState.getBoolean("showCancelDialog", false);
		if(showCancelDialog)
		{
			mProgressIndicator.showCancelUploadDialog();
		}
	}
	
	/**
	 * Method to prepare the search error dialog
	 */
	private Dialog createSearchValidationDialog()
	{
		
		// Cancelable, and OK just cancels it, so it only informs; the modal information type is
		// set last on the builder.
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(Integer.valueOf(R.string.search_error_title));
		builder.setMessage(this.getString(R.string.search_error_message))
	           .setCancelable(true)
	           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
	           {
					@Override
	               public void onClick(DialogInterface dialog, int id)
	               {
	                    dialog.cancel();
	               }
	           }).setType(DialogBuilder.Type.INFORMATION_MODAL);
		
		return builder.create();
	}

	/**
	 * Method to adjust the positioning of 'Ádd your files' button
	 * whan the user is in landscape mode.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener treeListener =
		   new ViewTreeObserver.OnGlobalLayoutListener(){
		    
		    // Listener added by performOrientationAdjustments; it fits the upload button into a
		    // fixed-height area when the device is in landscape.
		    @Override
		    public void onGlobalLayout() {
		    	ViewGroup.MarginLayoutParams relparams;
		    	ViewGroup.LayoutParams mediaparams;
		    	int buttonTopViewapart;
		    	
		    	// The height is 0 until the button has been measured; nothing is adjusted until
		    	// then.
		    	int Buttonheight= mEmptyUploadButton.getHeight();		        
		        
		    	int orientation = getResources().getConfiguration().orientation;
		    	if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
		    		// 100 dp becomes pixels for the screen density: at density 2.0 that is 200 px.
		    		// With an 80 px button, the top margin is 200/2 - 80/2 = 60 px, which puts the
		    		// button's middle at the middle of the area.
		    		if(Buttonheight !=0){
		    			/* Setting the convas height to 100dp by converting pixels for different screen densities */
		    			int Manageheight= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		    			mediaparams= mEmptyMediaImage.getLayoutParams();
						mediaparams.height = Manageheight;
		    			
		    			/* Placing the button horizontally center in the convas */
		    			buttonTopViewapart= (Manageheight / 2) - (Buttonheight / 2);
		    			// The layout params are changed in place, so requestLayout is needed for
		    			// the new height and margin to take effect.
		    			relparams = (ViewGroup.MarginLayoutParams) mEmptyUploadButton.getLayoutParams();
		    			relparams.topMargin =buttonTopViewapart;
		    			
		    			mEmptyImagelayout.requestLayout();
		    		}
		    		
		    	};
		        // In portrait the listener removes itself on its first call without changes; in
		        // landscape it stays until the button has a height, so a run before measurement
		        // does not use up the adjustment.
		        if(Configuration.ORIENTATION_PORTRAIT == orientation || Buttonheight != 0){
		        	mEmptyImagelayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        }
		    }
		};	
}

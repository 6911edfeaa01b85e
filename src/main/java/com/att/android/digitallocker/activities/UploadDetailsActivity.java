/*
 * Lets the user review the items waiting to upload before sending them. A gallery header shows
 * each item, a name field edits the title of the focused item, and an optional album list lets the
 * user tick albums to attach. The pending items are read from the application's uploader each
 * time, and refresh rebuilds the gallery, item count, name field and album list together. Before
 * focus leaves an item (when adding media, creating an album or uploading),
 * updateFocusedUploadItem writes the edited name back, and an empty name blocks the move. Upload
 * checks for items already sent, may pass through duplicate and mobile-data prompts handled in
 * onActivityResult, then enqueues the upload and finishes.
 */
package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.dialogs.ChooseMediaSourceActivity;
import com.att.android.digitallocker.adapters.UploadItemsImageAdapter;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.CachingModelLoader.LoadSuccessfulListener;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.utils.BscaGroupAdapterFactory;
import com.att.android.digitallocker.utils.ConfigurationManager;
import com.att.android.digitallocker.utils.ConnectionMonitor;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.android.digitallocker.utils.FilenameEncoder;
import com.att.android.digitallocker.utils.HttpMultipartClient;
import com.att.android.digitallocker.utils.Uploader;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.media.ListAlbums;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Listens to the uploader so that a cancel or a finished upload refreshes the screen, and serves
 * the group adapter's thumbnail callback for the album list.
 */
public class UploadDetailsActivity extends DLBaseListActivity implements Uploader.Listener,
		BscaGroupAdapterFactory.BscaGroupAdapterListener {

	private static final String TAG = "DigitalLocker.UploadDetailsActivity";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the returning prompt
	 * or activity apart by these values.
	 */
	private static final int CHOOSE_MEDIA_SOURCE = 1;
	private static final int NEW_ALBUM = 2;
	private static final int WIFI_PROMPT = 3;
	private static final int DUPLICATE_PROMPT = 4;

	private LinearLayout mDetailContainer;
	private LinearLayout mOptionsSection;
	private LinearLayout mOptionsToggleRow;
	private TextView mMediaItemsTextView;
	private Button mOptionsToggleButton;
	private EditText mMediaItemNameEditText;
	private Button mCancelButton;
	private Button mUploadButton;
	private OnClickListener mButtonOnClickListener;
	private Button mAddMoreButton;
	private Button mNewAlbumButton;
	private Gallery mGallery;
	/**
	 * The item whose name is shown in the edit field; it is found in the pending list by identity,
	 * not by equals.
	 */
	private UploadItem mFocusedUploadItem;
	private OnItemSelectedListener mGalleryOnItemSelectedListener;
	private Animation mShowDetailAnimation;
	private Animation mHideDetailAnimation;
	private Animation mFadeInAnimation;
	private Animation mFadeOutAnimation;
	private Handler mRefreshHandler;
	private UploadItemsImageAdapter mImageAdapter;
	/**
	 * Set once the uploader reports a cancel, so validateEditText stops flagging an empty name
	 * while the screen winds down.
	 */
	private boolean mIsCanceling = false;
	private LayoutInflater mInflater;
	private View mAddToAlbumRow;
	private List<BscaGroup> mAlbums;
	private ArrayAdapter<BscaGroup> mAlbumGroupAdapter;
	/**
	 * When true, kickOffListAlbums asks the server again even if the customer already holds
	 * albums; it is cleared after each load.
	 */
	private boolean mNewAlbumAdded; 
	/**
	 * Albums the user ticked in the list, shared with the list adapter; kickOffUploadActivity adds
	 * them to every item's album set. Created lazily in setAlbumsList.
	 */
	private Set<BscaGroup> checkedGroups;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the application did not start normally, nothing is set up and no layout is inflated.
		if (mApplication.hasAppStartedNormally()) {
			if (!isCustomerValid()) {
				finishWithSessionExpiredNotice();
			} else {
				mInflater = getLayoutInflater();
				setContentView(R.layout.upload_details);
				// Order matters: the gallery bar must be the first list header, addHeaderViews
				// creates mOptionsToggleRow, whose progress bar kickOffListAlbums uses, and every
				// header must be added before a list adapter is set.
				loadUploadSelectionBar();
				addHeaderViews();
				kickOffListAlbums();
				initButtons();
				initAnimations();
				initOtherStuff();
				// The pending list is sorted oldest first, so the last position is the newest
				// item.
				mGallery.setSelection(mGallery.getCount() - 1, true);
				refresh();
				mNewAlbumAdded = false;
			}
		}
	}

	/**
	 * Sorts the returned pending list in place by date added, oldest first, then builds the
	 * gallery header, its selection and remove handlers, and registers for upload events.
	 */
	private void loadUploadSelectionBar() {
		ArrayList<UploadItem> uploadItems = mApplication.getUploader()
				.getPendingUploadItems();
		Collections.sort(uploadItems, new Comparator<UploadItem>() {
			public int compare(UploadItem object1, UploadItem object2) {
				return object1
						.getMediaItem()
						.getDateAdded()
						.compareTo(
								object2.getMediaItem().getDateAdded());
			}
		});

		View headerView = mInflater.inflate(R.layout.upload_selection_bar,
				null);
		ListView lv = this.getListView();
		lv.addHeaderView(headerView);

		mMediaItemsTextView = (TextView) headerView
				.findViewById(R.id.mediaItemsTextView);
		mGallery = (Gallery) headerView.findViewById(R.id.gallery);
		mAddMoreButton = (Button) headerView.findViewById(R.id.addMoreButton);
		
		mAddMoreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startChooseMediaSourceActivity();
			}
		});
		mGalleryOnItemSelectedListener = new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// A view tagged with an upload item takes focus and shows the albums; any other
				// selected view clears focus and detaches the album adapter.
				if (v != null) {
					if (v.getTag() != null && v.getTag() instanceof UploadItem) {
						setFocusedUploadItem((UploadItem) v.getTag());
						setAlbumsList();
					} else {
						setFocusedUploadItem(null);
						setListAdapter(null);
					}

				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				setFocusedUploadItem(null);
			}
		};
		mGallery.setOnItemSelectedListener(mGalleryOnItemSelectedListener);

		// Touching an item's remove control deletes the tagged item from the pending list. The
		// refresh is posted through the handler so it runs after the touch event returns.
		// Returning true consumes the event.
		OnTouchListener removeUploadItemOnTouchListener = new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				mApplication.getUploader().getPendingUploadItems()
						.remove(view.getTag());
				mRefreshHandler.sendEmptyMessage(0);
				return true;
			}
		};
		mImageAdapter = new UploadItemsImageAdapter(this,
				getLayoutInflater(), mApplication.getUploader(),
				removeUploadItemOnTouchListener);
		mGallery.setAdapter(mImageAdapter);

		registerForContextMenu(mGallery);

		// Registers this activity so that onUploadComplete and onUploadCanceled reach it.
		mApplication.getUploadMonitor().addListener(this);
	}

	/**
	 * Adds three headers below the gallery bar: the name editor with its album row hidden, the
	 * show/hide options toggle, and the add-to-album row. That last row starts hidden, and its
	 * visibility is the state that toggleOptions and setAlbumsList read.
	 */
	private void addHeaderViews() {
		View headerView = mInflater.inflate(
				R.layout.edit_item_details_header_top, null);
		mMediaItemNameEditText = (EditText) headerView
				.findViewById(R.id.mediaItemNameEditText);
		View albumRow = headerView.findViewById(R.id.albumRow);
		albumRow.setVisibility(View.GONE);
		getListView().addHeaderView(headerView);

		mOptionsToggleRow = (LinearLayout) mInflater.inflate(
				R.layout.show_hide_options_toggle, null);
		mOptionsToggleButton = (Button) mOptionsToggleRow
				.findViewById(R.id.optionsToggleButton);
		mOptionsToggleButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				toggleOptions();
			}
		});

		getListView().addHeaderView(mOptionsToggleRow);

		headerView = mInflater.inflate(R.layout.edit_item_details_header_bottom, null);
		TextView newGroupLabel = (TextView)headerView.findViewById(R.id.newGroupLabel);
		newGroupLabel.setText(R.string.upload_details_add_to_album);
		mNewAlbumButton = (Button) headerView.findViewById(R.id.newGroupButton); 

		mNewAlbumButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {				
				startNewAlbumActiviy();
			}
		});
		mNewAlbumButton.setText(R.string.upload_details_new_album_button_text);
		

		getListView().addHeaderView(headerView);
		mAddToAlbumRow = headerView;
		mAddToAlbumRow.setVisibility(View.GONE);
		setListAdapter(null);//forces the layout of the listview
	}

	/**
	 * Loads albums by two routes. A caching loader reloads from the customer when it completes. A
	 * direct server request runs when the customer has no albums or a new album was just created;
	 * otherwise the cached albums are used at once.
	 */
	private void kickOffListAlbums() {
		// attempt to load albums through the caching model loader
		CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());
		LoadSuccessfulListener loadListener = new LoadSuccessfulListener() {

			@Override
			public void onLoadComplete() {		
				loadAlbums(mApplication.getCustomer().getAlbums());
				mNewAlbumAdded=false;
			}
			
		};
		modelLoader.loadAlbums(this, loadListener, null);
		
		Customer customer = mApplication.getCustomer();
		if (customer.getAlbums()== null || customer.getAlbums().isEmpty() || mNewAlbumAdded){
			final ProgressBar progress = (ProgressBar)mOptionsToggleRow.findViewById(R.id.progress);
			BSCAAdapter.OnActionListener onActionListener = new BSCAAdapter.OnActionListener() {
	
				public void onActionComplete(Action action) {
					// The progress bar is hidden on every completion, whether the request
					// succeeded or not.
					progress.setVisibility(View.GONE);;
	
					if (action.isSuccessful() && action instanceof ListAlbums) {
						ListAlbums listAlbums = (ListAlbums) action;
						// Storing the result on the customer lets later visits take the cached
						// branch instead of asking the server.
						saveAlbumsInCustomer(listAlbums.getResponse().getAlbums());
						loadAlbums(listAlbums.getResponse().getAlbums());
						mNewAlbumAdded=false;
					}
				}
			};
	
			BSCAAdapter bscaAdapter = new BSCAAdapter(this, false);
			bscaAdapter.setOnActionListener(onActionListener);
	
			ListAlbums.Request listAlbumsRequest = new ListAlbums.Request();
			bscaAdapter.listAlbums(listAlbumsRequest);
			progress.setVisibility(View.VISIBLE);
		} else {
			// Rekeys the cached albums by id, because loadAlbums compares these keys with the ids
			// of the albums already listed.
			Map<String, Album> albums = new HashMap<String, Album>(); 
			for(Album album: customer.getAlbums().values()){
				albums.put(album.getId(), album);
			}
			loadAlbums(albums);
		}
	}
	
	private void initButtons() {
		// One listener serves both buttons and picks the action by comparing view identity.
		mButtonOnClickListener = new OnClickListener() {
			public void onClick(View view) {
				if (view == mCancelButton) {
					cancelUploadAndFinish();
				} else if (view == mUploadButton) {
					kickOffUploadActivity();
				}
			}
		};
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		mUploadButton = (Button) findViewById(R.id.uploadButton);

		mUploadButton.setOnClickListener(mButtonOnClickListener);
		mCancelButton.setOnClickListener(mButtonOnClickListener);

	}

	private void initAnimations() {
		mShowDetailAnimation = AnimationUtils.loadAnimation(this,
				R.anim.show_section);
		mHideDetailAnimation = AnimationUtils.loadAnimation(this,
				R.anim.hide_section);
		mFadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_in_section);
		mFadeOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_out_section);

		// This refresh runs before initOtherStuff, so mDetailContainer is still null and
		// setFocusedUploadItem skips the fade animations.
		refresh();
	}

	private void initOtherStuff() {
		mDetailContainer = (LinearLayout) findViewById(R.id.detailContainer);

		// Created here on the UI thread; the remove-item touch listener posts to it to defer
		// refresh.
		mRefreshHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				refresh();
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		cancelUploadAndFinish();
	}

	/**
	 * Cancels the uploader, then records whether the launching intent marked an external start,
	 * defaulting to false.
	 */
	private void cancelUploadAndFinish() {
		mApplication.getUploader().cancel();
		finish();
		mApplication.setIsExternalStart(getIntent().getBooleanExtra("externalStart", false));
	}

	private void updateMediaItemsTitle() {
		Uploader uploader = mApplication.getUploader();
		ArrayList<UploadItem> uploadItems = uploader.getPendingUploadItems();
		int itemsCount = uploadItems.size();
		String itemsLabel;
		// Exactly one item takes the singular label and any other count, zero included, takes the
		// plural; three items read as "3 " followed by the plural string.
		if (itemsCount == 1) {
			itemsLabel = getString(R.string.upload_details_media_item);
		} else {
			itemsLabel = getString(R.string.upload_details_media_items);
		}

		mMediaItemsTextView.setText(itemsCount + " " + itemsLabel);
		if (itemsCount > 0) {
			// After each count update, focus moves to the last (newest) item.
			setFocusedUploadItem(uploadItems.get(itemsCount - 1));
		} else {
			setFocusedUploadItem(null);
		}
	}

	/**
	 * If the current name is invalid, a non-null item was requested and the focused item is still
	 * pending, the gallery snaps back to the focused item. For example, with item A at position 0
	 * holding an empty name, swiping to B returns to A. Otherwise the current name has already
	 * been saved as a side effect of updateFocusedUploadItem, and the new item, possibly null,
	 * takes focus.
	 */
	private void setFocusedUploadItem(UploadItem uploadItem) {
		if (!updateFocusedUploadItem() && uploadItem != null && getUploadItemPosition(mFocusedUploadItem)>=0){ 
			resetSelection(mFocusedUploadItem);
		} else {
			resetSelection(uploadItem);
			mFocusedUploadItem = uploadItem;
			mMediaItemNameEditText.clearFocus();
			if (mDetailContainer != null) {
				if (mFocusedUploadItem == null) {
					// A visible detail area fades out and is set GONE only when the animation
					// ends; a hidden one is set GONE at once.
					if (mDetailContainer.getVisibility() == View.VISIBLE) {
						mFadeOutAnimation
								.setAnimationListener(new AnimationListener() {
									public void onAnimationStart(Animation animation) {
									}

									public void onAnimationRepeat(
											Animation animation) {
									}

									public void onAnimationEnd(Animation animation) {
										mDetailContainer
												.setVisibility(View.GONE);
									}
								});
						mDetailContainer.startAnimation(mFadeOutAnimation);
					} else {
						mDetailContainer.setVisibility(View.GONE);
					}
				} else {
					// The fade-in plays only when the area is becoming visible, not on every focus
					// change.
					if (mDetailContainer.getVisibility() != View.VISIBLE) {
						mDetailContainer.startAnimation(mFadeInAnimation);
					}
					mDetailContainer.setVisibility(View.VISIBLE);
				}
			}
			// Reloads the name field from the newly focused item.
			buildDetailSection();
		}
	}

	/**
	 * Returns the index of the item in the pending list by identity, or -1 if it is absent; a null
	 * argument falls back to the focused item. It also clears any gallery animation as a side
	 * effect.
	 */
	private int getUploadItemPosition(UploadItem uploadItem) {
		int focusedIndex = -1;
		if(uploadItem==null) uploadItem= mFocusedUploadItem;
		mGallery.clearAnimation();		
		ArrayList<UploadItem> uploadItems = mApplication.getUploader()
				.getPendingUploadItems();
		for (int i = 0; i < uploadItems.size(); i++) {
			if (uploadItems.get(i) == uploadItem) {
				focusedIndex = i;
				break;
			}
		}
		return focusedIndex;
	}

	private void resetSelection(UploadItem uploadItem) {
		int uploadItemPosition= getUploadItemPosition(uploadItem);
		// The selection moves only when it differs and the item is still pending, and after
		// moving, the name field is validated again.
		if (mGallery.getSelectedItemPosition()!=uploadItemPosition && uploadItemPosition>=0) {
			mGallery.setSelection(uploadItemPosition);
			mImageAdapter.notifyDataSetChanged();
			validateEditText();
		}
	}

	/**
	 * Returns true when nothing is focused. Otherwise it validates the field and, if the field is
	 * valid, stores the encoded text plus the display name's extension as both the item name and
	 * the display name. For example, a display name "beach.jpg" with "Sunset" typed becomes the
	 * encoded "Sunset" followed by ".jpg".
	 */
	private boolean updateFocusedUploadItem() {
		boolean valid =true;
		if (mFocusedUploadItem != null) {
			String displayName = mFocusedUploadItem.getMediaItem()
					.getDisplayName();
			String extension = getExtension(displayName);
			String originalName = mMediaItemNameEditText.getText().toString();
			originalName = FilenameEncoder.encodeFilenameForUCM(originalName);
			valid = validateEditText();
			if (valid){
				mFocusedUploadItem.setName(originalName + extension);
				mFocusedUploadItem.getMediaItem().setDisplayName(originalName + extension);
			}
		}
		return valid;
	}

	/**
	 * A name that is empty or only whitespace is invalid only while the gallery has items and the
	 * activity is neither finishing nor canceling; in every other case it is accepted and any
	 * error is cleared.
	 */
	private boolean validateEditText() {
		String name = mMediaItemNameEditText.getText().toString();
		boolean valid = false;
		if ((name == null || name.equals("") || name.trim().length() == 0) && mGallery.getCount()>0
				&& !isFinishing() && !mIsCanceling) { 
			mMediaItemNameEditText.setError("Media Title required.");
		} else {
			valid= true;
			mMediaItemNameEditText.setError(null);
		}
		return valid;
	}

	protected void startNewAlbumActiviy() {
		// The new album screen opens only after the current name has been saved successfully.
		if (updateFocusedUploadItem()) {
			Intent newGroupActivityIntent = new Intent(this,
					com.att.android.digitallocker.activities.NewGroupActivity.class);
			newGroupActivityIntent.putExtra("GROUP_TYPE", DLConstants.GROUP_TYPE_ALBUM);
			startActivityForResult(newGroupActivityIntent, NEW_ALBUM);
		}
	}

	protected void toggleOptions() {
		// The row's visibility is the toggle state. Hiding it detaches the adapter, and showing it
		// reattaches the album list through setAlbumsList.
		boolean isShowing = mAddToAlbumRow.getVisibility() == View.VISIBLE;
		mMediaItemNameEditText.clearFocus();
		if (isShowing) {
			mOptionsToggleRow.setBackgroundResource(R.drawable.gray_bottom_list_cell);
			mOptionsToggleButton.setText(R.string.upload_details_show_options);
			setListAdapter(null);
			mAddToAlbumRow.setVisibility(View.GONE);
		} else {
			mOptionsToggleRow.setBackgroundResource(R.drawable.gray_middle_list_cell);
			mOptionsToggleButton.setText(R.string.upload_details_hide_options);			
			mAddToAlbumRow.setVisibility(View.VISIBLE);
			setAlbumsList();
		}
	}

	@SuppressWarnings("unused")
	protected void toggleOptionsOld() {
		if (mOptionsSection.getVisibility() == View.VISIBLE) {
			mHideDetailAnimation
					.setAnimationListener(new AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							mOptionsSection.setVisibility(View.GONE);
							mOptionsToggleRow.setBackgroundResource(R.drawable.gray_bottom_list_cell);
							mOptionsToggleButton.setText(R.string.upload_details_show_options);
						}
					});

			mOptionsSection.startAnimation(mHideDetailAnimation);
		} else {
			mOptionsSection.startAnimation(mShowDetailAnimation);
			mOptionsSection.setVisibility(View.VISIBLE);
			mOptionsToggleRow.setBackgroundResource(R.drawable.gray_middle_list_cell);
			mOptionsToggleButton.setText(R.string.upload_details_hide_options);
		}
	}

	/**
	 * Saves the focused name and requires every pending item to have one. It then adds the ticked
	 * albums to each item, totals the sizes, and counts items the upload queue already records as
	 * completed, matched by display name and MIME type. Any duplicate opens the duplicate prompt;
	 * otherwise the upload starts right away.
	 */
	protected void kickOffUploadActivity() {
		if (updateFocusedUploadItem()) {
			boolean validUploadNames= hasValidUploadNames();
			if(validUploadNames){
		
			Uploader uploader = mApplication.getUploader();
			ArrayList<UploadItem> uploadItems = uploader.getPendingUploadItems();
			long dupfileCount = 0;
			long dupUploadSize = 0;
			long uploadSize = 0;
			for (UploadItem uItem : uploadItems) {
				Set<BscaGroup> albums= uItem.getAlbums();
				if (albums!=null && checkedGroups!=null){
					// An item whose album set is null receives none of the ticked albums.
					albums.addAll(checkedGroups);
				}
				uploadSize = uploadSize + uItem.getMediaItem().getSize();

				if (UploadQueueItems.queryItemCompleted(getApplicationContext(),mApplication.getLastUserIdHash(),
						uItem.getMediaItem().getDisplayName(),
						uItem.getMediaItem().getMimeType())) {
					//Already uploaded file
					dupfileCount++;
					dupUploadSize = dupUploadSize
									+ uItem.getMediaItem().getSize();
				}
			}
			// The total is stored on the application because handleUpload and the Wi-Fi prompt
			// read it, possibly after the duplicate prompt returns.
			mApplication.setUploadSize(uploadSize);
			// Show a popup for handling duplicates if we
			// find some
			if (dupfileCount > 0) {
				Log.i(TAG, "total items " + uploadItems.size());
				Intent dupIntent = new Intent(this,
						DuplicateFilePromptActivity.class);
				dupIntent.putExtra("upload_file_count",
						(long) uploadItems.size());
				dupIntent.putExtra("duplicate_file_count", dupfileCount);
				dupIntent.putExtra("dup_upload_size",
						dupUploadSize);
				startActivityForResult(dupIntent, DUPLICATE_PROMPT);
			} else {
				handleUpload();
			}
			}
		}
	}
	/**
	 * Fails on the first null or empty name; a name made only of whitespace passes this check.
	 */
	private boolean hasValidUploadNames(){
		boolean valid=true;
		for (UploadItem uItem : mApplication.getUploader().getPendingUploadItems()){
			if (uItem.getName()==null || "".equalsIgnoreCase(uItem.getName())){
				valid=false;
				break;
			}
		}
		return valid;
	}
	
	/**
	 * The threshold is the configured megabytes converted to bytes; a setting of 10 gives
	 * 10485760. On mobile data, a larger total opens the prompt and a total at or below it
	 * enqueues "MANUAL". Any other network state enqueues "WIFI".
	 */
	private void handleUpload() {
		if (ConnectionMonitor.getNetworkState() == ConnectionMonitor.NetworkState.MOBILE
				&& mApplication.getUploadSize() > ConfigurationManager
						.getWifiUploadPromptMb() * 1024 * 1024) {
			startUploadPromptActivity();
		} else if (ConnectionMonitor.getNetworkState() == ConnectionMonitor.NetworkState.MOBILE
				&& mApplication.getUploadSize() <= ConfigurationManager
						.getWifiUploadPromptMb() * 1024 * 1024) {
			mApplication.enqueueManualUploadData("MANUAL");
			finish();
		} else {
			mApplication.enqueueManualUploadData("WIFI");
			finish();
		}
	}
	
	protected void startChooseMediaSourceActivity() {
		// Opens the chooser only after the current name has been saved. It passes the URIs already
		// pending, in list order, with an empty string for an item that has none.
		if (updateFocusedUploadItem()) {
			Intent chooseMediaSourceActivityIntent = new Intent(this,
					ChooseMediaSourceActivity.class);// choose type of media
			chooseMediaSourceActivityIntent.putExtra("fromUploadDetail", true);
			ArrayList<UploadItem> uploadItems = mApplication.getUploader()
					.getPendingUploadItems();
			String[] selectedMediaURI = new String[uploadItems.size()];
			int i = 0;
			for (UploadItem uItem : uploadItems) {
				Uri mediaUri = uItem.getMediaItem().getMediaUri();
				selectedMediaURI[i] = mediaUri == null ? "" : mediaUri
						.toString();
				i++;
			}
			chooseMediaSourceActivityIntent.putExtra("selectedMediaURI",
					selectedMediaURI);
			chooseMediaSourceActivityIntent.putExtra("UPLOAD_ALL", DLConstants.UPLOAD_ALL_CALLED_FROM_UPLOAD_DETAILS);
			startActivityForResult(chooseMediaSourceActivityIntent,
					CHOOSE_MEDIA_SOURCE);
		}
	}
	/**
	 * Matches by URI equality, and items with a null URI never match.
	 */
	private boolean contains(ArrayList<UploadItem> uploadItems, Uri uri){
		boolean contains=false;
		for (UploadItem uItem : uploadItems) {
			if(uItem.getMediaItem().getMediaUri()!=null && uItem.getMediaItem().getMediaUri().equals(uri)){
				contains=true;
				break;
			}
		}
		return contains;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than the duplicate prompt act only on RESULT_OK; the duplicate prompt is
		// handled below for every result code.
		if (resultCode == RESULT_OK && requestCode!=DUPLICATE_PROMPT) {
			if (requestCode == CHOOSE_MEDIA_SOURCE) {
				if (data != null) {
					Uri uri;
					ArrayList<UploadItem> uploadItems = mApplication.getUploader()
							.getPendingUploadItems();
					// A multiple selection arrives as a string array and a single pick as the
					// intent data; URIs already pending are skipped so an item is not added twice.
					String[] uriArray= data.getStringArrayExtra("CustomGalleryURIs");
					if(uriArray!=null){
						for(String uriStr : uriArray){
							uri= Uri.parse(uriStr);
							if (!contains(uploadItems, uri)){
								mApplication.getUploader().addUploadItem(uri, getContentResolver());
							}
						}
					} else {
						uri= data.getData();
						if (!contains(uploadItems, uri)){
							mApplication.getUploader().addUploadItem(uri, getContentResolver());
						}
					}
				}
				// The gallery moves to the newest item between two refreshes, so the second one
				// rebuilds the count, name and albums for that selection.
				refresh();
				mGallery.setSelection(mGallery.getCount() - 1, true);
				refresh();
			}
		
			if (requestCode == NEW_ALBUM) {
				// Forces a server fetch so the new album shows up even when albums are cached.
				mNewAlbumAdded=true;
				kickOffListAlbums();
			}
			if (requestCode == WIFI_PROMPT) {
				// The prompt returns the upload type to enqueue.
				mApplication.enqueueManualUploadData(data
						.getStringExtra("upload_type"));
				finish();
			}
		}
		if (requestCode == DUPLICATE_PROMPT) {
			if (RESULT_OK == resultCode) {
				// A missing extra defaults to true, which keeps the duplicates; false removes them
				// before the upload.
				boolean doUpload = data.getBooleanExtra("update_dups",true);
				handleDuplicates(doUpload);
				handleUpload();
				
			} else {
				// Dismissing the duplicate prompt cancels the whole upload and closes this screen.
				cancelUploadAndFinish();
			}
		}
	}

	/**
	 * Uses the same completed-item check as kickOffUploadActivity and removes matches through the
	 * iterator, so the list is not changed under a for-each loop.
	 */
	private void handleDuplicates(boolean doUpdate) {
		if (!doUpdate) {
			Uploader uploader = mApplication.getUploader();
			Iterator<UploadItem> iterator = uploader.getPendingUploadItems()
					.iterator();
			while (iterator.hasNext()) {
				UploadItem uItem = iterator.next();
				if (UploadQueueItems.queryItemCompleted(getApplicationContext(),mApplication.getLastUserIdHash(),
						uItem.getMediaItem().getDisplayName(),
						uItem.getMediaItem().getMimeType())) {
					iterator.remove();
				}
			}
		}
	}

	public void onUploadCanceled(Uploader uploader) {
		// Set before refresh so the rebuilt name field does not show the required-title error.
		mIsCanceling = true;
		refresh();
	}

	public void onAllUploadsComplete(Uploader uploader) {
		// Do nothing
	}

	public void onUploadComplete(UploadItem uploadItem) {
		refresh();
	}

	public void onUploadProgress(HttpMultipartClient.Progress progress) {
		// Do nothing
	}

	public void onUploadStarted(UploadItem uploadItem) {
		// Do nothing
	}

	/**
	 * The order matters: updateMediaItemsTitle refocuses the last item before the detail section
	 * and album list are rebuilt.
	 */
	private void refresh() {
		mImageAdapter.notifyDataSetChanged();
		updateMediaItemsTitle();
		buildDetailSection();
		setAlbumsList();
	}

	/**
	 * Shows the item's edited name if set, else its display name, minus the display name's
	 * extension. For example, "IMG_1.jpg" with no edited name shows "IMG_1", while an edited
	 * "Trip.png" stays whole because ".png" is not ".jpg".
	 */
	private void buildDetailSection() {
		String newName = "";
		if (mFocusedUploadItem != null) {
			String displayName = mFocusedUploadItem.getMediaItem()
					.getDisplayName();
			String extension = getExtension(displayName);;
			if (mFocusedUploadItem.getName() != null) {
				newName = mFocusedUploadItem.getName();
			} else {
				newName = displayName;
			}
			newName = removeExtension(newName, extension);
		}
		mMediaItemNameEditText.setText(newName);
		validateEditText();
	}
	/**
	 * Strips the extension only when the name ends in that same extension and its last dot is not
	 * the first character; a null name gives "".
	 */
	private String removeExtension(String newName, String extension){
		if (newName != null) {
			String testExtension = getExtension(newName);
			int index = newName.lastIndexOf('.');
			if (testExtension.equals(extension) && index>0) {
				newName = newName.substring(0, newName
						.lastIndexOf(extension));
			}
		} else {
			newName = ""; 
		}
		return newName;
	}
	/**
	 * Returns the text from the last dot onward, dot included, so "a.b.mp4" gives ".mp4". No dot,
	 * a dot at index 0, or a lone trailing dot gives "".
	 */
	private String getExtension(String name){
		String extension= "";
		if (name != null) {
			int index = name.lastIndexOf('.');
			if (index>0) {
				extension= name.substring(index);
				if (extension.length()<2){
					extension="";
				}
			}
		}
		return extension;
	}

	private void saveAlbumsInCustomer(Map<String, Album> albums) {
		Customer customer = mApplication.getCustomer();
		customer.setAlbums(albums);
	}

	/**
	 * Merges the new map into mAlbums in place rather than replacing the list, because the adapter
	 * is built once over this same list object in setAlbumsList. Map keys are compared with album
	 * ids: unseen keys (a null key always counts as unseen) are added, and ids missing from the
	 * new map are removed.
	 */
	private void loadAlbums(Map<String, Album> albums) {
		if (mAlbums == null) {
			mAlbums = new ArrayList<BscaGroup>();
		}
		Map<String, BscaGroup> oldAlbums = new HashMap<String, BscaGroup>();
		for (BscaGroup oldAlbum:  mAlbums){
			if (oldAlbum!=null){
				oldAlbums.put(oldAlbum.getId(), oldAlbum);
			}
		}
		for (Entry<String, Album> newAlbum:  albums.entrySet()){
			if (newAlbum.getKey()==null || !oldAlbums.containsKey(newAlbum.getKey())){
				mAlbums.add(newAlbum.getValue());
			} 
		}
		for (Entry<String, BscaGroup> oldAlbum:  oldAlbums.entrySet()){
			if (!albums.containsKey(oldAlbum.getKey())){
				mAlbums.remove(oldAlbum.getValue());
			}
		}
		
		// Sorted by name so the list order stays the same across reloads.
		Collections.sort(mAlbums, new Comparator<BscaGroup>() {
			public int compare(BscaGroup object1, BscaGroup object2) {
				return object1.getName().compareTo(
						object2.getName());
			}
		});

		// With at least one album the row takes the middle-cell background, since list rows follow
		// it.
		if (mAlbums.size()>0){
			mAddToAlbumRow.setBackgroundResource(R.drawable.gray_middle_list_cell);
		}
		setAlbumsList();
	}

	/**
	 * Does nothing until albums are loaded and the album row is visible. The checked set and the
	 * adapter are each created once, and later calls reuse the adapter built over mAlbums.
	 */
	private void setAlbumsList() {
		if (mAlbums != null && mAddToAlbumRow.getVisibility() == View.VISIBLE) {
			if (checkedGroups == null) {
				checkedGroups = new HashSet<BscaGroup>();
			}
			if (mAlbumGroupAdapter == null) {
				mAlbumGroupAdapter = BscaGroupAdapterFactory
						.getGroupListAdapter(this, mAlbums,
								checkedGroups, this);
			}
			setListAdapter(mAlbumGroupAdapter);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		Log.d(TAG, "onCreateDialog() called: id = " + id);
		switch (id) {
		// A string resource id doubles as the dialog id; only this one gets the application's
		// information dialog.
		case R.string.upload_failed:
			dialog = mApplication.createInformationDialog(this, id);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	public void setGroupThumbnail(BscaGroup group, ImageView groupThumbnailImageView, int groupIndex) {
		// Every album shows the same static thumbnail, whatever its index.
		groupThumbnailImageView.setImageResource(R.drawable.list_thumb_album);
	}
	
	private void startUploadPromptActivity() {
		Intent wifiPrompt = new Intent(this,
				UploadAllPromptActivity.class);
		// Passes the formatted total upload size, and an empty count, to the prompt; its result
		// returns under WIFI_PROMPT.
		wifiPrompt.putExtra("upload_all_data_size", DigitalLockerFormatter.formatFileSize(mApplication.getUploadSize()));
		wifiPrompt.putExtra("add_photos_and_videos_count","");
		startActivityForResult(wifiPrompt, WIFI_PROMPT);
	}
}

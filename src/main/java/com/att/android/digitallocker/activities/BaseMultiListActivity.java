package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.dialogs.ChooseMediaSourceActivity;
import com.att.android.digitallocker.activities.edit.EditGroupDetailsActivity;
import com.att.android.digitallocker.activities.sharing.SelectShareMethodActivity;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.bsca.cursor.BscaCursorHelper;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.ItemGroupDownloader;
import com.att.android.digitallocker.utils.MediaDownloader;
import com.att.android.digitallocker.views.ProgressIndicatorView;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.files.DeleteFolder;
import com.att.eds.digitallocker.bsca.actions.media.DeleteAlbum;
import com.att.eds.digitallocker.bsca.actions.music.DeletePlaylist;
import com.att.eds.digitallocker.bsca.model.BscaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/*
 * There's one list control that can behave in two modes, the list viewer and the item viewer.
 * The list viewer shows items arranged as a list. When an item in this list viewer is
 * clicked, the item viewer will take its place. The list viewer can consist of several lists which can be toggled via a
 * set of radio buttons.
 */
public abstract class BaseMultiListActivity extends DLBaseListActivity {

	private static final String TAG = "DigitalLocker.BaseMultiListActivity";

	private static final int SHARE_GROUP = 2;
	private static final int EDIT_GROUP = 1;
	private static final int VIEW_ITEM = 3;
	/**
	 * This is shared with subclasses as a request code. onActivityResult also accepts it as a
	 * result code.
	 */
	protected static final int DETAIL_VIEWER = 4;
	private static final int SEARCH_MIN_LENGHT = 3;
    /**
     * -1 never equals a cache size, so the first fetch is never blocked as in progress.
     */
    protected int mPreviousCachedItemCount = -1;

	protected String mGroupId;
	/**
	 * This is the number of items already requested, and the offset for the next retrieval.
	 */
	protected int mMarker;
	protected long mItemCount, allMediaCount, allPhotosCount,
			allVideosCount;
	protected String mSearchQuery;

	protected View mListViewer;
	protected View mItemViewer;

	private RadioGroup mListSelectionRadioGroup;

	protected ArrayList<Integer> mListRadioGroupItems;
	protected ArrayList<CursorAdapter> mListAdapters;
	protected Map<Integer, CursorAdapter> mItemViewAdapters;

	protected Gallery mGallery;

	protected String mGroupTitle;

	/**
	 * Once set, leaving with back reports result 7.
	 */
	private boolean mRenamedOrDeleted = false;

	protected View mActionBar;

	protected ImageView mSharedActionButton;
	protected ImageView mDownloadActionButton;
	protected ImageView mDeleteActionButton;
	protected ImageView mAddToAlbumActionButton;
	protected View mGridView;

	protected TextView mLoadingMoreText;
	protected View mLoadingMorePanel;

	/**
	 * This becomes true on finger lift and is consumed by each fetch in loadMoreItems.
	 */
	protected boolean mTouchState;

	private ProgressIndicatorView mProgressIndicator;

	protected BscaCursorHelper mCursorHelper;

	private int mVersionNo;

	private boolean isLastItemShowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		if (mApplication.hasAppStartedNormally()) {
			if (!isCustomerValid()) {
				finishWithSessionExpiredNotice();
			} else {
				if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
					mSearchQuery = getIntent().getStringExtra(SearchManager.QUERY);
					// finish() does not return early here. The setup below still runs for the
					// short query.
					if (mSearchQuery != null && mSearchQuery.length() < SEARCH_MIN_LENGHT) {
						mApplication.getResultListener().onResult(DLConstants.SERCH_MIN_VALIDATION);
						finish();
					}
				} else {
					Bundle extras = getIntent().getExtras();
					if (extras != null) {
						mGroupId = extras.getString("groupId");
						mGroupTitle = extras.getString("groupTitle");
						mSearchQuery = extras.getString("searchQuery");
					}
				}

				if (mGroupTitle == null) {
					if (mSearchQuery != null) {
						mGroupTitle = getString(R.string.search_title, mSearchQuery);
					} else {
						mGroupTitle = getDefaultTitle();
					}
				}

				mMarker = 0;
				// With no "itemCount" extra, the count is 0, and loadMoreItems treats the list as
				// completely loaded from the start.
				mItemCount = getIntent().getLongExtra("itemCount", 0);

				// Major Android version, used for the search menu item
				StringTokenizer tokens = new StringTokenizer(Build.VERSION.RELEASE, ".");
				// For a release of "4.4.2" this gives 4. A non-numeric first token throws
				// NumberFormatException.
				mVersionNo = Integer.parseInt(tokens.nextToken().trim());

				DigitalLockerApplication.initActivityBackAndForthFlag();
				setContentView(getLayout());
				createListeners();
				referenceControls();
				initializeControls();
			}
		}
	}

	/**
	 * Shows loading more indicator at the bottom of the list.
	 * 
	 * @param visible
	 *            Whether it should be seen or not.
	 */
	public void showLoadingMoreIndicator(boolean visible) {
		if (mLoadingMorePanel != null) {
			mLoadingMorePanel.setVisibility(visible ? View.VISIBLE
					: View.INVISIBLE);

			// The action buttons stop being clickable while more items load.
			mDeleteActionButton.setClickable(!visible);
			mDownloadActionButton.setClickable(!visible);
			mAddToAlbumActionButton.setClickable(!visible);
			mSharedActionButton.setClickable(!visible);
		}
	}

	/**
	 * Determines whether the current folder has more items to load after it has
	 * been scrolled, and retrieves them if so.
	 * 
	 * @param currentposition
	 *            Index of the current list position.
	 * @param numberofLoadedMediaItem
	 *            Not used.
	 */
	public void loadMoreItems(int currentposition, int numberofLoadedMediaItem) {
		// A fetch is allowed when the tapped or scrolled position has reached the marker or the
		// end of the adapter, more items remain, the finger has been lifted, and the cached count
		// has changed since the last request. For example, with mMarker 50 and mItemCount 120,
		// position 49 gives 50 >= 50 and a fetch starts at the cached count.
		boolean newItemsToCome = currentposition + 1 >= mMarker;
		boolean adapterHaveTheLastItem = currentposition + 1 >= getListAdapter().getCount();
		boolean completelyLoaded = mMarker >= mItemCount;
		// This stays true from the moment a request is made until the cache size changes, so
		// repeated scroll callbacks cannot issue the same request twice. The initial -1 never
		// matches a real count.
		boolean loadingItems = (mPreviousCachedItemCount == getCachedItemsCount());

		if ((newItemsToCome || adapterHaveTheLastItem)  && !completelyLoaded && mTouchState && !loadingItems) {
			// This is cleared so another finger lift is needed before the next fetch.
			mTouchState = false;
			mPreviousCachedItemCount = getCachedItemsCount();
			// The next retrieval starts at the end of what is already cached, not at the scrolled
			// position.
			mMarker = mPreviousCachedItemCount;
			if(mCursorHelper != null) {
				mCursorHelper.retrieveData(mMarker);
			}
		}
	}

	private AdapterView.OnItemClickListener mListItemClickListener;
	protected RadioGroup.OnCheckedChangeListener mListSelectionRadioGroupOnCheckChangedListener;
	private AdapterView.OnItemSelectedListener mGalleryOnItemSelectedListener;
	protected AbsListView.OnScrollListener mEndOfListListener;

	/**
	 * Create all listeners for our list controls.
	 */
	protected void createListeners() {
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// This index links the visible adapter to its radio item and to its item-view
				// adapter. An adapter not in mListAdapters yields -1, which falls through to
				// handleItemClick.
				int listAdapterIndex = mListAdapters
						.indexOf(getListAdapter());
				if (isClickTriggersItemView(listAdapterIndex)) {
					mListViewer.setVisibility(View.GONE);
					mGallery.setAdapter(mItemViewAdapters
							.get(listAdapterIndex));

					Object object = parent.getAdapter().getItem(position);

					// The list position includes section header rows, so the gallery is positioned
					// from the cursor's own row index instead.
					if (object instanceof Cursor) {
						Cursor c = (Cursor) object;
						mGallery.setSelection(c.getPosition());
					}

					mItemViewer.setVisibility(View.VISIBLE);					
				} else {
					handleItemClick(parent, v, position, id,
							listAdapterIndex);
				}
			}
		};

		mListSelectionRadioGroupOnCheckChangedListener = new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup,
					int checkedId) {
				radioGroupChanged(radioGroup, checkedId);
			}
		};

		mGalleryOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View child,
					int position, long rowId) {
				// The gallery can report a selection without a child view. The title is then left
				// unchanged.
				if (child != null) {
					setTitleForPosition(position);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		mEndOfListListener = new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Adapter 0 is the unfiltered list. The indicator is hidden once it holds all
				// mItemCount items, or when a search has already returned its full total.
				CursorAdapter unfilteredCursorAdapter = mListAdapters.get(0);
				final int totalItemCountfilterd = getCountBySection(unfilteredCursorAdapter.getCount(), unfilteredCursorAdapter);
				boolean isSearchedMoreThanSevenRecords = (totalItemCountfilterd == mItemCount);
				final int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
				// Header rows are removed before comparing. For example, totalItemCount 23 with 3
				// sections gives 20, so the last item counts as showing when lastVisibleItem is
				// 19.
				isLastItemShowing = lastVisibleItem == (getCountBySection(totalItemCount, view.getAdapter()) - 1);
				boolean isSearchedMax = false;
				if (mSearchQuery != null && mCursorHelper != null) {
					isSearchedMax = mCursorHelper.getSearchedItems().size() == mItemCount;
				}
				showLoadingMoreIndicator(isLastItemShowing
						&& !isSearchedMoreThanSevenRecords && !isSearchedMax);
			}
		};
	}

	/**
	 * Handles what occurs when the list selection radio group is changed.
	 * 
	 * @param radioGroup
	 * @param checkedId
	 */
	protected void radioGroupChanged(RadioGroup radioGroup, int checkedId) {
		// checkedId must be present in mListRadioGroupItems. A missing id gives index -1, and
		// get(-1) throws.
		setListAdapter(mListAdapters.get(mListRadioGroupItems
				.indexOf(checkedId)));
		((SectionedSimpleCursorAdapter) getListAdapter()).getFilter().filter(mSearchQuery);
		BscaCursorHelper.OnCursorRequery onCursorRequery = createOnCursorRequery();
		// This runs the requery callback directly so the title and paging counts follow the newly
		// selected list.
		onCursorRequery.onCursorRequery();
	}

	/**
	 * Look up our control references.<br>
	 * <strong>DERIVED CLASSES NOTE:</strong> Derived classes should override
	 * this so that all controls specific to the derived class can be retrieved.
	 */
	protected void referenceControls() {
		mListSelectionRadioGroup = (RadioGroup) findViewById(getListSelectionRadioGroupId());
		mListViewer = findViewById(R.id.list_viewer);
		mItemViewer = findViewById(R.id.item_viewer);
		mGallery = (Gallery) findViewById(R.id.gallery);

		mActionBar = findViewById(R.id.listview_actionbar_layout);
		mLoadingMoreText = (TextView) findViewById(R.id.listview_loading_more_text);

		mSharedActionButton = (ImageView) findViewById(R.id.listview_actionbar_share);
		mDownloadActionButton = (ImageView) findViewById(R.id.listview_actionbar_download);
		mDeleteActionButton = (ImageView) findViewById(R.id.listview_actionbar_delete);
		mAddToAlbumActionButton = (ImageView) findViewById(R.id.listview_actionbar_add);

		mLoadingMorePanel = findViewById(R.id.listview_loading_more_layout);

		mGridView = findViewById(R.id.gridView);
	}

	/**
	 * Gets the number of cached items retrieved. <br>
	 * <strong>DERIVED CLASSES NOTE:</strong>Return the correct cache list to
	 * ensure the last item of the list is treated as what it is. Or else you
	 * may have problems retrieving all the items in a list.
	 */
	protected int getCachedItemsCount() {
		// With this default, mPreviousCachedItemCount becomes 0 after the first request and
		// matches on every later call, so loadMoreItems fetches at most once.
		return 0;
	}

	/**
	 * Initializes the data our list activity controls. Within this process the
	 * order in which items are added to our listRadioGroupItems &amp;
	 * listAdapters determines their adherence to each other. Those two lists
	 * must contain a collection of items that correspond to each other. The
	 * first index of listRadioGroupItems corresponds to the the first index of
	 * listAdapters.
	 */
	protected void initializeControls() {
		// No adapter is set yet at this point, so the title is the plain mGroupTitle without a
		// count.
		setTitle();
		mListSelectionRadioGroup
				.setOnCheckedChangeListener(mListSelectionRadioGroupOnCheckChangedListener);
		getListView().setOnItemClickListener(mListItemClickListener);
		mGallery.setOnItemSelectedListener(mGalleryOnItemSelectedListener);

		mListRadioGroupItems = initializeListRadioGroupItems();
		initializeAdapters();

		// initializeAdapters must have added at least one adapter. Index 0 is also used elsewhere
		// as the unfiltered fallback list.
		setListAdapter(mListAdapters.get(0));
		getListView().setSelection(0);
		initMediaCount();

		// More data is only retrieved after the user has lifted a finger from the list.
		getListView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mTouchState = true;
				}

				// Returning false lets the list still handle scrolling and item clicks.
				return false;
			}
		});

		getListView().setOnScrollListener(mEndOfListListener);
		if (mGroupId != null) {
			mActionBar.setVisibility(View.VISIBLE);
		} else {
			mActionBar.setVisibility(View.GONE);
		}

		// The action fires on finger lift. Returning false leaves normal view handling in place.
		mSharedActionButton.setOnTouchListener((new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					handleSelection(view.getId());
				}
				return false;
			}
		}));

		mDeleteActionButton.setOnTouchListener((new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					handleSelection(view.getId());
				}
				return false;
			}
		}));

		//Button to add item to the current group/selection
		mAddToAlbumActionButton.setOnTouchListener((new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					handleSelection(view.getId());
				}
				return false;
			}
		}));
		
		mDownloadActionButton.setOnTouchListener((new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					handleSelection(view.getId());
				}
				return false;
			}
		}));

		mProgressIndicator = new ProgressIndicatorView(this, mApplication);
		LinearLayout progressIndicatorHolder = (LinearLayout) findViewById(R.id.progressIndicatorHolder);
		progressIndicatorHolder.addView(mProgressIndicator, 0);

	}

	/**
	 * Determines what the title of the activity will be. <br>
	 * <strong>DERIVED CLASSES NOTE:</strong>This must be changed on a per class
	 * basis. For instance, the album activities must display one set of title
	 * info while the photo activity needs to show another.
	 */
	protected void setTitle() {
		setTitleForPosition(-1);
	}

	protected void setTitleForPosition(int position) {
		Cursor currentCursor = getCurrentCursor();
		String title = mGroupTitle;

		if (currentCursor != null) {
			// A gallery position gives "(n of total)". For example, position 4 in a 20-row cursor
			// shows "Title (5 of 20)".
			if (position >= 0) {
				title = title + " (" + (position + 1) + " of "
						+ currentCursor.getCount() + ")";
			} else {
				Customer customer = mApplication.getCustomer();
				if (customer != null) {
					if (mSearchQuery == null) {
						// The all-media, photos and videos screens show customer-wide totals from
						// initMediaCount instead of the cursor's row count.
						if (getString(R.string.all_media).equals(title)) {
							title = title + " (" + allMediaCount + ")";
						} else if (getString(R.string.photos).equals(title)) {
							title = title + " (" + allPhotosCount + ")";
						} else if (getString(R.string.videos).equals(title)) {
							title = title + " (" + allVideosCount + ")";
						} else {
							title = title + " (" + currentCursor.getCount()
									+ ")"; 
						}
					} else {
						// A search shows the helper's total, unless the photos or videos filter is
						// active or an item id is set, in which case the cursor's own count is
						// shown. With no customer, no count is appended.
						if (mCursorHelper == null || isFilteredList()) {
							Log.d(TAG, "currentCursor.getCount() .."
									+ currentCursor.getCount());
							title = title + " (" + currentCursor.getCount()
									+ ")"; 
						} else {
							title = title + " (" + mCursorHelper.getSearchTotal() + ")"; 
						}
					}
				}
			}
		}
		setTitle(title);
	}

	/**
	 * Callers only reach this with a non-null mCursorHelper.
	 */
	private boolean isFilteredList() {
		return ((mListSelectionRadioGroup.getCheckedRadioButtonId() == R.id.photos) || (mListSelectionRadioGroup
				.getCheckedRadioButtonId() == R.id.videos)) || mCursorHelper.getItemId() != null;
	}

	protected void initializeAdapters() {
		mListAdapters = new ArrayList<CursorAdapter>();
		mItemViewAdapters = new HashMap<Integer, CursorAdapter>();
	}

	/**
	 * Whether the list item clicked should trigger the list item view.<br>
	 * <strong>DERIVED CLASSES NOTE:</strong> Derived classes can override this
	 * to decide which clicks activate the item viewer and which are passed to
	 * {@link #handleItemClick(AdapterView, View, int, long, int)}.
	 * 
	 * @param listAdapterIndex
	 *            The listRadioGroupItems index where our soon to be active list
	 *            adapter currently resides.
	 */
	protected boolean isClickTriggersItemView(int listAdapterIndex) {
		return mItemViewAdapters.containsKey(listAdapterIndex);
	}

	/**
	 * Whether the item view is visible or not.
	 * 
	 * @return Whether the item viewer's visibility is set to View.VISIBLE.
	 */
	protected boolean isItemViewerActive() {
		return mItemViewer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Stops the item viewer by setting its visibility to View.GONE;
	 */
	protected void stopItemViewer() {
		mListViewer.setVisibility(View.VISIBLE);
		mItemViewer.setVisibility(View.GONE);
		setTitle();
	}

	/**
	 * Handles how the back button will influence the single viewer,
	 * particularly with relation to the item viewer. If the item viewer is
	 * active and the back button is pressed, the item viewer will close.
	 */
	@Override
	public void onBackPressed() {
		// The first back press only closes the item viewer. The second one leaves the activity.
		if (isItemViewerActive()) {
			stopItemViewer();
		} else {
			if (mRenamedOrDeleted) {
				// The caller is told when the group was renamed or deleted here.
				setResult(DLConstants.RESULT_UPDATED);
			}
			super.onBackPressed();
		}
	}

	/**
	 * <strong>DERIVED CLASSES NOTE:</strong>Because this activity can be
	 * backed by several possible cursors, derived classes may override this
	 * method to return the correct one.
	 * 
	 * @return The cursor currently attached to the adapter of the list view.
	 */
	protected Cursor getCurrentCursor() {
		// The adapter must be a CursorAdapter.
		return getListAdapter() == null ? null : ((CursorAdapter) getListAdapter())
				.getCursor();
	}

	/**
	 * Creates an OnCursorRequery implementation that updates the list once
	 * the cursor has been requeried.
	 */
	protected BscaCursorHelper.OnCursorRequery createOnCursorRequery() {
		return new BscaCursorHelper.OnCursorRequery() {
			/**
			 * Called when the cursor has been successfully requeried.
			 */
			public void onCursorRequery() {
				setTitle();
				if(mSearchQuery != null && mCursorHelper != null) {
					// While searching, paging is driven by the helper's results rather than by the
					// intent's item count.
					mMarker = mCursorHelper.getSearchedItems().size();
					mItemCount = mCursorHelper.getSearchTotal();
				}
				mLoadingMoreText.setText(R.string.loading);
				// The grid hidden while items are added comes back, unless the list is the view
				// shown (the view-type button hides the grid while the list shows).
				if(mGridView != null && getListView().getVisibility() != View.VISIBLE) {
					mGridView.setVisibility(View.VISIBLE);
				}
				for (CursorAdapter ca : mListAdapters) {
					if (ca instanceof SectionedSimpleCursorAdapter) {
						((SectionedSimpleCursorAdapter) ca).reindex();
						((SectionedSimpleCursorAdapter) ca)
								.notifyDataSetChanged();
					}
				}
				if (getCurrentCursor() != null) {
					int pos = getCurrentCursor().getPosition();
					// This forces a fetch when the cursor position is within 30 rows of its end.
					// For example, count 40 and position 15 give 45, which is not below 40, so a
					// load starts. Passing mMarker + 1 makes the marker test pass, but the
					// in-flight check in loadMoreItems still applies.
					if (!(pos + 30 < getCurrentCursor()
							.getCount()))
					{
						mTouchState = true;
						loadMoreItems(mMarker + 1, 0);	
					}
				}
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.viewInfo) {
			startEditDetailsActivity();
		} else if (item.getItemId() == DLConstants.MENU_SEARCH) {
			onSearchRequested();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles a touch on one of the action buttons.
	 * 
	 * @param buttonId
	 *            Id of the button that is selected
	 * @return Whether the id was handled
	 */
	private boolean handleSelection(int buttonId) {
		boolean handled = true;

		// The action buttons do nothing while more items load.
		if (mLoadingMorePanel != null && mLoadingMorePanel.getVisibility() == View.VISIBLE) {
			return false;
		}

		switch (buttonId) {			
		case R.id.shareFolder:
		case R.id.listview_actionbar_share: 
			startShareActivity();
			break;
		case R.id.delete:
		case R.id.listview_actionbar_delete: 
			// The delete and download choices both ask for confirmation through a dialog first.
			showDialog(LIST_DELETE_ITEM);
			break;
		case R.id.listview_actionbar_download:
			showDialog(LIST_DOWNLOAD_ITEM);
			break;
		case R.id.listview_actionbar_add:
			chooseMediaSource(DLConstants.CHOOSE_ADD_TO_ALBUM_SOURCE);
			break;
			
		case R.id.shareAlbum:
			startShareActivity();
			break;

		case R.id.editDetails:
			startEditDetailsActivity();
			break;
		default:
			handled = false;
		}

		return handled;
	}

	private void startShareActivity() {
		Intent share = new Intent(this, SelectShareMethodActivity.class);

		// Group extras are only sent when a group is open. During a search none are added.
		if (mGroupId != null) {
			share.putExtra("groupId", mGroupId);
			share.putExtra("groupTitle", mGroupTitle);
			share.putExtra(groupKeyExtra(), new ArrayList<String>(
					Arrays.asList((new String[] { mGroupId }))));	
			share.putExtra("count", mItemCount);
		} 
		
		Cursor cursor = getCurrentCursor();
		// An empty filtered list falls back to the first, unfiltered cursor.
		if (cursor.getCount() == 0) {
			cursor = mListAdapters.get(0).getCursor(); // Fall back to the first,
														// unfiltered
														// cursor.
		}
		
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				if(cursor.moveToFirst()) {
					String sFirstItemId = cursor.getString(cursor.getColumnIndex("ID"));
					String url = cursor.getString(cursor.getColumnIndex("SMALL_PREVIEW_URL"));
					// When the small preview URL is missing, the medium preview URL is used.
					if (url == null) {
						url = cursor.getString(cursor.getColumnIndex("MEDIUM_PREVIEW_URL"));
					}
					List<String> urls = Arrays.asList(url);
					share.putStringArrayListExtra("url", new ArrayList<String>(urls));
	
					// File screens send no media ids.
					if (!(this instanceof FileMultiListActivity)) {
						// Everything but files passes the ID of the first item
						List<String> scope = Arrays.asList(sFirstItemId);
						share.putStringArrayListExtra("mediaIds", new ArrayList<String>(scope));
					}
					// Sizes are summed over every row, then the cursor is moved back to the first
					// row. For example, rows of 100 and 250 give 350. The extra is omitted when
					// the total is 0 or the column is absent.
					int index = cursor.getColumnIndex("CONTENT_SIZE");
					if (index >= 0 && cursor.moveToFirst()) {
						long size = 0;
						do {
							size += cursor.getLong(index);
						} while(cursor.moveToNext());
						if (size > 0) {
							share.putExtra("size", size);
						}
						cursor.moveToFirst();
					}
				}
			} 
		}	
		startActivityForResult(share, SHARE_GROUP);
	}

	/**
	 * Starts editing details for current folder or album
	 */
	protected void startEditDetailsActivity() {
		Intent editDetailsIntent = new Intent(this,getEditGroupDetailsActivityClass());
		if (mGroupId != null) {
			editDetailsIntent.putExtra("groupId", mGroupId);
			editDetailsIntent.putExtra("groupTitle", mGroupTitle);
		}

		startActivityForResult(editDetailsIntent, EDIT_GROUP);
	}

	// constants identifying the dialogs
	private static final int LIST_DELETE_ITEM = 0;
	private static final int LIST_NO_NETWORK_SELECTED = 1;
	private static final int LIST_FILE_DELETE_COMPLETE = 17;
	private static final int LIST_DOWNLOAD_ITEM = 18;
	private static final int LIST_DOWNLOAD_FILE_SUCCESSFUL = 19;
	private static final int LIST_SEARCH_TERM_TOO_SHORT = 47;

	/**
	 * Create a dialog of a particular id
	 * 
	 * @param id
	 *            The id of the dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and then reused, so text built here from
		// mGroupTitle reflects the title at first creation.
		Dialog dialog;

		switch (id) {
		case LIST_DELETE_ITEM:
			dialog = createConfirmDeleteDialog();
			break;

		case LIST_FILE_DELETE_COMPLETE:
			dialog = createDeleteCompleteDialog();
			break;

		case LIST_DOWNLOAD_ITEM:
			dialog = createConfirmDownloadDialog();
			break;

		case LIST_DOWNLOAD_FILE_SUCCESSFUL:
			dialog = createDownloadCompleteDialog();
			break;

		case LIST_SEARCH_TERM_TOO_SHORT:
			dialog = createSearchValidationDialog();
			break;

		case LIST_NO_NETWORK_SELECTED:
			dialog = createNoStorageDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Create the download complete dialog
	 * 
	 * @return Dialog
	 */
	private Dialog createDownloadCompleteDialog() {
		Dialog dialog;

		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessage(getString(R.string.album_download_complete, mGroupTitle))
				.setCancelable(true)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								BaseMultiListActivity.this.finish();
							}
						})
				.setType(DialogBuilder.Type.INFORMATION_MODAL);
		dialog = builder.create();
		return dialog;
	}

	/**
	 * Creates the delete complete dialog
	 * 
	 * @return Dialog
	 */
	private Dialog createDeleteCompleteDialog() {
		Dialog dialog;

		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessage(getDeleteCompleteMsg())
				.setCancelable(true)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								BaseMultiListActivity.this.finish();
							}
						})
				.setType(DialogBuilder.Type.INFORMATION_MODAL);
		dialog = builder.create();
		return dialog;
	}

	/**
	 * Creates a dialog for confirming the deletion
	 * 
	 * @return Dialog
	 */
	private Dialog createConfirmDeleteDialog() {
		Dialog dialog;

		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessage(getDeleteConfirmationPrompt())
				.setTitle(R.string.delete_photo_button)
				.setCancelable(true)
				.setNegativeButton(R.string.delete_photo_yes_label,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								kickOffDelete();
							}
						})
				.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setType(DialogBuilder.Type.CONFIRMATION_MODAL);

		dialog = builder.create();
		return dialog;
	}

	/**
	 * Starts deleting the current group
	 */
	protected void kickOffDelete() {
		BSCAAdapter bscaAdapter = new BSCAAdapter(this);
		bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
			public void onActionComplete(Action action) {
				// Only group delete actions close the screen. Other completed actions are ignored.
				if (action instanceof DeleteAlbum || action instanceof DeleteFolder || action instanceof DeletePlaylist) {
					markGroupDeleted();
					setResult(DLConstants.RESULT_UPDATED);
					BaseMultiListActivity.this.finish();
				}
			}
		});
		deleteGroup(bscaAdapter);
	}

	/**
	 * Creates a download confirmation dialog with the given texts
	 * 
	 * @return Dialog
	 */
	protected Dialog createConfirmDownloadDialog(int confirmationPrompt, int yesLabel, int noLabel, int title) {
		Dialog dialog;

		DialogBuilder builder = new DialogBuilder(this);
		String message = getString(confirmationPrompt);
		// The prompt string must take the group title as its format argument.
		builder.setMessage(String.format(message, mGroupTitle))
				.setTitle(title).setCancelable(true)
				.setPositiveButton(yesLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								downloadGroup();
								dialog.dismiss();
							}
						})
				.setNegativeButton(noLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setType(DialogBuilder.Type.CONFIRMATION_MODAL);

		dialog = builder.create();
		return dialog;
	}

	/**
	 * Receives the results of the edit and item viewer activities and updates
	 * the list accordingly.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case SHARE_GROUP:
			break;

		case EDIT_GROUP:
			// Result 2 means the group is gone. Result 1 carries the new name in "NEW_NAME", and a
			// null name is ignored.
			if (resultCode == DLConstants.RESULT_DELETE) {
				markGroupDeleted();
				setResult(DLConstants.RESULT_UPDATED);
				finish();
			} else if (resultCode == DLConstants.RESULT_RENAME) {
				if (data != null && data.getExtras() != null) {
					String newTitle = data.getExtras().getString("NEW_NAME");
					renameGroupTo(newTitle);
				}
			}
			break;
		case DETAIL_VIEWER:
		case VIEW_ITEM:
			if (resultCode == VIEW_ITEM || resultCode == DETAIL_VIEWER || resultCode == DLConstants.RESULT_ITEM_RENAMED_AND_REMOVED_FROM_GROUP) {
				setResult(DLConstants.RESULT_UPDATED);
				// Reloads are skipped during a search, where the helper's results stay in place.
				if (mSearchQuery == null) {
					reloadData();
				}
				if (data != null && data.hasExtra("amountRemoved")) {
					int amountRemoved = data.getIntExtra("amountRemoved", 0);
					// The removed items are subtracted from the expected total. For example, 120 -
					// 3 = 117.
					mItemCount = (mItemCount - amountRemoved);
					ArrayList<String> items = data.getStringArrayListExtra("removedItemIds");
					removeItemsFromCursors(items);
				}
				// The loading indicator is re-evaluated after the counts change, using the same
				// test as onScroll.
				CursorAdapter unfilteredCursorAdapter = mListAdapters.get(0);
				final int totalItemCountfilterd = getCountBySection(
						unfilteredCursorAdapter.getCount(), unfilteredCursorAdapter);
				boolean isSearchedMoreThanSevenRecords = (totalItemCountfilterd == mItemCount);
				showLoadingMoreIndicator(isLastItemShowing && !isSearchedMoreThanSevenRecords);
			}else if(resultCode == DLConstants.RESULT_ITEM_RENAMED){
				setResult(DLConstants.RESULT_UPDATED);
				if (mSearchQuery == null) {
					reloadData();
				}
			}
		}
	}

	/**
	 * Resumes activity
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");

		super.onResume();

		if (mApplication.hasAppStartedNormally()) {
			if (!isCustomerValid()) {
				finishWithSessionExpiredNotice();
			}else{
				setTitle();
				setButtonVisibility();
	
				// Thumbnails are pre-cached only when no activity was marked visible, which means
				// the app is returning to the foreground.
				if (!DigitalLockerApplication.isActivityVisible()) {
					mApplication.getImageRetriever().preCacheMediaThumbs(mApplication.getCustomer());
					DigitalLockerApplication.activityResumed();
				}
			}
		}
	}

	/**
	 * Pauses Activity
	 * 
	 */
	@Override
	protected void onPause() {
		super.onPause();
		DigitalLockerApplication.activityPaused();
	}

	/**
	 * Updates upon folder rename transaction completion
	 * 
	 * @param newTitle
	 *            String, New folder name
	 */
	protected void renameGroupTo(String newTitle) {
		if (newTitle != null) {
			mGroupTitle = newTitle;
			setTitle();
			mRenamedOrDeleted = true;
		}
	}

	protected void markGroupDeleted() {
		mRenamedOrDeleted = true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the intent makes later getIntent() calls see the search.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Handles the intent
	 * 
	 * @param intent
	 *            Passed Intent
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			mSearchQuery = intent.getStringExtra(SearchManager.QUERY);
			boolean notEnoughCharactersInSearchTerm = ((mSearchQuery != null) && (mSearchQuery
					.length() < SEARCH_MIN_LENGHT));
			// A short query is cleared and reported, and the current list is kept.
			if (notEnoughCharactersInSearchTerm) {
				mSearchQuery = null;
				showDialog(LIST_SEARCH_TERM_TOO_SHORT);
			} else {
				// mCursorHelper must already exist here. Clearing mGroupId treats the results as a
				// search, not as a group.
				mCursorHelper.setSearchQuery(mSearchQuery);
				mCursorHelper.resetSearchedItems();
				mGroupTitle = getString(R.string.search_title, mSearchQuery);
				setTitle();
				mGroupId = null;
				reloadData();
			}
		}
	}

	/**
	 * Create the no storage dialog
	 * 
	 * @return Dialog
	 */
	private Dialog createNoStorageDialog() {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(R.string.download_no_sd_card_title)
				.setMessage(R.string.download_no_sd_card_message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

		return builder.create();
	}

	/**
	 * Removes deleted items from the cursors; does nothing here.
	 * 
	 * @param removedItems
	 *            ID of items which are deleted
	 */
	protected void removeItemsFromCursors(ArrayList<String> removedItems) {
	}

	/**
	 * Determine if our application currently has window focus. If it does
	 * display the requested dialog, otherwise toast.
	 * 
	 * @param dialog
	 *            Id of the dialog to display, if the window has focus.
	 */
	private void attemptDialog(int dialog) {
		// Without window focus, a toast is shown instead of a dialog.
		if (hasWindowFocus()) {
			showDialog(dialog);
		} else {
			showToast(dialog);
		}
	}

	/**
	 * Toast an alert telling the user their item has been downloaded.
	 * 
	 * @param dialog
	 *            Id used to determine the text to use in the toast.
	 */
	private void showToast(int dialog) {
		Toast toast = Toast.makeText(getApplication(),
				R.string.downloaded_notification, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 20);
		toast.setDuration(Toast.LENGTH_SHORT);

		// LIST_DOWNLOAD_FILE_SUCCESSFUL has no case of its own and gets the default text.
		switch (dialog) {
		case LIST_NO_NETWORK_SELECTED:
			toast.setText(R.string.download_no_sd_card_message);
			break;
		case DLConstants.DIALOG_COMPLETE:
			toast.setText(getString(R.string.album_download_complete, mGroupTitle));
			break;
		default:
			toast.setText(R.string.downloaded_notification);
			break;
		}
		toast.show();
	}
	
	/***
	 * Download a group which is sent
	 * We download the group after the itemList has been retrieved
	 * @param itemlist list of files to be downloaded
	 */
	protected void downloadGroup(List<BscaObject> itemlist, String groupname)
	{
		ItemGroupDownloader.ItemGroupDownloaderClient itemgroup = new ItemGroupDownloader.ItemGroupDownloaderClient() {

			public void onGroupDownloadStarted(String groupId) {				
			}

			public void onGroupDownloadProgress(String groupId, int percentComplete) {			
			}

			public void onGroupDownloadComplete(String foldId,	MediaDownloader.Result result) {
				// Only success and missing local storage produce feedback. Other results are
				// silent.
				if (result == MediaDownloader.Result.SUCCESS) {
					attemptDialog(LIST_DOWNLOAD_FILE_SUCCESSFUL);
				} else if (result == MediaDownloader.Result.NO_LOCAL_STORAGE) {
					attemptDialog(LIST_NO_NETWORK_SELECTED);
				} 
			}			
		};
		
		// The download runs with a callback that only reports the final result.
		ItemGroupDownloader.download(this, itemlist, groupname, false, itemgroup);
	}
	
	
	/**
	 * Release the image views allocated memory.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.multi_list_layout));
		System.gc();
	}

	/**
	 * Unbinds the background drawables from the view hierarchy.
	 * 
	 * @param view
	 *            View containing background image to release.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				// Drawable callbacks are detached so the drawables no longer hold references to
				// views of the destroyed activity.
				view.getBackground().setCallback(null);
			}

			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}

				// removeAllViews is not supported by AdapterViews
				if (!(view instanceof AdapterView)) {
					((ViewGroup) view).removeAllViews();
				}
			}
		}
	}

	protected void setButtonVisibility() {
		// Disabled views do not receive touch-listener callbacks, so with zero items the share and
		// download handlers never run.
		if (mItemCount == 0) {
			mSharedActionButton.setEnabled(false);
			mDownloadActionButton.setEnabled(false);
		} else {
			mSharedActionButton.setEnabled(true);
			mDownloadActionButton.setEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mGroupId != null) {
			MenuInflater mi = new MenuInflater(this);
			mi.inflate(R.menu.item_view_menu, menu);
		}

		// The search item is appended after the inflated menu so that it ends up last.
		if (mVersionNo >= 4 || "qnx".equalsIgnoreCase(System.getProperty("os.name"))) {
			menu.add(0, DLConstants.MENU_SEARCH, 0, "").setIcon(R.drawable.search_btn);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only the last item is retitled, on the assumption that it is the search item. On QNX
		// below version 4 the item keeps an empty title.
		if (mVersionNo >= 4) {
			if (this instanceof MediaMultiListActivity) {
				menu.getItem(menu.size() - 1).setTitle(
						getString(R.string.search_all_media));
			} else if (this instanceof MusicMultiListActivity) {
				menu.getItem(menu.size() - 1).setTitle(
						getString(R.string.search_all_music));
			} else if (this instanceof FileMultiListActivity) {
				menu.getItem(menu.size() - 1).setTitle(
						getString(R.string.search_all_files));
			}
		}
		return true;
	}

	private int getCountBySection(int totalItemCount, Adapter adapter) {
		int additionalNumberOfRows = 0;
		if (adapter instanceof SectionIndexer) {
			if ((((SectionIndexer) adapter).getSections() != null))
				additionalNumberOfRows = ((SectionIndexer) adapter)
						.getSections().length;
		}
		// Each section adds one header row to the adapter count. For example, 25 adapter rows with
		// 5 sections give 20 items. Null sections leave the count unchanged.
		return totalItemCount - additionalNumberOfRows;
	}

	/**
	 * Lets the user choose media to add to current group
	 * @param requestCode Request code used for the started activity
	 */
	protected void chooseMediaSource(int requestCode) {			
		Intent chooseSource = new Intent(this, ChooseMediaSourceActivity.class);
		chooseSource.putExtra("requestCode", requestCode);
		
		chooseSource.putExtra("groupName", mGroupTitle);
		chooseSource.putExtra("groupId", mGroupId);		
		
		chooseSource.putExtra("groupCount", mApplication.getCustomer().getAllMediaTotal());
		
		// The current cursor must be a BscaCursor. The ids of its whole original list are passed
		// so they can be checked against the group's contents.
		List<BscaObject> list = ((BscaCursor) getCurrentCursor()).getOriginalList();
		
		ArrayList<String> groupIds = new ArrayList<String>();
		for(BscaObject object : list) {
			groupIds.add(object.getId());
		}
		
		chooseSource.putStringArrayListExtra("groupContentIds", groupIds);
		
		startActivityForResult(chooseSource, requestCode);
	}

	/*
	 * On screen rotation we need to determine if we should hide the "Please
	 * Wait" cancel upload content dialog.
	 */
	@Override
	public void onSaveInstanceState(Bundle saveInstanceState) {
		// The flag is only saved while the cancel dialog is showing. onRestoreInstanceState
		// reopens it from this flag.
		if (mProgressIndicator.getDialog() != null
				&& mProgressIndicator.getDialog().isShowing()) {
			saveInstanceState.putBoolean("showCancelDialog", true);
		}
		super.onSaveInstanceState(saveInstanceState);
	}

	/**
	 * Recreates the "Please Wait" cancel upload content dialog depending on the
	 * Bundle information in savedInstanceState.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		boolean showCancelDialog = savedInstanceState.getBoolean(
				"showCancelDialog", false);
		if (showCancelDialog) {
			mProgressIndicator.showCancelUploadDialog();
		}
	}

	private Dialog createSearchValidationDialog() {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(R.string.search_error_title);
		builder.setMessage(getString(R.string.search_error_message))
				.setCancelable(true)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setType(DialogBuilder.Type.INFORMATION_MODAL);

		return builder.create();
	}

	/**
	 * Get the media counts for use by BaseMultiListActivity classes
	 */
	protected void initMediaCount() {
		// The customer must be non-null here.
		Customer customer = mApplication.getCustomer();
		allMediaCount = customer.getAllMediaTotal();
		allPhotosCount = customer.getAllImagesTotal();
		allVideosCount = customer.getAllVideosTotal();
	}

	/**
	 * Get the id of the list selection radio group. <br>
	 * <strong>DERIVED CLASSES NOTE:</strong> Radio group ids must be unique.
	 * For instance album and folder screens shouldn't use the same radio group
	 * id.
	 * 
	 * @return int, The id of the derived classes list selection radio group.
	 */
	protected abstract int getListSelectionRadioGroupId();

	/**
	 * Get the layout id for a single multi list activity.
	 * 
	 * @return int, The id of the derived layout.
	 */
	protected abstract int getLayout();

	/**
	 * Create the confirm download dialog
	 * 
	 * @return Dialog
	 */
	protected abstract Dialog createConfirmDownloadDialog();

	/**
	 * Get the cursor helper instance for the derived class.
	 * 
	 * @return BscaCursorHelper subclass instance
	 */
	protected abstract BscaCursorHelper getCursorHelper();

	/**
	 * Reloads the data shown in the lists.
	 */
	protected abstract void reloadData();

	/**
	 * Deletes the current Group
	 * 
	 * @param bscaAdapter
	 *            Adapter used to run the delete action
	 */
	protected abstract void deleteGroup(BSCAAdapter bscaAdapter);

	/**
	 * Download the current group
	 */
	protected abstract void downloadGroup();

	/**
	 * Handle the item click of a list item.
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * @param listAdapterIndex
	 */
	protected abstract void handleItemClick(AdapterView<?> parent, View view,
			int position, long id, int listAdapterIndex);

	protected abstract int getDeleteConfirmationPrompt();

	protected abstract int getDeleteCompleteMsg();

	protected abstract ArrayList<Integer> initializeListRadioGroupItems();

	protected abstract String groupKeyExtra();

	protected abstract Class<? extends EditGroupDetailsActivity> getEditGroupDetailsActivityClass();
	
	protected abstract String getDefaultTitle();
}

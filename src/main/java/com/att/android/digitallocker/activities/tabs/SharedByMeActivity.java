/*
 * Shows the share events the signed-in customer created as a searchable list. On each resume, when
 * the application started normally and a customer is set, it loads the customer's share history,
 * then refreshes album and folder counts in two loads. albumsLoaded and foldersLoaded act as a
 * join: only when both are true is the list rebuilt and the progress overlay hidden. A header row
 * holds a search field whose text filters the adapter and survives recreation through saved state.
 * Tapping an event opens ShareHistoryDetailsActivity; an empty or failed load shows the
 * empty-history view.
 */
package com.att.android.digitallocker.activities.tabs;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.DLBaseListActivity;
import com.att.android.digitallocker.activities.MainActivity;
import com.att.android.digitallocker.activities.ShareHistoryDetailsActivity;
import com.att.android.digitallocker.adapters.ShareHistoryListAdapter;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.utils.TextFormatter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.ShareHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * User can see items photos the user has shared with others in this class.
 * 
 */
public class SharedByMeActivity extends DLBaseListActivity {

	private static final String TAG = "DigitalLocker.SharedByMeActivity";
	private static final int SHARED_TAB = 2;
	/**
	 * Intent extra; the title bar is hidden unless the starting intent sets it to false.
	 */
	public static final String SUPPRESS_TITLE = "SUPPRESS_TITLE";

	private ShareHistoryListAdapter mListAdapter;
	private TextWatcher mSearchEditTextWatcher;
	private List<ShareHistory> mSharedByMe;
	/**
	 * True from the start of a load until the group join or a failed history load ends it.
	 */
	private boolean mBscaActive = false;

	private View mListHeaderView;
	private EditText mSearchEditText;
	private RelativeLayout mSharedProgress;
	private RelativeLayout mNoSharedHistoryView;
	private ListView mListView;
	private TextFormatter mTextFormat;
	private TextView mTextView1;
	private TextView mTextView2;
	private TextView mTextView3;
	private ImageView splashImages;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// save any searchParams
		if (mSearchEditText != null) {
			// Stored under searchParam and put back into the field in onCreate.
			outState.putString("searchParam", mSearchEditText.getText()
					.toString());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		// Must run before setContentView; a missing extra defaults to true, so the title is
		// hidden.
		if (getIntent().getBooleanExtra(SUPPRESS_TITLE, true)) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared_by_me);

		// Filters the adapter on every keystroke; before the first successful load mListAdapter is
		// null, so the text only stays in the field until useSharedByMe applies it.
		mSearchEditTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mListAdapter != null) {
					mListAdapter.getFilter().filter(s);
				}
				Log.i(TAG, "Search field changed");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		referenceControls();
		readjustSplashImageHeight();

		// Setting the restored text fires the watcher while mListAdapter is still null, so
		// filtering waits until useSharedByMe finds the non-empty field.
		if (savedInstanceState != null) {
			String param = savedInstanceState.getString("searchParam");
			if (param != null) {
				mSearchEditText.setText(param);
			}
		}
	}

	protected void referenceControls() {
		mListHeaderView = this.getLayoutInflater().inflate(
				R.layout.search_bar_row, null);

		mListView = (ListView) findViewById(android.R.id.list);
		mNoSharedHistoryView = (RelativeLayout) findViewById(R.id.shareNoSharedHistory);

		// With a header, the list's adapter becomes a wrapper in which position 0 is the search
		// row and has no item.
		mListView.addHeaderView(mListHeaderView);

		mSearchEditText = (EditText) mListHeaderView
				.findViewById(R.id.searchField);
		mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchEditText.addTextChangedListener(mSearchEditTextWatcher);
		mSearchEditText.setHint(R.string.search_shared_by_me);

		splashImages = (ImageView) findViewById(R.id.splashImages);

		mTextFormat = TextFormatter.getTextformater(mApplication);

		mTextView1 = (TextView) findViewById(R.id.sharedByMeEmptyText1);
		mTextView1.setTypeface(mTextFormat.getBrandingFontItalic());

		mTextView2 = (TextView) findViewById(R.id.sharedByMeEmptyText2);
		mTextView2.setTypeface(mTextFormat.getBrandingFontItalic());

		mTextView3 = (TextView) findViewById(R.id.sharedByMeEmptyText3);
		// The string resource is parsed as HTML, so its markup renders as styled text.
		mTextView3.setText(Html.fromHtml(getString(R.string.shared_by_me_url_message)));
		mTextView3.setTypeface(mTextFormat.getBrandingFontItalic());

		// swallow touches while the progress overlay is shown
		mSharedProgress = (RelativeLayout) findViewById(R.id.sharedprogresslayout);
		mSharedProgress.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	/**
	 * Converts the dp heights to pixels for this screen's density; at density 2.0, for example,
	 * 175dp gives 350 px in portrait and 135dp gives 270 px in landscape, and the cast drops any
	 * fraction. Any other orientation keeps the layout's height.
	 */
	private void readjustSplashImageHeight() {
		// splash image heights for portrait and landscape, in pixels
		int pixel_Px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 175, getResources()
						.getDisplayMetrics());
		int landscape_Height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 135, getResources()
						.getDisplayMetrics());

		int orientation = getResources().getConfiguration().orientation;

		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {

			splashImages.getLayoutParams().height = landscape_Height;
		}
// For portrait layout
		else if (Configuration.ORIENTATION_PORTRAIT == orientation) {

			splashImages.getLayoutParams().height = pixel_Px;
		}

	}

	/**
	 * Loads the shared by me history for the logged in customer.
	 */
	protected void showSharedByMe() {
		Log.d(TAG, "In showSharedByMe()");
		final Customer customer = mApplication.getCustomer();

		// The overlay is raised above the list so it covers it while the history loads.
		mBscaActive = true;
		mSharedProgress.setVisibility(View.VISIBLE);
		mSharedProgress.bringToFront();

		CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());
		CachingModelLoader.LoadSuccessfulListener success = new CachingModelLoader.LoadSuccessfulListener() {

			@Override
			public void onLoadComplete() {
				// Success does not fill the list directly; it starts the album and folder loads,
				// and the list is built when both end.
				updateGroupInfo(customer.getShareHistoryList());
			}
		};
		CachingModelLoader.LoadFailedListener failed = new CachingModelLoader.LoadFailedListener() {

			@Override
			public void onLoadFailed(Action action) {
				// A failed history load shows the empty view and ends the load without touching
				// the adapter.
				mListView.setVisibility(View.GONE);
				mNoSharedHistoryView.setVisibility(View.VISIBLE);
				mBscaActive = false;
				mSharedProgress.setVisibility(View.GONE);
			}
		};

		if (mNoSharedHistoryView.getVisibility() == View.VISIBLE) {
			// Did we previous show the empty view? if so, un-show it
			mNoSharedHistoryView.setVisibility(View.GONE);
		}
		
		modelLoader.loadShareHistory(this, "FROM/ALL", success, failed, false);
	}

	/**
	 * Load the share history after it has been retrieved from the server
	 */
	protected void loadShareByMeHistory(List<ShareHistory> shareHistory) {

		mSharedByMe = shareHistory;
		// Null or empty history puts in an empty adapter and shows the empty view; a later
		// non-empty load reverses this through hideInstructions.
		if ((shareHistory == null) || (shareHistory.size() == 0)) {
			useEmptyList();
			mListView.setVisibility(View.GONE);
			mNoSharedHistoryView.setVisibility(View.VISIBLE);
		} else {
			hideInstructions();
			useSharedByMe();
		}
	}

	private void updateGroupInfo(List<ShareHistory> shareHistoryList) {
		final List<Album> albums = new ArrayList<Album>();
		final List<Folder> folders = new ArrayList<Folder>();

		// Gathers the albums and folders of all share events into two flat lists; events with null
		// lists add nothing, and duplicates are kept.
		for(ShareHistory shareHistory : shareHistoryList) {
			if(shareHistory.getAlbums() != null) {
				albums.addAll(shareHistory.getAlbums());
			}
			if(shareHistory.getFolders() != null) {
				folders.addAll(shareHistory.getFolders());
			}
		}
		
		// Both loads start here, one after the other; their listeners meet in onLoadGroupComplete.
		loadAlbumInfo(albums);
		loadFolderInfo(folders);
	}

	private void loadAlbumInfo(final List<Album> albums) {
		CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());
		CachingModelLoader.LoadSuccessfulListener listener = new CachingModelLoader.LoadSuccessfulListener() {
			@Override
			public void onLoadComplete() {
				// Copies the count from the cached album with the same id onto each shared album;
				// albums with a null id or no cached match keep their own count.
				Map<String,Album> cachedAlbums = mApplication.getCustomer().getAlbums();
				for(Album album : albums) {
					if(album.getId() != null) {
						Album cachedAlbum = cachedAlbums.get(album.getId());
						if(cachedAlbum != null) {
							album.setCount(cachedAlbum.getCount());
						}
					}
				}
				// Success and failure both mark albums done, so a failed album load still lets the
				// list appear, with album counts unchanged.
				albumsLoaded = true;
				onLoadGroupComplete();
			}
		};

		CachingModelLoader.LoadFailedListener failedListener = new CachingModelLoader.LoadFailedListener() {
			@Override
			public void onLoadFailed(Action action) {
				albumsLoaded = true;
				onLoadGroupComplete();
			}
		};
		// Cleared before the load starts so the join waits for this album result.
		albumsLoaded = false;
		modelLoader.loadAlbums(this, listener, failedListener, false);
	}

	private void loadFolderInfo(final List<Folder> folders) {
		CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());
		CachingModelLoader.LoadSuccessfulListener listener = new CachingModelLoader.LoadSuccessfulListener() {
			@Override
			public void onLoadComplete() {
				// Same count merge as for albums, keyed by folder id against the customer's cached
				// folders.
				Map<String,Folder> cachedFolders = mApplication.getCustomer().getFolders();
				for(Folder folder : folders) {
					if(folder.getId() != null) {
						Folder cachedFolder = cachedFolders.get(folder.getId());
						if(cachedFolder != null) {
							folder.setCount(cachedFolder.getCount());
						}
					}
				}
				foldersLoaded = true;
				onLoadGroupComplete();
			}
		};

		CachingModelLoader.LoadFailedListener failedListener = new CachingModelLoader.LoadFailedListener() {
			@Override
			public void onLoadFailed(Action action) {
				foldersLoaded = true;
				onLoadGroupComplete();
			}
		};
		foldersLoaded = false;
		modelLoader.loadFolders(this, listener, failedListener, false);
	}

	/**
	 * Join flags for the two group loads; each is cleared when its load starts and set by either
	 * of its listeners.
	 */
	private boolean albumsLoaded;
	private boolean foldersLoaded;

	/**
	 * Synchronized so the two listeners cannot interleave the check; whichever listener finds both
	 * flags set builds the list and hides the overlay.
	 */
	private synchronized void onLoadGroupComplete() {

		if (albumsLoaded && foldersLoaded) {
			// The adapter receives a new list holding the customer's share events, not the
			// customer's list itself.
			List<ShareHistory> sharedHistoryList = new ArrayList<ShareHistory>(mApplication.getCustomer().getShareHistoryList());
			loadShareByMeHistory(sharedHistoryList);
			mBscaActive = false;
			mSharedProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Create the listAdapter and show all the items the logged-in Customer has shared.
	 */
	protected void useSharedByMe() {
		Log.d(TAG, "Using sharedByMe data of size" + mSharedByMe.size());
		mListAdapter = new ShareHistoryListAdapter(this, R.id.title,
				mSharedByMe, true);

		// Reapplies any text already in the search field, such as text restored in onCreate, to
		// the new adapter.
		if (mSearchEditText.getText().toString() != null
				&& !"".equals(mSearchEditText.getText().toString())) {
			mListAdapter.getFilter()
					.filter(mSearchEditText.getText().toString());
		}

		setListAdapter(mListAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Read through the parent's header wrapper, so the position counts the search row;
				// that row yields null and is ignored.
				ShareHistory item = (ShareHistory) parent.getAdapter().getItem(position);
				if (item != null) {
					startShareHistoryDetailsActivity(item, true);
				}
			}
		});
	}

	/**
	 * Create empty list when there are no photos shared.
	 */
	protected void useEmptyList() {
		// A new empty adapter replaces any earlier one, clearing rows left from a previous load.
		List<ShareHistory> emptyList = new ArrayList<ShareHistory>();
		setListAdapter(new ArrayAdapter<ShareHistory>(this, R.id.title,
				emptyList));
	}

	/**
	 * Start an Activity that requests ShareHistoryDetails for the specified share event and displays it
	 * 
	 * @param item
	 * @param sharedByMe
	 */
	protected void startShareHistoryDetailsActivity(ShareHistory item, boolean sharedByMe) {
		Intent intent = new Intent(this, ShareHistoryDetailsActivity.class);

		// The details screen receives only the event id and the direction flag.
		intent.putExtra("shareEventId", item.getShareEventId());
		intent.putExtra("sharedByMe", sharedByMe);

		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing loads unless the application started normally; otherwise a missing customer ends
		// the screen, and a present one reloads the history on every resume.
		if (mApplication.hasAppStartedNormally()) {
			if (!isCustomerValid()) {
				finishWithSessionExpiredNotice();
			} else {
				showSharedByMe();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A first back press only hides the overlay and does not cancel the load; a later press
		// moves the tab host to tab 0 without finishing.
		if (mSharedProgress.getVisibility() == View.VISIBLE) {
			mSharedProgress.setVisibility(View.GONE);
		} else {
			MainActivity.mTabHost.setCurrentTab(0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// dialog id 7 is the sign-out confirmation
		if (id == 7) {
			// The application builds the dialog from this activity alone; other ids use the
			// default.
			dialog = mApplication.createConfirmSignoutDialog(this);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Hide empty instructions when a photo has been shared.
	 */
	protected void hideInstructions() {
		// Records with the application that the user has shared, then shows the list in place of
		// the empty view.
		mApplication.userHasShared(true);
		mNoSharedHistoryView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
}

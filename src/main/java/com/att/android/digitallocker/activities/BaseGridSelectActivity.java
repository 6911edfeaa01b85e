/*
 * Abstract base for screens where the user checks media items from a thumbnail list or grid, both
 * fed by one all-media cursor. onCreate stops early if the application did not start normally, or
 * finishes when the session is no longer valid. Otherwise it reads the group id, title and
 * preselected ids from the intent, then builds the click listener, views and adapters in that
 * order. Three sets track selection: ids already in the group at start, ids currently checked, and
 * starting ids since unchecked. handleItemClick keeps them consistent, and the grid cells read the
 * checked set to draw their boxes. More items load page by page when a touch scroll reaches the
 * cached end. Each cursor requery calls the updateCheckedLists hook and reindexes the list
 * adapters.
 */
package com.att.android.digitallocker.activities;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.BscaCursorHelper;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.bsca.cursor.MediaListCursorHelper;
import com.att.android.digitallocker.viewbinders.MediaListViewBinder;
import com.att.android.digitallocker.viewmodifiers.WhiteIndexedCheckBoxItemViewModifier;
import com.att.android.digitallocker.viewmodifiers.WhiteIndexedListCellViewModifier;
import com.att.android.digitallocker.views.ProgressIndicatorView;
import com.att.eds.digitallocker.bsca.model.Media;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class BaseGridSelectActivity extends DLBaseListActivity {

	protected View mListViewer, mItemViewer;
	protected GridView mGridView;

	protected TextView mLeftButton;
	protected TextView mRightButton;
	protected ImageView mLeftButtonIcon;
	protected ImageView mRightButtonIcon;
	protected AdapterView.OnItemClickListener mListItemClickListener;

	/**
	 * One adapter per cursor; only index 0 of each list is ever displayed, and list and grid
	 * adapters share the same cursor.
	 */
	protected ArrayList<CursorAdapter> mListAdapters;
	protected ArrayList<CursorAdapter> mGridAdapters;

	protected BscaCursorHelper mCursorHelper;
	protected ProgressIndicatorView mProgressIndicator;

	/**
	 * Offset passed to retrieveData; 0 for the first page, then the number of cached items.
	 */
	protected int mMarker;
	/**
	 * Total item count from the caller's intent, compared with the cached count to tell whether
	 * more pages remain.
	 */
	protected long mItemCount;

	protected String mGroupId;
	protected String mGroupTitle;

	/**
	 * Set on each finger-up and cleared by loadMoreItems, so at most one page request follows each
	 * touch gesture.
	 */
	protected boolean mTouchState;
	/**
	 * Ids that were in the group when the screen opened; only these can enter mRemovedMediaIds.
	 */
	protected HashSet<String> mContainedMediaIds = new HashSet<String>();
	protected HashSet<String> mSelectedMediaIds = new HashSet<String>();
	protected HashSet<String> mRemovedMediaIds = new HashSet<String>();
	protected ArrayList<String> mAllMediaIds = new ArrayList<String>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!mApplication.hasAppStartedNormally()){

			return;
		}

		// An invalid customer ends the screen with a session-expired notice before any layout is
		// built.
		if (!this.isCustomerValid()) {

			this.finishWithSessionExpiredNotice();
			return;
		}

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {

			mGroupId = bundle.getString("groupId");
			mGroupTitle = bundle.getString("groupTitle");

			if ((mGroupTitle != null) && (mGroupTitle.length() > 0)) {

				this.setTitle(mGroupTitle);
			}
		}

		ArrayList<String> groupContentIds = this.getIntent().getStringArrayListExtra(
				"groupContentIds");
		// Preselected ids start both as contained and as checked, so they show checked until the
		// user clears them.
		if (groupContentIds != null) {

			mContainedMediaIds.addAll(groupContentIds);
			mSelectedMediaIds.addAll(groupContentIds);
		}

		if (mGroupTitle == null) {

			// The fallback is stored in mGroupTitle only; setTitle is applied only for a non-empty
			// title from the extras.
			mGroupTitle = getDefaultTitle();
		}

		mMarker = 0;
		mItemCount = this.getIntent().getLongExtra("itemCount", 0);

		setContentView(R.layout.media_select_view);

		// Order matters: initializeControls attaches mListItemClickListener and uses mGridView, so
		// both must exist first.
		createListeners();
		initializeListGrid();
		initializeControls();
	}

	private void createListeners() {
		mListItemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// Index of the shown list adapter within mListAdapters, or -1 if it is not one of
				// them.
				int listAdapterIndex = mListAdapters.indexOf(getListAdapter());
				handleItemClick(adapterView, view, position, id, listAdapterIndex);
			}
		};
	}

	private void initializeListGrid() {

		mListViewer = findViewById(R.id.list_viewer);

		mGridView = (GridView) findViewById(R.id.gridView);

		mLeftButtonIcon = (ImageView) findViewById(R.id.leftButtonIcon);
		mRightButtonIcon = (ImageView) findViewById(R.id.rightButtonIcon);
		mLeftButton = (TextView) findViewById(R.id.leftButton);
		mRightButton = (TextView) findViewById(R.id.rightButton);
	}

	private void initializeControls() {

		getListView().setOnItemClickListener(mListItemClickListener);
		/**
		 * Create the adapters
		 */
		this.initializeAdapters();

		/**
		 * Set the list adapter
		 */
		this.setListAdapter(mListAdapters.get(0));

		getListView().setSelection(1);

		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					mTouchState = true;
				}
				// Returning false leaves the event to the list, so scrolling and clicks still
				// work.
				return false;
			}

		});

		mProgressIndicator = new ProgressIndicatorView(this, mApplication);

		LinearLayout progressIndicatorHolder = (LinearLayout) findViewById(R.id.progressIndicatorHolder);
		// Inserted at index 0 so the indicator is the holder's first child.
		progressIndicatorHolder.addView(mProgressIndicator, 0);



		// The grid shares the list's click listener, so a tap in either view goes through
		// handleItemClick.
		mGridView.setOnItemClickListener(getListView().getOnItemClickListener());
		mGridView.setAdapter(mGridAdapters.get(0));
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					mTouchState = true;
				}
				return false;
			}

		});

	}

	/**
	 * Creates the list and grid adapters over the media cursor.
	 */
	private void initializeAdapters() {

		mListAdapters = new ArrayList<CursorAdapter>();

		ImageRetrievalManager imageDownloader = mApplication.getImageRetriever();


		MediaListViewBinder mediaListViewBinder = new MediaListViewBinder(imageDownloader,
				R.drawable.generic_photo_placeholder, ImageRetrievalManager.ImageType.THUMBNAIL);


		mGridAdapters = new ArrayList<CursorAdapter>();


		// The cast needs getCursorHelper to return a MediaListCursorHelper; it also creates
		// mCursorHelper, which loadMoreItems and reloadData rely on.
		MediaListCursorHelper cursorHelper = (MediaListCursorHelper) getCursorHelper();
		ArrayList<Cursor> cursors = new ArrayList<Cursor>();
		Cursor cursor;
		cursor = cursorHelper.getAllMediaCursor();
		cursors.add(cursor);

		SectionedSimpleCursorAdapter listArrayAdapter;

		/*
		 * Two line item list adapter
		 */

		String[] columnNames = { "FILE_NAME", "CREATION_DATE",
		"SMALL_PREVIEW_URL" };
		// Columns map to views by position: file name to first line, creation date to second line,
		// preview URL to thumbnail.
		int[] cLolumns = {  R.id.firstLine, R.id.secondLine, R.id.thumbnail };

		for (Iterator<Cursor> i = cursors.iterator(); i.hasNext();) {

			cursor = i.next();

			listArrayAdapter = new SectionedSimpleCursorAdapter(
					this,
					R.layout.thumb_two_line_item_row_2,
					cursor,
					columnNames,
					cLolumns, 0, null);

			listArrayAdapter.setViewModifier(new WhiteIndexedListCellViewModifier(listArrayAdapter));

			listArrayAdapter.setViewBinder(mediaListViewBinder);

			mListAdapters.add(listArrayAdapter);

		}

		/*
		 * Grid adapter
		 */
		columnNames = new String[] { "SMALL_PREVIEW_URL",
				"OVERLAY_SMALL" };

		cLolumns = new int[] { R.id.thumbnail, R.id.thumbnailOverlay };

		for (Iterator<Cursor> i = cursors.iterator(); i.hasNext();) {

			cursor = i.next();

			SectionedSimpleCursorAdapter gridCursorAdapter = new SectionedSimpleCursorAdapter(
					this,
					R.layout.media_select_item_image,
					cursor,
					columnNames,
					cLolumns, 0, null);

			// The modifier gets the live selection set, so each drawn cell shows its current
			// checked state.
			gridCursorAdapter.setViewModifier(new WhiteIndexedCheckBoxItemViewModifier(
					gridCursorAdapter, mSelectedMediaIds));

			gridCursorAdapter.setViewBinder(mediaListViewBinder);

			mGridAdapters.add(gridCursorAdapter);
		}

		// Starts the first fetch at marker 0, after all adapters are bound to the cursor.
		cursorHelper.retrieveData(mMarker);

	}

	protected void handleItemClick(AdapterView<?> adapterView, View view, int position, long id,
			int listAdapterIndex) {

		CheckBox mediaCheckbox = (CheckBox) view.findViewById(R.id.itemCheckbox);
		// The row's checkbox tag carries the media id used for every set below.
		String mediaId = (String) mediaCheckbox.getTag();

		Media item = mApplication.getCustomer().getMedia(mediaId);
		// DRM-protected and infected items only show a toast; the checkbox is then reset to its
		// unchanged state.
		if (FileCursor.isDrmProtected(item)) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.share_drm_protected), Toast.LENGTH_SHORT)
					.show();
		} else {
			if (FileCursor.isInfected(item)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.infected_file), Toast.LENGTH_SHORT)
						.show();
			} else {
				// add returns false for an id already checked, so the click toggles it off. For a
				// starting id: first click removes it and marks it removed, a second click checks
				// it again and unmarks it.
				if (!mSelectedMediaIds.add(mediaId)) {

					mSelectedMediaIds.remove(mediaId);
					if (mContainedMediaIds.contains(mediaId)) {

						mRemovedMediaIds.add(mediaId);
					}

				} else {

					if (mContainedMediaIds.contains(mediaId)) {

						mRemovedMediaIds.remove(mediaId);
					}
				}

			}
		}

		// Forces the checkbox to match the set, undoing any toggle the view made on its own.
		mediaCheckbox.setChecked(mSelectedMediaIds.contains(mediaId));

	}

	public void loadMoreItems(int currentposition, int cachedcount) {
		
		String title = (String) getTitle();
		// Loads only when the last cached row is reached, more items remain, and a touch just
		// ended, outside search; e.g. cached 40, position 39, total 100: 40 - 40 = 0 and 100 - 40
		// = 60, so it fetches.
		if (cachedcount - (currentposition + 1) <= 0 && mItemCount - (cachedcount) > 0
				&& mTouchState && !title.contains("Search")) {

			mTouchState = false;
			// The next page starts right after the items already cached for this group.
			mMarker = getCachedItemsCount();
			if (mCursorHelper != null) {
				mCursorHelper.retrieveData(mMarker);
			}
			
		}

	}

	protected int getCachedItemsCount() {

		List<Media> cachedGroup = mApplication.getCustomer().getCachedAlbumContents(mGroupId);
		// No cached group counts as zero items.
		return (cachedGroup != null) ? cachedGroup.size() : 0;

	}

	protected BscaCursorHelper getCursorHelper() {

		if (mCursorHelper == null) {

			mCursorHelper = new MediaListCursorHelper(this, mGroupId, createOnCursorRequery(), null,
					mApplication);
		}
		return mCursorHelper;
	}

	protected void reloadData() {

		if (mCursorHelper != null) {

			mCursorHelper.retrieveData(mMarker);
		}
	}

	protected BscaCursorHelper.OnCursorRequery createOnCursorRequery() {
		return new BscaCursorHelper.OnCursorRequery() {

			public void onCursorRequery() {
				updateCheckedLists();

				// Only SectionedSimpleCursorAdapter instances are reindexed; grid adapters are
				// left as they are.
				for (CursorAdapter ca : mListAdapters) {
					if (ca instanceof SectionedSimpleCursorAdapter) {
						((SectionedSimpleCursorAdapter) ca).reindex();
					}

				}
			}
		};
	}

	/**
	 * Hook run on each requery; subclasses may adjust the selection sets for items outside the
	 * cursor.
	 */
	protected void updateCheckedLists() {
		// Overriding classes will implement functionality for (un)selecting
		// items that were not in the cursor
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The first visible position is kept so the grid returns to the same item after the column
		// count changes the row layout.
		int scrollPosition = mGridView.getFirstVisiblePosition();

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Six columns in landscape and four in portrait; other orientations keep the current
			// count.
			mGridView.setNumColumns(6);
			mGridView.setSelection(scrollPosition);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mGridView.setNumColumns(4);
			mGridView.setSelection(scrollPosition);
		}

	}


	@Override
	public void onBackPressed() {
		// Leaving with back reports RESULT_CANCELED to the caller before closing.
		this.setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	protected String getDefaultTitle() {

		return getString(R.string.all_media);
	}

	@Override
	public void onSaveInstanceState(Bundle saveInstanceState) {

		if (mProgressIndicator != null && mProgressIndicator.getDialog() != null
				&& mProgressIndicator.getDialog().isShowing()) {
			// Remembers an open cancel-upload dialog so onRestoreInstanceState can show it again
			// after recreation.
			saveInstanceState.putBoolean("showCancelDialog", true);
		}

		super.onSaveInstanceState(saveInstanceState);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		boolean showCancelDialog = savedInstanceState.getBoolean(
				"showCancelDialog", false);

		if (showCancelDialog) {

			// Reopens the cancel-upload dialog on the indicator that was created in onCreate.
			mProgressIndicator.showCancelUploadDialog();
		}
	}





}

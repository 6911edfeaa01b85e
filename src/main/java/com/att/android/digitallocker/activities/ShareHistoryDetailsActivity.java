/*
 * Shows one share event: a header about the sender, method, message and time, an optional row for
 * a shared album, playlist or folder, and a list or grid of the shared items. onCreate inflates
 * the layout and requests the share history asynchronously. The success listener looks up the
 * event by the id in the launching intent, then builds the header, group row, cursor and adapter
 * in that order. Every step picks the content kind through the hasX checks in a fixed priority,
 * with albums first, then media, playlists, tracks, folders and files. Item taps open a viewer.
 * The options menu can re-share the event or delete it after a confirmation dialog.
 */
package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.sharing.SelectShareMethodActivity;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.bsca.cursor.FileListCursorHelper;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.bsca.cursor.MediaListCursorHelper;
import com.att.android.digitallocker.bsca.cursor.MusicCursor;
import com.att.android.digitallocker.bsca.cursor.MusicListCursorHelper;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.android.digitallocker.viewbinders.MediaListViewBinder;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.sharing.RemoveShare;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.ShareHistory;
import com.att.eds.digitallocker.bsca.model.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Activity that supports viewing the details of a particular shared event.
 * 
 * If the shared event was shared BY the user, then the sender is the user.
 * Otherwise, the sender of the shared event is a different user.
 */
public class ShareHistoryDetailsActivity extends DLBaseActivity {
	/**
	 * Log tag passed to Log.d.
	 */
	private static final String TAG = "DigitalLocker.SharedEventDetailsActivity";

	/**
	 * Request codes for the three item viewers, which onActivityResult matches.
	 */
	private static final int ITEM_VIEWER_MEDIA = 1;
	private static final int ITEM_VIEWER_FILE = 2;
	private static final int ITEM_VIEWER_MUSIC = 3;

	/**
	 * Request code used when starting the share method screen.
	 */
	private static final int SHARE_GROUP = 2;

	/**
	 * Intent extra keys read in retrieveShareHistory. SHARED_BY_ME defaults to true when the extra
	 * is absent.
	 */
	public static final String SHARE_EVENT_ID = "shareEventId";
	public static final String SHARED_BY_ME = "sharedByMe";

	/**
	 * Stays null until the load succeeds, so every hasX check returns false before then.
	 */
	private ShareHistory mShareHistory;

	/**
	 * Id and name of the first shared album, playlist or folder. They stay null for a share of
	 * loose items, and the click and share intents then fall back to the share event id.
	 */
	private String mGroupId;
	private String mGroupTitle;
	/**
	 * When true, the save, download and block menu items are hidden.
	 */
	private boolean mByMe;
	/**
	 * Formatted event title. A value of "removed" (any case) disables re-sharing.
	 */
	private String mEventName;
	/**
	 * Cursor over the shared items. It feeds the adapter, click handling, share preview URL and
	 * size total.
	 */
	private Cursor mCursor;
	private SectionedSimpleCursorAdapter mAdapter;
	/**
	 * Ids of items opened from this screen. Each click appends one, and a viewer returning without
	 * a deletion pops the last. Ids still listed are sent as "" when sharing loose items.
	 */
	private ArrayList<String> mDetailViewedItemIds;

	// create the layout
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// If the app did not start normally, no layout, load or viewed-id list is set up.
		if (mApplication.hasAppStartedNormally()) {
			setContentView(R.layout.share_history_details);
			// The load is asynchronous. The views are filled only in its success listener.
			retrieveShareHistory();
			mDetailViewedItemIds = new ArrayList<String>();
		}
	}

	/**
	 * Needs mShareHistory to be loaded, so it is only called from the success listener.
	 */
	private void setUpHeader() {
		ImageView ivIcon = (ImageView) findViewById(R.id.sharedByMethodIcon);
		ivIcon.setImageResource(DigitalLockerFormatter
				.getRecipientTypeIcon(mShareHistory.getRecipientType()));

		TextView tvDescription = (TextView) findViewById(R.id.description);
		String description = DigitalLockerFormatter.formatShareHistory(
				getResources(), mShareHistory, mByMe);
		tvDescription.setText(description);

		TextView tvShareMessage = (TextView) findViewById(R.id.shareMessage);
		tvShareMessage.setText(mShareHistory.getShareMessage());

		TextView tvTimestamp = (TextView) findViewById(R.id.timestamp);
		String timestamp = DigitalLockerFormatter.formatTime(getResources(),
				mShareHistory.getShareTime());
		tvTimestamp.setText(timestamp);
	}

	/**
	 * Takes the first album, else playlist, else folder, and records it as the group. A share with
	 * none of these leaves mGroupId and mGroupTitle unchanged and the group row hidden.
	 */
	private void setUpGroupDetails() {
		if (hasAlbums()) {
			Album album = mShareHistory.getAlbums().get(0);
			mGroupId = album.getId();
			mGroupTitle = album.getName();

			// populateGroupDetails sets the static album icon first, then the next call replaces
			// it with the most recent item thumbnail.
			populateGroupDetails(R.drawable.list_thumb_album);
			ImageView sharedObjectIcon = (ImageView) findViewById(R.id.sharedObjectIcon);
			DigitalLockerFormatter.setMostRecentItemThumbnail(null,
					sharedObjectIcon, mShareHistory, mApplication);
		} else if (hasPlaylists()) {
			Playlist playlist = mShareHistory.getPlaylists().get(0);
			mGroupId = playlist.getId();
			mGroupTitle = playlist.getName();

			populateGroupDetails(R.drawable.playlist_002);
		} else if (hasFolders()) {
			Folder folder = mShareHistory.getFolders().get(0);
			mGroupId = folder.getId();
			mGroupTitle = folder.getName();

			populateGroupDetails(R.drawable.folder_004);
		}
	}

	/**
	 * Makes the group row visible and fills its icon, title (from mGroupTitle, so set that first)
	 * and description.
	 */
	private void populateGroupDetails(int iconResId) {
		View view = findViewById(R.id.sharedObject);
		view.setVisibility(View.VISIBLE);

		ImageView sharedObjectIcon = (ImageView) findViewById(R.id.sharedObjectIcon);
		sharedObjectIcon.setImageResource(iconResId);

		TextView sharedObjectTitle = (TextView) findViewById(R.id.sharedObjectTitle);
		sharedObjectTitle.setText(mGroupTitle);

		TextView sharedObjectDescription = (TextView) findViewById(R.id.sharedObjectDescription);
		sharedObjectDescription.setText(DigitalLockerFormatter
				.formatGroupDescription(getResources(), mShareHistory));
	}

	/**
	 * The view is made visible even when no content kind matches and the adapter stays null.
	 */
	private void setUpListOrGrid() {
		AbsListView listOrGridView = getListView();
		listOrGridView.setVisibility(View.VISIBLE);

		SimpleCursorAdapter.ViewBinder viewBinder = getViewBinder();
		// mCursor must be assigned before getListAdapter, which builds the adapter from it and
		// reads its column indexes.
		mCursor = getCursor();
		mAdapter = getListAdapter();
		if (mAdapter != null) {
			mAdapter.setViewBinder(viewBinder);
			listOrGridView.setAdapter(mAdapter);
			listOrGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							handleItemClick(position, id);
						}
					});
		}
	}

	/**
	 * Maps cursor columns to row views for the chosen kind. Media uses section column 0 with no
	 * alphabet. Tracks and files are sectioned by their name column using the alphabet string.
	 * Returns null when no kind matches.
	 */
	private SectionedSimpleCursorAdapter getListAdapter() {
		String[] from;
		int[] to;
		SectionedSimpleCursorAdapter adapter = null;

		if (hasAlbums() || hasMedia()) {
			from = new String[] { "SMALL_PREVIEW_URL", "OVERLAY_SMALL" };
			to = new int[] { R.id.thumbnail, R.id.thumbnailOverlay };
			adapter = new SectionedSimpleCursorAdapter(this,
					R.layout.media_item_image, mCursor, from, to, 0, null);
		} else if (hasPlaylists() || hasTracks()) {
			from = new String[] { "TRACK_NAME", "ARTIST_AND_ALBUM",
					"SMALL_PREVIEW_URL" };
			to = new int[] { R.id.firstLine, R.id.secondLine, R.id.thumbnail };
			adapter = new SectionedSimpleCursorAdapter(this,
					R.layout.thumb_two_line_item_row, mCursor, from, to,
					mCursor.getColumnIndex("TRACK_NAME"),
					this.getResources().getString(R.string.alphabet));
		} else if (hasFolders() || hasFiles()) {
			from = new String[] { "FILE_NAME", "CREATION_DATE",
					"SMALL_PREVIEW_URL" };
			to = new int[] { R.id.firstLine, R.id.secondLine, R.id.thumbnail };
			adapter = new SectionedSimpleCursorAdapter(this,
					R.layout.thumb_two_line_item_row, mCursor, from, to,
					mCursor.getColumnIndex("FILE_NAME"), this
							.getResources().getString(R.string.alphabet));
		}
		return adapter;
	}

	/**
	 * Albums and media show in the grid, and every other kind shows in the list.
	 */
	private AbsListView getListView() {
		AbsListView view = null;
		if (hasAlbums() || hasMedia()) {
			GridView gridView = (GridView) findViewById(R.id.gridView);
			view = gridView;
		} else {
			view = (ListView) findViewById(R.id.listView);
		}
		return view;
	}

	/**
	 * Only media gets a binder, which fetches thumbnails with a placeholder. Other kinds get null
	 * and use the adapter's default binding.
	 */
	private SimpleCursorAdapter.ViewBinder getViewBinder() {
		MediaListViewBinder binder = null;
		if (hasAlbums() || hasMedia()) {
			ImageRetrievalManager imageDownloader = mApplication
					.getImageRetriever();
			binder = new MediaListViewBinder(imageDownloader,
					R.drawable.generic_photo_placeholder,
					ImageRetrievalManager.ImageType.THUMBNAIL);
		}
		return binder;
	}

	private void retrieveShareHistory() {
		// Uses getExtras(), so the launching intent is expected to carry extras.
		mByMe = getIntent().getExtras().getBoolean(SHARED_BY_ME, true);

		CachingModelLoader modelLoader = new CachingModelLoader(
				mApplication.getCustomer());
		CachingModelLoader.LoadSuccessfulListener successListener = new CachingModelLoader.LoadSuccessfulListener() {
			@Override
			public void onLoadComplete() {
				// The event id is read when the load completes, and the event is taken from the
				// customer's cached share history.
				String shareEventId = getIntent().getStringExtra(
						SHARE_EVENT_ID);
				Customer customer = mApplication.getCustomer();
				mShareHistory = customer.getShareHistory(shareEventId);
				mEventName = DigitalLockerFormatter.formatGroupTitle(null,
						mShareHistory);

				// Order matters: the group row sets mGroupId and mGroupTitle, and the list step
				// creates mCursor, which the menu and clicks use later.
				setUpHeader();
				setUpGroupDetails();
				setUpListOrGrid();
				updateSharedGroupCount();
			}
		};
		// On failure nothing is drawn and the inflated layout stays empty.
		CachingModelLoader.LoadFailedListener failListener = new CachingModelLoader.LoadFailedListener() {
			@Override
			public void onLoadFailed(Action failedAction) {
			}
		};
		modelLoader.loadShareHistory(this, "FROM/ALL",
				successListener, failListener, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.shared_event_details_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A share sent by this user hides the receive-side actions.
		if (mByMe) {
			MenuItem saveToDigitalLocker = menu
					.findItem(R.id.saveToDigitalLocker);
			saveToDigitalLocker.setVisible(false);
			MenuItem downloadToDevice = menu.findItem(R.id.downloadToDevice);
			downloadToDevice.setVisible(false);
			MenuItem blockSender = menu.findItem(R.id.blockSender);
			blockSender.setVisible(false);
		}
		// mCursor is null before the load completes, so sharing is also disabled until the items
		// are shown.
		if ("removed".equalsIgnoreCase(mEventName) || mCursor == null
				|| mCursor.getCount() == 0) {
			MenuItem shareEvent = menu.findItem(R.id.shareEvent);
			shareEvent.setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handledResponse = true;
		switch (item.getItemId()) {
		// These three items are consumed (true is returned) without any action.
		case R.id.saveToDigitalLocker:
		case R.id.downloadToDevice:
		case R.id.blockSender:
			break;
		case R.id.shareEvent:
			startShareActivity();
			break;
		case R.id.deleteEvent:
			// Show confirmation delete dialog
			showDialog(DLConstants.DIALOG_CONFIRM_DELETE);
			break;
		default:
			handledResponse = super.onOptionsItemSelected(item);
			break;
		}
		return handledResponse;
	}

	/**
	 * Dispatches on the runtime cursor type, which getCursor fixed. Each branch opens the viewer
	 * only when the tapped row maps to a non-empty item id.
	 */
	protected void handleItemClick(int position, long id) {
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		Customer customer = app.getCustomer();
		if (mCursor instanceof MediaCursor) {
			MediaCursor mediaCursor = (MediaCursor) mCursor;
			final String itemId = getCurrentItemId(mediaCursor, position);
			if (itemId != null && !itemId.equals("")) {
				Intent intent = getIntentForItemClick(position, mediaCursor,
						customer);
				startActivityForResult(intent, ITEM_VIEWER_MEDIA);
			}
		} else if (mCursor instanceof MusicCursor) {
			MusicCursor musicCursor = (MusicCursor) mCursor;
			final String itemId = getCurrentItemId(musicCursor, position);
			if (itemId != null && !itemId.equals("")) {
				Intent intent = getIntentForItemClick(position, musicCursor,
						customer);
				startActivityForResult(intent, ITEM_VIEWER_MUSIC);
			}
		} else if (mCursor instanceof FileCursor) {
			FileCursor fileCursor = (FileCursor) mCursor;
			final String itemId = getCurrentItemId(fileCursor, position);
			if (itemId != null && !itemId.equals("")) {
				Intent intent = getIntentForItemClick(position, fileCursor,
						customer);
				startActivityForResult(intent, ITEM_VIEWER_FILE);
			}
		}
	}

	/**
	 * Asks the adapter for the tapped item to get its underlying cursor row. That row indexes the
	 * cursor's original object list, whose entry supplies the id.
	 */
	private String getCurrentItemId(BscaCursor bscaCursor, int position) {
		int cursorPosition = -1;
		Object item = mAdapter.getItem(position);
		if (item instanceof Cursor) {
			Cursor cursor = (Cursor) mAdapter.getItem(position);
			cursorPosition = cursor.getPosition();
		}
		return bscaCursor.getOriginalList().get(cursorPosition).getId();
	}

	// Returns the intent to fire when a media thumbnail is clicked.
	private Intent getIntentForItemClick(int position, MediaCursor mediaCursor,
			Customer customer) {
		Intent intent = new Intent(this, MediaViewerActivity.class);

		// Each item is passed through customer.addMedia and the returned instance is written back,
		// so the registered cursor holds the customer's instances.
		for (int i = 0; i < mediaCursor.getOriginalList().size(); i++) {
			Media media = (Media) mediaCursor.getOriginalList().get(i);
			media = customer.addMedia(media);
			mediaCursor.getOriginalList().set(i, media);
		}

		// For loose media with event id E, both the "groupId" extra and the cursor key are E. For
		// an album they are the album id.
		if (mGroupId == null) {
			intent.putExtra("groupId",
					mShareHistory.getShareEventId());
			customer.addMediaCursor(mShareHistory.getShareEventId(),
					mediaCursor);
		} else {
			intent.putExtra("groupId", mGroupId);
			customer.addMediaCursor(mGroupId, mediaCursor);
		}
		intent.putExtra("groupTitle", mGroupTitle);

		Object item = mAdapter.getItem(position);
		if (item instanceof Cursor) {
			Cursor cursor = (Cursor) item;
			// The tapped row's ID column is recorded for startShareActivity. The "itemId" extra
			// carries the cursor position, not this id.
			mDetailViewedItemIds.add(((MediaCursor) cursor).getString(((MediaCursor) cursor).getColumnIndex("ID")));
			intent.putExtra("itemId", cursor.getPosition());
		}
		return intent;
	}

	// Returns the intent to fire when a music thumbnail is clicked.
	private Intent getIntentForItemClick(int position,
			MusicCursor musicCursor, Customer customer) {
		Intent intent = new Intent(this, MusicViewerActivity.class);

		for (int i = 0; i < musicCursor.getOriginalList().size(); i++) {
			Track track = (Track) musicCursor.getOriginalList().get(i);
			track = customer.addTrack(track);
			musicCursor.getOriginalList().set(i, track);
		}

		if (mGroupId == null) {
			intent.putExtra("groupId",
					mShareHistory.getShareEventId());
			customer.addTrackCursor(mShareHistory.getShareEventId(),
					musicCursor);
		} else {
			intent.putExtra("groupId", mGroupId);
			customer.addTrackCursor(mGroupId, musicCursor);
		}
		intent.putExtra("groupTitle", mGroupTitle);

		Object item = mAdapter.getItem(position);
		if (item instanceof Cursor) {
			Cursor cursor = (Cursor) item;
			mDetailViewedItemIds.add(((MusicCursor) cursor).getString(((MusicCursor) cursor).getColumnIndex("ID")));
			intent.putExtra("itemId", cursor.getPosition());
		}

		return intent;
	}

	// Returns the intent to fire when a file is clicked.
	private Intent getIntentForItemClick(int position, FileCursor fileCursor,
			Customer customer) {
		Intent intent = new Intent(this, FileViewerActivity.class);

		for (int i = 0; i < fileCursor.getOriginalList().size(); i++) {
			File file = (File) fileCursor.getOriginalList().get(i);
			file = customer.addFile(file);
			fileCursor.getOriginalList().set(i, file);
		}

		if (mGroupId == null) {
			intent.putExtra("groupId",
					mShareHistory.getShareEventId());
			customer.addFileCursor(mShareHistory.getShareEventId(), fileCursor);
		} else {
			intent.putExtra("groupId", mGroupId);
			customer.addFileCursor(mGroupId, fileCursor);
		}
		intent.putExtra("groupTitle", mGroupTitle);

		Object item = mAdapter.getItem(position);
		if (item instanceof Cursor) {
			Cursor cursor = (Cursor) item;
			mDetailViewedItemIds.add(((FileCursor) cursor).getString(((FileCursor) cursor).getColumnIndex("ID")));
			intent.putExtra("itemId", cursor.getPosition());
		}

		return intent;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DLConstants.DIALOG_CONFIRM_DELETE:
			dialog = createConfirmDeleteDialog();
			break;
		case R.string.share_removed:
			dialog = mApplication.createInformationDialog(this, id);
			break;
		case R.string.share_remove_failed:
			dialog = mApplication.createInformationDialog(this, id);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private Dialog createConfirmDeleteDialog() {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(Integer.valueOf(R.string.share_remove_confirmation))
				.setMessage(Integer.valueOf(R.string.share_remove_confirmation_message))
				.setType(DialogBuilder.Type.CONFIRMATION_MODAL)
				.setCancelable(true)
				.setPositiveButton(R.string.delete_group_confirm_dialog_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The dialog is dismissed before the asynchronous removal starts.
								dialog.cancel();
								kickOffDelete();
							}
						})
				.setNegativeButton(R.string.delete_group_confirm_dialog_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		return builder.create();
	}

	/**
	 * Removal is asynchronous. On success the cached share history is marked stale so it is
	 * reloaded, and this screen finishes. Any other completed action, or a failed one, shows the
	 * failure dialog.
	 */
	private void kickOffDelete() {
		BSCAAdapter bscaAdapter = new BSCAAdapter(this);
		bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
			@Override
			public void onActionComplete(Action action) {
				if (action instanceof RemoveShare && action.isSuccessful()) {
					showDialog(R.string.share_removed);
					mApplication.getCustomer().setModelTypeStale(
							Customer.ModelType.SHARE_HISTORY, true);
					finish();
				} else {
					showDialog(R.string.share_remove_failed);
				}
			}
		});
		bscaAdapter.removeShare(mShareHistory);
	}

	/**
	 * Expects mCursor to be non-null with at least one row. onPrepareOptionsMenu disables the
	 * share item otherwise.
	 */
	private void startShareActivity() {
		Intent intent = new Intent(this, SelectShareMethodActivity.class);

		String url = null;

		Cursor c = mCursor;
		c.moveToFirst();
		// The preview URL is the first non-null of the small, medium and large URLs on the first
		// row, sent as a one-element list.
		url = c.getString(c.getColumnIndex("SMALL_PREVIEW_URL"));
		if (url == null) {
			url = c.getString(c.getColumnIndex("MEDIUM_PREVIEW_URL"));
			if (url == null) {
				url = c.getString(c.getColumnIndex("LARGE_PREVIEW_URL"));
			}
		}

		List<String> urls = Arrays.asList(new String[] { url });
		intent.putStringArrayListExtra("url", new ArrayList<String>(
				urls));

		String key = null;

		long count = 0;
		// A group share sends the group id under a key matching its kind and also under
		// "mediaIds". mGroupId is only set when one of the three kinds matched, so key is set
		// here.
		if (mGroupId != null) {
			intent.putExtra("groupId", mGroupId);
			intent.putExtra("groupTitle", mGroupTitle);
			if (hasAlbums()) {
				key = "albumId";
			} else if (hasPlaylists()) {
				key = "playlistId";
			} else if (hasFolders()) {
				key = "folderId";
			}
			intent.putExtra(key, new ArrayList<String>(Arrays.asList(mGroupId)));
			intent.putStringArrayListExtra("mediaIds",
					new ArrayList<String>(Arrays.asList(mGroupId)));
		} else {
			List<? extends BscaObject> items = null;
			// A loose share sends one entry per item, in order. For items a, b and c with b
			// already opened, "trackIds" (for example) becomes ["a", "", "c"] and count is 3.
			if (hasMedia()) {
				items = mShareHistory.getMedia();
				key = "mediaIds";
			} else if (hasTracks()) {
				items = mShareHistory.getTracks();
				key = "trackIds";
			} else if (hasFiles()) {
				items = mShareHistory.getFiles();
				key = "fileIds";
			}
			if (items != null) {
				ArrayList<String> itemIds = new ArrayList<String>();
				for (BscaObject item : items) {
					if (mDetailViewedItemIds.contains(item.getId()))
					{
						itemIds.add("");
					}
					else
					{
						itemIds.add(item.getId());
					}
					count++;
				}
				intent.putExtra(key, itemIds);
				// The first item's name, when present, becomes the group title.
				if (items.get(0) != null && items.get(0).getName() != null) {
					intent.putExtra("groupTitle", items
							.get(0).getName());
				}
			}
			intent.putExtra("count", count);
		}

		// Sums CONTENT_SIZE over all rows, for example 100 + 250 = 350. Nothing is sent when the
		// column is missing (index -1) or the total is 0, and the cursor is moved back to its
		// first row.
		int index = mCursor.getColumnIndex("CONTENT_SIZE");
		if (index >= 0 && mCursor.moveToFirst()) {
			long size = 0;
			do {
				size += mCursor.getLong(index);
			} while (mCursor.moveToNext());
			if (size > 0) {
				intent.putExtra("size", size);
			}
			mCursor.moveToFirst();
		}

		startActivityForResult(intent, SHARE_GROUP);
	}

	/**
	 * Same priority as the other hasX chains. The group kinds load their contents through a cursor
	 * helper, and the loose kinds wrap the share's own list.
	 */
	private Cursor getCursor() {
		Cursor cursor = null;
		if (hasAlbums()) {
			cursor = getAlbumCursor();
		} else if (hasMedia()) {
			cursor = getMediaCursor();
		} else if (hasPlaylists()) {
			cursor = getPlaylistCursor();
		} else if (hasTracks()) {
			cursor = getTrackCursor();
		} else if (hasFolders()) {
			cursor = getFolderCursor();
		} else if (hasFiles()) {
			cursor = getFileCursor();
		}

		return cursor;
	}

	/**
	 * Loads the album's media through the helper starting at index 0 and returns its cursor over
	 * all media.
	 */
	private Cursor getAlbumCursor() {
		Album album = mShareHistory.getAlbums().get(0);
		String groupId = album.getId();
		MediaListCursorHelper cursorHelper = new MediaListCursorHelper(this,
				groupId, null, null, mApplication);
		cursorHelper.retrieveData(0);
		return cursorHelper.getAllMediaCursor();
	}

	/**
	 * Each element is cast to Media, so the share's media list must hold only Media objects.
	 */
	private Cursor getMediaCursor() {
		MediaCursor cursor = new MediaCursor();
		List<BscaObject> list = new ArrayList<BscaObject>();
		for (BscaObject file : mShareHistory.getMedia()) {
			Media m = (Media) file;
			list.add(m);
		}
		cursor.setList(list);
		return cursor;

	}

	/**
	 * Loads the playlist's tracks through the helper starting at index 0.
	 */
	private Cursor getPlaylistCursor() {
		Playlist playlist = mShareHistory.getPlaylists().get(0);
		String groupId = playlist.getId();
		MusicListCursorHelper cursorHelper = new MusicListCursorHelper(this,
				groupId, null, null, mApplication);
		cursorHelper.retrieveData(0);
		return cursorHelper.getTrackListCursor();
	}

	private Cursor getTrackCursor() {
		MusicCursor cursor = new MusicCursor();
		List<BscaObject> list = new ArrayList<BscaObject>();
		for (BscaObject file : mShareHistory.getTracks()) {
			Track m = (Track) file;
			list.add(m);
		}
		cursor.setList(list);
		return cursor;

	}

	/**
	 * Loads the folder's files through the helper starting at index 0 and returns them sorted by
	 * date.
	 */
	private Cursor getFolderCursor() {
		Folder folder = mShareHistory.getFolders().get(0);
		String groupId = folder.getId();
		FileListCursorHelper cursorHelper = new FileListCursorHelper(this,
				groupId, null, null, mApplication);
		cursorHelper.retrieveData(0);
		return cursorHelper.getDateSortCursor();
	}

	private Cursor getFileCursor() {
		FileCursor cursor = new FileCursor();
		List<BscaObject> list = new ArrayList<BscaObject>();
		for (BscaObject file : mShareHistory.getFiles()) {
			File m = (File) file;
			list.add(m);
		}
		cursor.setList(list);
		return cursor;

	}

	@Override
	public void onResume() {
		super.onResume();
		updateSharedGroupCount();
		setUpGroupDetails();
	}

	private void updateSharedGroupCount() {
		if (hasAlbums()) {
			updateSharedAlbumCount();
		}
		if (hasFolders()) {
			updateSharedFolderCount();
		}
	}

	/**
	 * Copies each shared album's count from the cached album with the same id. Albums not in the
	 * cache keep their own count.
	 */
	private void updateSharedAlbumCount() {
		Map<String, Album> cachedAlbums = mApplication.getCustomer()
				.getAlbums();
		for (Album album : mShareHistory.getAlbums()) {
			Album cachedAlbum = cachedAlbums.get(album.getId());
			if (cachedAlbum != null) {
				album.setCount(cachedAlbum.getCount());
			}
		}
	}

	/**
	 * Same as the album variant, using the cached folders.
	 */
	private void updateSharedFolderCount() {
		Map<String, Folder> cachedfolders = mApplication.getCustomer()
				.getFolders();
		for (Folder album : mShareHistory.getFolders()) {
			Folder cachedFolder = cachedfolders.get(album.getId());
			if (cachedFolder != null) {
				album.setCount(cachedFolder.getCount());
			}
		}
	}

	/**
	 * Null-safe checks, so an unloaded event, a null list and an empty list all count as absent.
	 */
	private boolean hasAlbums() {
		return mShareHistory != null && mShareHistory.getAlbums() != null
				&& mShareHistory.getAlbums().size() > 0;
	}

	private boolean hasMedia() {
		return mShareHistory != null && mShareHistory.getMedia() != null
				&& mShareHistory.getMedia().size() > 0;
	}

	private boolean hasPlaylists() {
		return mShareHistory != null && mShareHistory.getPlaylists() != null
				&& mShareHistory.getPlaylists().size() > 0;
	}

	private boolean hasTracks() {
		return mShareHistory != null && mShareHistory.getTracks() != null
				&& mShareHistory.getTracks().size() > 0;
	}

	private boolean hasFolders() {
		return mShareHistory != null && mShareHistory.getFolders() != null
				&& mShareHistory.getFolders().size() > 0;
	}

	private boolean hasFiles() {
		return mShareHistory != null && mShareHistory.getFiles() != null
				&& mShareHistory.getFiles().size() > 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ITEM_VIEWER_MEDIA:
		case ITEM_VIEWER_FILE:
		case ITEM_VIEWER_MUSIC:
			// result code 3 means the viewer changed the share history
			if (resultCode == DLConstants.RESULT_ITEM_DELETED)
			{
				// Marks the share history stale so it is reloaded.
				mApplication.getCustomer().setModelTypeStale(
						Customer.ModelType.SHARE_HISTORY, true);
			}
			else
			{
				// A return without deletion pops the id recorded for the viewer just closed, so
				// that item is shared by id again. trimToSize only shrinks the list's capacity.
				if (mDetailViewedItemIds.size() > 0) {
					mDetailViewedItemIds.remove(mDetailViewedItemIds.size()-1);
					mDetailViewedItemIds.trimToSize();
				}
			}
			break;
		}
	}
}

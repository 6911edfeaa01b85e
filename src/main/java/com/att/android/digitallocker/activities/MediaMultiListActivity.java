/*
 * Shows the media of one album, of all media or of a search, as a list or a grid, with all, photos
 * and videos tabs, and adds items to the album. initializeAdapters builds one list adapter and one
 * grid adapter per tab over shared cursors, in the same order as the radio items, so a tab index
 * selects both. Tapping an item caches the cursor on the Customer and opens MediaViewerActivity.
 * Items come from the locker through the ADD_MEDIA and REMOVE_MEDIA group updaters, or from new
 * uploads, where files already uploaded are looked up on the server instead of being sent again.
 * When an update or upload finishes, the item count is adjusted and the album is reloaded.
 */
package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.edit.EditAlbumDetailsActivity;
import com.att.android.digitallocker.activities.edit.EditGroupDetailsActivity;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.BscaCursorHelper;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.bsca.cursor.MediaListCursorHelper;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.HttpMultipartClient;
import com.att.android.digitallocker.utils.Uploader;
import com.att.android.digitallocker.viewbinders.MediaListViewBinder;
import com.att.android.digitallocker.viewmodifiers.WhiteIndexedListCellViewModifier;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.media.AddMediaObjects;
import com.att.eds.digitallocker.bsca.actions.media.DeleteAlbum;
import com.att.eds.digitallocker.bsca.actions.media.RemoveAlbumMediaObjects;
import com.att.eds.digitallocker.bsca.actions.search.SearchMedia;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaMultiListActivity extends BaseMultiListActivity implements Uploader.GroupUpdateListener,
        Uploader.Listener {
    /**
     * Log tag used by onGroupUpdateComplete.
     */
    private static final String TAG = "DigitalLocker.MediaMultiListActivity";

    /**
     * Grid shown instead of the list view. The two are toggled by switchViewType, so at most one
     * of them is visible.
     */
    protected GridView mGridView;
    private Button mViewTypeButton;
    private View.OnClickListener mViewTypeButtonOnClickListener;

    /**
     * Grid adapters for the all, photos and videos tabs, in radio-item order. Each wraps the same
     * cursor as the list adapter at the same index.
     */
    protected ArrayList<CursorAdapter> mGridAdapters;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Does nothing unless mGridView has already been assigned, since adjustGridColumnCount
        // checks it for null.
        adjustGridColumnCount();

        mAddToAlbumActionButton.setVisibility(View.VISIBLE);
        // Registers this activity with both updaters, so adds and removes made through them come
        // back through onGroupUpdateComplete.
        Uploader.BscaGroupUpdater.ADD_MEDIA.addGroupUpdateListener(this);
        Uploader.BscaGroupUpdater.REMOVE_MEDIA.addGroupUpdateListener(this);
    }

    private void adjustGridColumnCount() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (mGridView != null) {
            // Converts a 78 dp cell width to pixels for the current screen density.
            float pCount = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, 
                            getResources().getDisplayMetrics());
            // The integer cast truncates. For example, at density 1.5 a cell is 117 px, and a 480
            // px wide screen gives 480 / 117 = 4.1, so 4 columns.
            mGridView.setNumColumns((int) (dm.widthPixels / pCount));
        }
    }

    @Override
    protected void handleItemClick(AdapterView<?> adapterView, View view, int position, long id, 
            int listAdapterIndex) {
        Customer customer = mApplication.getCustomer();

        Intent intent = new Intent(this, MediaViewerActivity.class);

        // Takes the cursor from the list adapter even when the click came from the grid. The grid
        // adapter for the same tab was built on the same cursor object, so the clicked position
        // indexes into it either way.
        MediaCursor cursor =
                (MediaCursor)((CursorAdapter)getListAdapter()).getCursor();
        for (BscaObject file : cursor.getOriginalList()) {
            Media media = (Media)file;
            // Copies every loaded item into the Customer's media store so the viewer can reach
            // each of them.
            customer.addMedia(media);  //Note this is repeated per item...
        }

        // With no group, the cursor is stored as the all-media cursor. Otherwise it is keyed by
        // the "__SEARCH__"-prefixed query or by the group id, and the matching extra tells the
        // viewer which key to read.
        if (mGroupId == null) {
            customer.addAllMediaCursor(cursor);
        } else {
            if (mSearchQuery != null) {
                intent.putExtra("searchQuery", mSearchQuery);
                customer.addMediaCursor("__SEARCH__" + mSearchQuery, cursor);
            } else {
                intent.putExtra("groupId", mGroupId);
                customer.addMediaCursor(mGroupId, cursor);
            }
        }
        intent.putExtra("groupTitle", mGroupTitle);

        Object item = adapterView.getAdapter().getItem(position);
        if (item instanceof Cursor) {
            // The cursor's position at the clicked row is passed as "itemId", so the viewer opens
            // at that item.
            intent.putExtra("itemId", ((Cursor)item).getPosition());
        }

        // DETAIL_VIEWER results fall through to the base class in onActivityResult's default
        // branch.
        startActivityForResult(intent, DETAIL_VIEWER);

    }

    @Override
    protected int getLayout() {
        return R.layout.media_view;
    }

    @Override
    protected int getListSelectionRadioGroupId() {
        return R.id.mediaTypeRadioGroup;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.all_media);
    }

    @Override
    protected void referenceControls() {
        super.referenceControls();
        mViewTypeButton = (Button)findViewById(R.id.viewTypeButton);
        mGridView = (GridView)findViewById(R.id.gridView);
    }

    @Override
    protected void createListeners() {
        super.createListeners();
        mViewTypeButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchViewType();
            }
        };
    }

    @Override
    protected int getCachedItemsCount() {
        int cachedItemsCount = 0;
        // A search counts the items the cursor helper found. Otherwise the count is the size of
        // the cached album contents, and it stays 0 when nothing is cached.
        if (mSearchQuery != null && mCursorHelper != null) {
            cachedItemsCount = mCursorHelper.getSearchedItems().size();
        } else {
            List<Media> cachedGroup =
                    mApplication.getCustomer().getCachedAlbumContents(mGroupId);
            if (cachedGroup != null) {
                cachedItemsCount = cachedGroup.size();
            }
        }

        return cachedItemsCount;
    }

    @Override
    protected void radioGroupChanged(RadioGroup group, int checkedId) {
        // The grid's visibility is saved here and restored after the base handler runs, so
        // changing tabs keeps the current list or grid mode.
        int gridVisibility = mGridView.getVisibility();
        // checkedId must be one of the three ids from initializeListRadioGroupItems. Its index
        // picks the matching grid adapter, and an unknown id gives index -1, which get rejects.
        mGridView.setAdapter(mGridAdapters.get(mListRadioGroupItems.indexOf(Integer.valueOf(checkedId))));
        super.radioGroupChanged(group, checkedId);
        mGridView.setVisibility(gridVisibility);
        // Tab titles replace the title only when browsing all media. An album keeps its own title.
        if (mGroupId == null) {
            switch (checkedId) {
                case R.id.photos:
                    mGroupTitle = getString(R.string.photos);
                    break;
                case R.id.videos:
                    mGroupTitle = getString(R.string.videos);
                    break;
                default:
                    mGroupTitle = getString(R.string.all_media);
                    break;
            }
        }
        setTitle();
    }

    protected void switchViewType() {
        // The button's background shows the mode the next click switches to: the grid icon while
        // the list is visible, and the list icon while the grid is visible.
        if (mGridView.getVisibility() != View.GONE) {
            // Show a list view
            mViewTypeButton.setBackgroundResource(R.drawable.grid_button);
            mGridView.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);

        } else {
            // Show a grid view
            mViewTypeButton.setBackgroundResource(R.drawable.list_button);
            mGridView.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
        }
    }

    @Override
    protected void initializeControls() {
        super.initializeControls();
        mViewTypeButton.setOnClickListener(mViewTypeButtonOnClickListener);
        mViewTypeButton.setBackgroundResource(R.drawable.list_button);

        // The grid reuses the list's item-click listener, so taps in either view reach the same
        // handling.
        mGridView.setOnItemClickListener(getListView().getOnItemClickListener());
        // Index 0 is the all-media adapter, matching the first radio item.
        mGridView.setAdapter(mGridAdapters.get(0));
        mGridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Records that a touch has been released. Returning false leaves the event to the
                // grid, so scrolling and clicks still work.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mTouchState = true;
                }
                return false;
            }
        });
        // The grid shares the list's end-of-list listener, so scrolling to its bottom can load
        // more items the same way.
        mGridView.setOnScrollListener(mEndOfListListener);
    }


    @Override
    protected void initializeAdapters() {
        super.initializeAdapters();

        ImageRetrievalManager imageDownloader = mApplication.getImageRetriever();

        MediaListViewBinder mediaListViewBinder = new MediaListViewBinder(
                imageDownloader, R.drawable.generic_photo_placeholder,
                ImageRetrievalManager.ImageType.THUMBNAIL);

        //Load up list adapters (same order as radio items)
        mGridAdapters = new ArrayList<CursorAdapter>();

        // The cast holds because getCursorHelper creates a MediaListCursorHelper.
        MediaListCursorHelper cursorHelper = (MediaListCursorHelper)getCursorHelper();
        // The order here, all, photos then videos, must match initializeListRadioGroupItems and
        // mGridAdapters.
        ArrayList<Cursor> cursors = new ArrayList<Cursor>();
        cursors.add(cursorHelper.getAllMediaCursor());
        cursors.add(cursorHelper.getPhotosCursor());
        cursors.add(cursorHelper.getVideosCursor());

        //First set up the list views
        String[] from = {"FILE_NAME", "CREATION_DATE", "SMALL_PREVIEW_URL", "OVERLAY_SMALL" };
        // Each cursor column in from is bound to the view id at the same index in to.
        int[] to = {R.id.firstLine, R.id.secondLine, R.id.thumbnail, R.id.thumbnail_list_overlay };

        for (Cursor cursor : cursors) {
            SectionedSimpleCursorAdapter adapter = new SectionedSimpleCursorAdapter(
                    this, R.layout.thumb_two_line_item_row_2, cursor,
                    from, to, 0, null);
            adapter.setViewModifier(new WhiteIndexedListCellViewModifier(adapter));
            adapter.setViewBinder(mediaListViewBinder);
            // The list adapters are added to the base class's mListAdapters in the same tab order
            // as the grid adapters.
            mListAdapters.add(adapter);
        }

        //then set up the gallery views (horizontal)
        String[] galleryFrom = {"URL", "OVERLAY" };
        int[] galleryTo = {R.id.image, R.id.imageOverlay };

        for (int i = 0; i < cursors.size(); i++) {
            Cursor cursor = cursors.get(i);
            SectionedSimpleCursorAdapter adapter = new SectionedSimpleCursorAdapter(
                    this, R.layout.item_viewer_gallery_item, cursor,
                    galleryFrom, galleryTo, 0, null);
            adapter.setViewBinder(mediaListViewBinder);
        }

        // then set up the grid views
        String[] gridFrom = {"SMALL_PREVIEW_URL", "OVERLAY_SMALL" };
        int[] gridTo = {R.id.thumbnail, R.id.thumbnailOverlay };

        for (Cursor cursor : cursors) {
            SectionedSimpleCursorAdapter adapter = new SectionedSimpleCursorAdapter(
                    this, R.layout.media_item_image, cursor,
                    gridFrom, gridTo, 0, null);
            adapter.setViewBinder(mediaListViewBinder);
            mGridAdapters.add(adapter);
        }

        // Starts loading data from mMarker into the helper's cursors. A marker of 0, as set by
        // reloadAlbumContents, loads from the start.
        cursorHelper.retrieveData(mMarker);
    }

    @Override
    protected ArrayList<Integer> initializeListRadioGroupItems() {
        ArrayList<Integer> radioGroupItems = new ArrayList<Integer>();
        radioGroupItems.add(Integer.valueOf(R.id.all));
        radioGroupItems.add(Integer.valueOf(R.id.photos));
        radioGroupItems.add(Integer.valueOf(R.id.videos));

        return radioGroupItems;
    }

    @Override
    protected Class<? extends EditGroupDetailsActivity> getEditGroupDetailsActivityClass() {
        return EditAlbumDetailsActivity.class;
    }

    @Override
    protected void renameGroupTo(String newTitle) {
        super.renameGroupTo(newTitle);
        Customer customer = mApplication.getCustomer();
        // Keeps the Customer's cached album name in step with the rename.
        Album album = customer.getAlbum(mGroupId);
        album.setName(newTitle);
    }

    @Override
    protected void markGroupDeleted() {
        super.markGroupDeleted();
        Customer customer = mApplication.getCustomer();
        // Removes the album from the Customer's cached model once the group is marked deleted.
        Album album = customer.getAlbum(mGroupId);
        customer.deleteItem(album);
    }

    @Override
    protected BscaCursorHelper getCursorHelper() {
        // The helper is created once, with the group id and search query current at that time, and
        // reused afterwards.
        if (mCursorHelper == null) {
            mCursorHelper = new MediaListCursorHelper(this, mGroupId,
                    createOnCursorRequery(),
                    mSearchQuery,
                    mApplication);
        }
        return mCursorHelper;
    }

    @Override
    protected void reloadData() {
        // Does nothing if the helper has not been created yet.
        if (mCursorHelper != null) {
            mCursorHelper.retrieveData(mMarker);
        }
    }

    @Override
    protected void deleteGroup(BSCAAdapter bscaAdapter) {
        DeleteAlbum.Request request = new DeleteAlbum.Request();
        request.setAlbumId(mGroupId);
        bscaAdapter.deleteAlbum(request);
    }

    @Override
    protected int getDeleteConfirmationPrompt() {
        return R.string.delete_group_album_confirmation;
    }

    @Override
    protected String groupKeyExtra() {
        return "albumId";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Adjust the width of the grid view and restore the previous position
        int scrollPosition = mGridView.getFirstVisiblePosition();
        adjustGridColumnCount();
        mGridView.setSelection(scrollPosition);
    }

    @Override
    protected int getDeleteCompleteMsg() {
        return R.string.delete_group_album_confirmation;
    }

    @Override
    protected void downloadGroup() {

        List<Media> musiclist = mApplication.getCustomer().getCachedAlbumContents(mGroupId);
        // Without cached album contents there is nothing to download, so the method returns
        // without calling the base download.
        if (musiclist == null) {
            return;
        }
        // Copies the list into a List of BscaObject because that is the type the base
        // downloadGroup takes.
        List<BscaObject> itemlist = new ArrayList<BscaObject>(musiclist);
        super.downloadGroup(itemlist, mGroupTitle);

    }

    @Override
    protected Dialog createConfirmDownloadDialog() {
        return createConfirmDownloadDialog(R.string.download_album_message, R.string.yes, R.string.no,
                R.string.download_album_tiltle);
    }


    @Override
    protected void removeItemsFromCursors(ArrayList<String> removedItemIds) {
        MediaListCursorHelper cursorHelper = (MediaListCursorHelper)getCursorHelper();
        // Filters the all-media cursor's original list. For example, with items a, b and c and
        // removedItemIds of [b], the purged list is a and c.
        List<BscaObject> mediaList = ((MediaCursor)cursorHelper.getAllMediaCursor()).getOriginalList();
        List<Media> purgedMediaList = new ArrayList<Media>();

        if(mediaList != null){
            for(BscaObject file : mediaList){
                Media media = (Media)file;
                if(!removedItemIds.contains(media.getId())){
                    purgedMediaList.add(media);
                }
            }
        }
        // Stores the current mItemCount as the album's cached count before the cursor is reloaded
        // with the purged list.
        mApplication.getCustomer().setAlbumCount(mGroupId, (int) mItemCount);
        ((MediaListCursorHelper)getCursorHelper()).loadMedia(purgedMediaList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uploader uploader = mApplication.getUploader();
        switch (requestCode) {
            case DLConstants.CHOOSE_ADD_TO_ALBUM_SOURCE:
                // Items chosen from the locker are applied as two group updates, the additions and
                // the removals. Their results arrive through onGroupUpdateComplete, which reloads
                // the album.
                if (resultCode == DLConstants.RESULT_ADD_TO_ALBUM_FROM_LOCKER && data != null) {
                    mGridView.setVisibility(View.GONE);
                    mLoadingMoreText.setText(R.string.add_to_album_progress_text);
                    showLoadingMoreIndicator(true);

                    Uploader.BscaGroupUpdater.ADD_MEDIA.updateGroup(mApplication, 
                            data.getStringArrayListExtra("selectedIds"), mGroupId);
                    Uploader.BscaGroupUpdater.REMOVE_MEDIA.updateGroup(mApplication, 
                            data.getStringArrayListExtra("removedIds"), mGroupId);
                    setResult(DLConstants.RESULT_UPDATED);
                    break;

                } else if (resultCode == DLConstants.RESULT_ADD_TO_ALBUM_FROM_UPLOAD &&
                        data != null) {

                    // Registers for upload events, so onAllUploadsComplete reloads the album after
                    // the new files are sent.
                    mApplication.getUploadMonitor().addListener(this);

                    String[] uris = data.getStringArrayExtra("CustomGalleryURIs");
                    List<UploadItem> itemsToUpload = uploader.getUploadItemsFromUris(
                            uris, data, getContentResolver());
                    List<UploadItem> duplicateItems = checkForDuplicates(itemsToUpload);

                    if (duplicateItems.size() > 0) {
                        uploadWithDuplicates(uploader, itemsToUpload, duplicateItems);
                    } else {
                        // With no duplicates, every chosen file is queued. The group's item list
                        // is then built from the paths of all pending upload items.
                        uploader.addUploadItemsFromUris(uris, data, getContentResolver());
                        List<String> itemIds = new ArrayList<String>();
                        for (UploadItem pendingUploadItem : uploader.getPendingUploadItems()) {
                            itemIds.add(pendingUploadItem.getMediaItem().getPath());
                        }
                        performUpload(itemIds, uploader);
                    }

                    setResult(DLConstants.RESULT_UPDATED);
                }
                break;

            case DLConstants.REQUEST_WIFI_PROMPT:
                if (resultCode == RESULT_OK) {
                    // After the wifi prompt is accepted, the requested upload type is queued for a
                    // manual upload.
                    mApplication.enqueueManualUploadData(
                            data.getStringExtra("upload_type"));
                    setResult(DLConstants.RESULT_UPDATED);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * An item counts as a duplicate when the upload queue records a completed upload with the same
     * display name and MIME type for the current user hash.
     */
    private List<UploadItem> checkForDuplicates(List<UploadItem> itemsToUpload) {
        List<UploadItem> duplicateItems = new ArrayList<UploadItem>();
        for (UploadItem uploadItem : itemsToUpload) {

            if (UploadQueueItems.queryItemCompleted(mApplication,
                    mApplication.getLastUserIdHash(),
                    uploadItem.getMediaItem().getDisplayName(),
                    uploadItem.getMediaItem().getMimeType())) {

                duplicateItems.add(uploadItem);
            }
        }
        return duplicateItems;
    }

    /**
     * Queues the non-duplicates at once. For each duplicate it searches the server by title,
     * newest first, and decides from the first match whether to reuse it. The lists are final
     * because all the asynchronous search callbacks share them.
     */
    private void uploadWithDuplicates(final Uploader uploader, List<UploadItem> itemsToUpload,
            final List<UploadItem> duplicateItems) {
        final List<String> itemPaths = new ArrayList<String>();

        for (UploadItem uploadItem : itemsToUpload) {
            if (!duplicateItems.contains(uploadItem)) {
                uploader.addUploadItem(uploadItem);
                itemPaths.add(uploadItem.getMediaItem().getPath());
            }
        }

        final ArrayList<String> duplicateIds = new ArrayList<String>();
        final List<String> skippedIds = new ArrayList<String>();
        // Each duplicate gets its own adapter and listener, so each callback knows which item it
        // is answering for.
        for (final UploadItem duplicateItem : duplicateItems) {
            String fileName = duplicateItem.getMediaItem().getTitle();
            BSCAAdapter bscaAdapter = new BSCAAdapter(this);
            bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
                @Override
                public void onActionComplete(Action action) {

                    if (action instanceof SearchMedia && action.isSuccessful()) {
                        SearchMedia.Response response = (SearchMedia.Response) action.getResponse();
                        List<Media> searchResults = response.getMedia();

                        if (searchResults != null && searchResults.size() > 0) {
                            Media firstItem = searchResults.get(0);

                            // A match that is not already in this album is reused. Its path joins
                            // itemPaths, and its server id is recorded as the item's upload
                            // result, so no new upload is needed for it.
                            if (firstItem.getCollections() == null || 
                                    (firstItem.getCollections() == null || !firstItem.getCollections()
                                            .contains(mApplication.getCustomer()
                                                    .getAlbum(mGroupId)))) {
                                itemPaths.add(duplicateItem.getMediaItem().getPath());
                                Uploader.BscaGroupUpdater.ADD_MEDIA.getSuccessfulUploads().put(
                                        duplicateItem.getMediaItem().getPath(),
                                        firstItem.getId());
                                duplicateIds.add(searchResults.get(0).getId());
                            } else {
                                // A match already in the album is skipped. Failed or empty
                                // searches skip the item by its path instead.
                                skippedIds.add(firstItem.getId());
                            }
                        } else {
                            skippedIds.add(duplicateItem.getMediaItem().getPath());
                        }
                    } else {
                        skippedIds.add(duplicateItem.getMediaItem().getPath());
                    }

                    // The last search to return does the final step. Every search counts toward
                    // this total, whether or not it found a match.
                    if (duplicateIds.size() + skippedIds.size() == duplicateItems.size()) {
                        // Example: with 3 files, 2 duplicates and 1 queued, if one match is reused
                        // and one is skipped, the counts total 2. One item is still pending, so
                        // performUpload runs with 2 paths. With nothing pending, the reused ids
                        // are added to the album directly.
                        if (duplicateIds.size() > 0 && 
                                uploader.getPendingUploadItems().size() == 0) {

                            Uploader.BscaGroupUpdater.ADD_MEDIA.updateGroup(mApplication, 
                                    duplicateIds, mGroupId);
                        } else {
                            performUpload(itemPaths, uploader);
                        }
                    }
                }
            });
            SearchMedia.Request searchMediaRequest = new SearchMedia.Request();
            // The title is the query, and sorting by creation date in descending order makes the
            // first result the most recent match.
            searchMediaRequest.setQuery(fileName);
            searchMediaRequest.setSort("creationdate");
            searchMediaRequest.setOrder("dsc");
            bscaAdapter.searchMedia(searchMediaRequest);
        }


    }

    private void performUpload(List<String> itemIds, Uploader uploader) {
        // Maps this album to the item paths, so ADD_MEDIA knows which finished uploads belong to
        // which group once it receives upload-monitor events.
        Map<String,List<String>> itemGroupMap = new HashMap<String, List<String>>();
        itemGroupMap.put(mGroupId, itemIds);
        Uploader.BscaGroupUpdater.ADD_MEDIA.setGroupItemMap(itemGroupMap);
        mApplication.getUploadMonitor().addListener(Uploader.BscaGroupUpdater.ADD_MEDIA);

        mApplication.setUploadSize(uploader.getUploadSize());
        // The total upload size is stored first. This activity is passed as the Uploader.Listener
        // for the upload.
        uploader.handleUpload(this);
    }

    private void reloadAlbumContents() {
        // Only reloads when the album is still known to the Customer.
        if (mGroupId != null && mApplication.getCustomer().getAlbum(mGroupId) != null) {
            // Resetting the marker to 0 and the cached count to -1, and marking media stale, makes
            // the adapters rebuild from the first page with fresh data.
            mMarker = 0;
            mPreviousCachedItemCount = -1;
            mApplication.getCustomer().setModelTypeStale(Customer.ModelType.MEDIA, true);
            initializeAdapters();
            setButtonVisibility();
        }
    }

    public void onListAlbumContentsComplete() {
        // Takes the album's total item count from the Customer's model.
        mItemCount = mApplication.getCustomer().getTotalMediaCount(mGroupId).intValue();
    }

    @Override
    public void onGroupUpdateComplete(Action action) {
        Log.d(TAG, "OnGroupUpdateComplete()");
        // Failed actions change nothing, not even the activity result.
        if (action.isSuccessful()) {
            String updatedGroupId = "";
            if (action instanceof AddMediaObjects) {
                AddMediaObjects.Request addRequest =
                        (AddMediaObjects.Request) ((AddMediaObjects) action).getRequest();

                updatedGroupId = ((AddMediaObjects.Request) action.getRequest()).getAlbumId();
                // Album ids are compared ignoring case. For example, with a count of 10, adding 3
                // items to this album makes it 13.
                if (updatedGroupId != null && updatedGroupId.equalsIgnoreCase(mGroupId)) {
                        mItemCount += addRequest.getMedia().size();
                }
            } else if (action instanceof RemoveAlbumMediaObjects) {
                RemoveAlbumMediaObjects.Request removeRequest =
                        ((RemoveAlbumMediaObjects) action).getRequest();

                updatedGroupId = ((RemoveAlbumMediaObjects.Request) action.getRequest())
                        .getAlbumId();
                if (updatedGroupId != null && updatedGroupId.equalsIgnoreCase(mGroupId)) {
                        // Removing items from this album lowers the count by the number of items
                        // in the request.
                        mItemCount -= removeRequest.getMedia().size();
                }
            }
            if (updatedGroupId.equalsIgnoreCase(mGroupId)) {
                // Skips the reload while the activity is finishing.
                if (!isFinishing()) {
                    reloadAlbumContents();
                }
            }
            // Any successful add or remove marks the result as updated for the caller.
            setResult(DLConstants.RESULT_UPDATED);
        }
    }

    @Override
    public void onAllUploadsComplete(Uploader uploader) {
        // Hides the grid and shows the progress text before reloading the album with the uploaded
        // items.
        mGridView.setVisibility(View.GONE);
        mLoadingMoreText.setText(R.string.add_to_album_progress_text);
        showLoadingMoreIndicator(true);
        reloadAlbumContents();
    }

    /**
     * These upload callbacks are required by Uploader.Listener and do nothing here.
     */
    @Override
    public void onUploadStarted(UploadItem uploadItem) {

    }

    @Override
    public void onUploadProgress(HttpMultipartClient.Progress progress) {

    }

    @Override
    public void onUploadComplete(UploadItem uploadItem) {

    }

    @Override
    public void onUploadCanceled(Uploader uploader) {

    }
}

/*
 * List screen for files: all files, one folder's files, or search results, built on
 * BaseMultiListActivity, which keeps one list adapter per sort choice chosen by a radio group.
 * initializeAdapters creates date, name and file-type adapters in the same order as the radio
 * items. All of them are fed by one FileListCursorHelper, which getCursorHelper creates lazily and
 * retrieveData then fills. Tapping an item copies the current cursor's files into the customer
 * cache, stores the cursor under a key that matches the view mode, and opens the file viewer at
 * the tapped row. Folder deletion, download and item removal work from the cached folder contents
 * and the helper's name-sorted list.
 */
package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.edit.EditFolderDetailsActivity;
import com.att.android.digitallocker.activities.edit.EditGroupDetailsActivity;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.BscaCursorHelper;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.bsca.cursor.FileListCursorHelper;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.viewbinders.FileListViewBinder;
import com.att.android.digitallocker.viewbinders.MediaListViewBinder;
import com.att.android.digitallocker.viewmodifiers.WhiteIndexedListCellViewModifier;
import com.att.eds.digitallocker.bsca.actions.files.DeleteFolder;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Folder;

import java.util.ArrayList;
import java.util.List;

public class FileMultiListActivity extends BaseMultiListActivity {

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#initializeControls()
	 */
	@Override
	protected void initializeControls() {
		super.initializeControls();
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#createListeners()
	 */
	@Override
	protected void createListeners() {
		super.createListeners();
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#handleItemClick(android.widget.AdapterView, android.view.View, int, long, int)
	 */
	@Override
	protected void handleItemClick(AdapterView<?> parent, View view, int position, long id, int listAdapterIndex) {

		Customer customer = mApplication.getCustomer();
		Intent intent = new Intent(this, FileViewerActivity.class);

		// Getting the Cursor From The Current Adapter.
		FileCursor cursor = (FileCursor) ((CursorAdapter)getListAdapter()).getCursor();
		List<BscaObject> filelist = cursor.getOriginalList();
		// Every file in the current list is registered with the customer before the viewer opens,
		// not only the tapped file.
		for(BscaObject object: filelist){
			File file= (File)object;
			customer.addFile(file);
		}
		//Save Cursor

		if (mGroupId == null) {
			// No group id means the all-files view, which has its own cursor slot on the customer.
			customer.addAllFilesCursor(cursor);
		} else {
			if(mSearchQuery != null){
				intent.putExtra("searchQuery", mSearchQuery);
				// Search results are stored under the query with a __SEARCH__ prefix, so a search
				// for "tax" uses the key "__SEARCH__tax", and the viewer gets the query instead of
				// the group id.
				customer.addFileCursor("__SEARCH__" + mSearchQuery, cursor);
			} else {
				intent.putExtra("groupId", mGroupId);
				customer.addFileCursor(mGroupId, cursor);
			}
		}

		intent.putExtra("groupTitle", mGroupTitle);
		// A CursorAdapter item is its cursor moved to the tapped row, so the cursor position
		// becomes the viewer's item index; other item types send no itemId.
		Object o = parent.getAdapter().getItem(position);
		if (o instanceof Cursor) {
			intent.putExtra("itemId", ((Cursor) o).getPosition());
		}
		startActivityForResult(intent, DETAIL_VIEWER);
		return;
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#getLayout()
	 */
	@Override
	protected int getLayout() {
		return R.layout.file_view;
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#getListSelectionRadioGroupId()
	 */
	@Override
	protected int getListSelectionRadioGroupId() {

		return R.id.sortRadioGroup;
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#getDefaultTitle()
	 */
	@Override
	protected String getDefaultTitle() {
		return getString(R.string.all_files);
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#initializeAdapters()
	 */
	@Override
	protected void initializeAdapters() {

		super.initializeAdapters();

		ImageRetrievalManager imageDownloader = mApplication.getImageRetriever();
		// This single binder instance is shared by the three gallery adapters created below.
		MediaListViewBinder mediaListViewBinder = new MediaListViewBinder(imageDownloader, R.drawable.pdf_file, ImageRetrievalManager.ImageType.THUMBNAIL);
		FileListCursorHelper cursorHelper = (FileListCursorHelper)getCursorHelper();

		//Setting up the File Details Adapter.
		String[] from = new String[] {"FILE_NAME", "UPLOAD_DATE_AND_SIZE", "SMALL_PREVIEW_URL", "OVERLAY" };
		// Columns and view ids pair by index: FILE_NAME fills firstLine, UPLOAD_DATE_AND_SIZE
		// fills secondLine, SMALL_PREVIEW_URL fills thumbnail, and OVERLAY fills imageOverlay.
		int[] to = new int[] {R.id.firstLine, R.id.secondLine, R.id.thumbnail, R.id.imageOverlay };

		Cursor dateCursor = cursorHelper.getDateSortCursor();
		Cursor cursor = dateCursor;
		SectionedSimpleCursorAdapter mAdapter = new SectionedSimpleCursorAdapter(this, R.layout.thumb_two_line_item_row, cursor, from, to, 0, null);
		mAdapter.setViewModifier(new WhiteIndexedListCellViewModifier(mAdapter));
		mAdapter.setViewBinder(new FileListViewBinder());
		// Adapters are added in date, name, file-type order, the same order
		// initializeListRadioGroupItems returns.
		mListAdapters.add(mAdapter);

		Cursor nameCursor = cursorHelper.getNameSortCursor();
		cursor = nameCursor;
		// Only the name-sorted adapter gets section indexing, keyed on the FILE_NAME column and
		// the alphabet string; the date and type adapters pass 0 and null.
		mAdapter = new SectionedSimpleCursorAdapter(this, R.layout.thumb_two_line_item_row, cursor, from, to, cursor.getColumnIndex("FILE_NAME"), getResources().getString(R.string.alphabet));
		mAdapter.setViewModifier(new WhiteIndexedListCellViewModifier(mAdapter));
		mAdapter.setViewBinder(new FileListViewBinder());
		mListAdapters.add(mAdapter);

		Cursor fileTypeCursor = cursorHelper.getFileTypeSortCursor();
		cursor = fileTypeCursor;
		mAdapter = new SectionedSimpleCursorAdapter(this, R.layout.thumb_two_line_item_row, cursor, from, to, 0, null);
		mAdapter.setViewModifier(new WhiteIndexedListCellViewModifier(mAdapter));
		mAdapter.setViewBinder(new FileListViewBinder());
		mListAdapters.add(mAdapter);

		from = new String[] {"SMALL_PREVIEW_URL", "OVERLAY" };
		// The gallery layout binds only the preview image and its overlay, so the same three
		// cursors are mapped to just two columns.
		to = new int[] {R.id.image, R.id.imageOverlay };
		
		//Creating adapters for use with the image gallery

		cursor = dateCursor;

		SectionedSimpleCursorAdapter dateAdapter = new SectionedSimpleCursorAdapter(this, R.layout.item_viewer_gallery_item, cursor, from, to, 0, null);
		dateAdapter.setViewBinder(mediaListViewBinder);
		

		cursor = nameCursor;
		mAdapter = new SectionedSimpleCursorAdapter(this, R.layout.item_viewer_gallery_item, cursor, from, to, 0, null);
		mAdapter.setViewBinder(mediaListViewBinder);
		

		cursor = fileTypeCursor;

		mAdapter = new SectionedSimpleCursorAdapter(this, R.layout.item_viewer_gallery_item, cursor, from, to, 0, null);
		mAdapter.setViewBinder(mediaListViewBinder);
		
		// Fetching starts only after every cursor has been wrapped in an adapter, and passes the
		// marker held by the base class.
		cursorHelper.retrieveData(mMarker);
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#initializeListRadioGroupItems()
	 */
	@Override
	protected ArrayList<Integer> initializeListRadioGroupItems() {
		// Same order as the list adapters built in initializeAdapters: date, name, file type.
		ArrayList<Integer> radioGroupItems = new ArrayList<Integer>();
		radioGroupItems.add(R.id.date);
		radioGroupItems.add(R.id.name);
		radioGroupItems.add(R.id.file_type);
		return radioGroupItems;
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#getEditGroupDetailsActivityClass()
	 */
	@Override
	protected Class<? extends EditGroupDetailsActivity> getEditGroupDetailsActivityClass() {
		return EditFolderDetailsActivity.class;
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#markGroupDeleted()
	 */
	@Override
	protected void markGroupDeleted() {
		super.markGroupDeleted();

		// remove from customer object
		Customer customer = mApplication.getCustomer();
		// Looks up the folder by the current group id and removes it from the customer after the
		// base class has marked it deleted.
		Folder group = customer.getFolder(mGroupId);
		customer.deleteItem(group);
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#getCursorHelper()
	 */
	@Override
	protected BscaCursorHelper getCursorHelper(){
		// Created once and then reused; mGroupId and mSearchQuery are captured at creation, so
		// later changes to those fields do not reach the helper.
		if(mCursorHelper == null){
			mCursorHelper = new FileListCursorHelper(this, mGroupId, createOnCursorRequery(),  mSearchQuery, mApplication);
		}
		return mCursorHelper;
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#reloadData()
	 */
	@Override
	protected void reloadData() {
		// Does nothing until getCursorHelper has created the helper.
		if(mCursorHelper!= null)
			mCursorHelper.retrieveData(mMarker);
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#deleteGroup(com.att.android.digitallocker.remote.BSCAAdapter)
	 */
	@Override
	protected void deleteGroup(BSCAAdapter bscaAdapter) {
		DeleteFolder.Request deleteFolderRequest = new DeleteFolder.Request();
		deleteFolderRequest.setFolderId(mGroupId);
		bscaAdapter.deleteFolder(deleteFolderRequest);
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#getDeleteConfirmationPrompt()
	 */
	@Override
	protected int getDeleteConfirmationPrompt() {
		return R.string.delete_group_folder_confirmation;
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#groupKeyExtra()
	 */
	@Override
	protected String groupKeyExtra() {
		return "folderId";
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#getCachedItemsCount()
	 */
	@Override
	protected int getCachedItemsCount() {
		int cachedItemsCount;
		// Search mode counts the helper's searched items; otherwise the count comes from the
		// customer's cached folder list, and it is 0 when nothing is cached.
		if(mSearchQuery != null && mCursorHelper != null){
			cachedItemsCount =	mCursorHelper.getSearchedItems().size();
		}else{
			List<File> cachedGroup = mApplication.getCustomer().getCachedFolderContents(mGroupId);
			cachedItemsCount = cachedGroup != null ? cachedGroup.size(): 0;
		}
		return cachedItemsCount;
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#getDeleteCompleteMsg()
	 */
	@Override
	protected int getDeleteCompleteMsg() {
		return R.string.delete_group_folder_confirmation;
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#downloadGroup()
	 */
	@Override
	protected void downloadGroup() {
		List<File> filelist = mApplication.getCustomer().getCachedFolderContents(mGroupId);
		// Copies the files into a BscaObject list for the base method; an uncached folder gives an
		// empty list instead of null.
		List<BscaObject> itemlist = filelist != null ? new ArrayList<BscaObject> (filelist) : new ArrayList<BscaObject>();
		super.downloadGroup(itemlist, mGroupTitle);
	}

	/* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseMultiListActivity#createConfirmDownloadDialog()
	 */
	@Override
	protected Dialog createConfirmDownloadDialog() {
		return createConfirmDownloadDialog(R.string.download_folder_message,
				R.string.yes, R.string.no, R.string.download_folder_tiltle);
	}
	
	@Override
	protected void removeItemsFromCursors(ArrayList<String> removedItemIds) {
		// Takes the full file list from the name-sorted cursor, drops files whose id is in
		// removedItemIds, and reloads the helper with the rest; for example, files a, b and c with
		// b removed reload as a and c.
		FileCursor nameSortCursor = (FileCursor)((FileListCursorHelper)getCursorHelper()).getNameSortCursor();
		List<BscaObject> fileList = nameSortCursor.getOriginalList();
		List<File> purgedFileList = new ArrayList<File>();
		
		// A null source list reloads the helper with an empty list.
		if(fileList != null){
			for(BscaObject bscaObj : fileList){
				File file = (File)bscaObj;
				if( !removedItemIds.contains(file.getId())){
					purgedFileList.add(file);
				}
			}
		}
		((FileListCursorHelper)getCursorHelper()).loadFiles(purgedFileList);
	}

}

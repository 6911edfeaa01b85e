/*
 * Edits a stored file's details. It shows the name without its extension, plus the size and
 * format, lists the folders that hold the file as buttons, and renames the file after two
 * uniqueness checks. renameIfUnique first scans the Customer's cached file list, then sends a
 * SearchFiles request. The action listener's SearchFiles branch either shows the duplicate dialog
 * or calls renameItem. When the UpdateFile action succeeds, the new name and id are stored in the
 * Customer and the upload queue, the result intent is filled and the screen finishes. Folders come
 * from the Customer cache or a RetrieveAllFolders fetch, and the activity started for a folder tap
 * triggers a refetch when it returns RESULT_UPDATED.
 */
package com.att.android.digitallocker.activities.edit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.FileMultiListActivity;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.android.digitallocker.utils.FlowLayout;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.files.RetrieveAllFolders;
import com.att.eds.digitallocker.bsca.actions.files.UpdateFile;
import com.att.eds.digitallocker.bsca.actions.search.SearchFiles;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Folder;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditFileDetailsActivity extends EditItemDetailsActivity {

	private static final String TAG = "DigitalLocker.EditFileDetailsActivity";

	/**
	 * Twelve folder icons that setGroupThumbnail hands out in turn.
	 */
	private int[] mFolderIcons = {
		R.drawable.folder_001,
		R.drawable.folder_002,
		R.drawable.folder_003,
		R.drawable.folder_004,
		R.drawable.folder_005,
		R.drawable.folder_006,
		R.drawable.folder_007,
		R.drawable.folder_008,
		R.drawable.folder_009,
		R.drawable.folder_010,
		R.drawable.folder_011,
		R.drawable.folder_012
	};

	private int mCurrentGroupPosition = 0; // index of the next folder icon to use, cycling through mFolderIcons.

	@Override
	protected void initializeControls() {

		super.initializeControls();
		Customer customer = mApplication.getCustomer();
		File file = customer.getFile(mItemId);

		// The test uses > 0 so a name whose only dot is the first character keeps its whole name.
		// For example, "photo.jpg" shows "photo" and "archive.tar.gz" shows "archive.tar".
		if (file.getName().lastIndexOf('.') > 0) {
			mEditTitleText.setText(file.getName().substring(0, file.getName().lastIndexOf('.')));
		} else {
			mEditTitleText.setText(file.getName());
		}
		// Puts the cursor after the last character of the prefilled name.
		mEditTitleText.setSelection(mEditTitleText.getText().length());
		mContainerName.setText(R.string.folders);
		mItemSize.setText(DigitalLockerFormatter.formatFileSize(file.getContentSize()) + " in size");
		mTitleLabel.setText(R.string.edit_file_title_label);
		mItemType.setText(file.getFormat() + " File");
	}

	@Override
	protected File getCurrentItem(String itemId) {
		Customer customer = mApplication.getCustomer();
		return customer.getFile(itemId);
	}

	/**
	 * Executes the rename API method via the async task mechanism.
	 * 
	 * @param itemId
	 * @param text
	 */
	@Override
	protected void renameItem(String itemId, String text) {

		File file = new File();
		// The name sent is what addExtension makes of the edited text, not the raw text.
		String name = addExtension(itemId, text);
		file.setId(itemId);

		file.setName(name);
		UpdateFile.Request request = new UpdateFile.Request();
		request.setFile(file);
		mBscaAdapter.updateFile(request);
	}

	@Override
	protected BSCAAdapter.OnActionListener initBscaActionListener() {
		return new BSCAAdapter.OnActionListener() {

			@Override
			public void onActionComplete(Action action) {

				// A successful folder fetch is stored in the Customer before it is drawn, so later
				// calls to retrieveGroups reuse it. A failed fetch changes nothing.
				if (action instanceof RetrieveAllFolders) {
					if (action.isSuccessful()) {
						RetrieveAllFolders listFoldersAction = (RetrieveAllFolders) action;
						Log.d(TAG, "got the list of folders");
						saveFoldersInCustomer(listFoldersAction.getResponse().getFolders());
						loadFolders(listFoldersAction.getResponse().getFolders());
					}
				} else if (action instanceof UpdateFile) {
					if(action.isSuccessful()) {
						UpdateFile.Request request =(UpdateFile.Request) action.getRequest();
						UpdateFile.Response response = (UpdateFile.Response) action.getResponse();
						// mReturnData is reused if it already exists, so extras put there earlier
						// are kept.
						if(mReturnData == null) {
							mReturnData = new Intent();
						}
						mReturnData.putExtra("NEW_ITEM_NAME", request.getFile().getName());
						// The id from the response can differ from the old one, so the caller gets
						// the new id along with the old and new names.
						mReturnData.putExtra("NEW_ITEM_ID", response.getFile().getId());
						mReturnData.putExtra("OLD_ITEM_NAME", mOldItemName);
						// rename the item in the UploadQueueItems list, if possible
						File item = mApplication.getCustomer().getFile(mItemId);
						// The local file is renamed once the server confirms.
						item.setName(request.getFile().getName());
						// This must run before updateItemId, while item.getId() still returns the
						// old id, so that upload queue entries stored under the old id can be
						// mapped to the new one.
						UploadQueueItems.updateUcmId(
								mApplication.getApplicationContext(),
								mApplication.getLastUserIdHash(),
								item.getId(), 
								response.getFile().getId());
						// keep ID consistent with recently updated item to avoid local cache hits
						mApplication.getCustomer().updateItemId(item, response.getFile().getId());
						Log.d(TAG, "Item renamed");
						mRenamed = true;
					}
					// This check sits outside the success branch. A failed update closes the
					// screen only if mRenamed was already true; otherwise the screen stays open.
					if(mRenamed) {
						setResult(DLConstants.RESULT_ITEM_RENAMED, mReturnData);
						finish();
					}
				} else if (action instanceof SearchFiles) {
					if (action.isSuccessful()) {
						SearchFiles.Response response = (SearchFiles.Response)action.getResponse();
						SearchFiles.Request request = (SearchFiles.Request)action.getRequest();
						List<File> searchResults = response.getFiles();
						// The check is an exact name match after the extension is added. A hit
						// shows the duplicate dialog, a miss goes on to the rename, and an
						// unsuccessful search does neither.
						if (isInSearchResults(searchResults, addExtension(mItemId, mNewItemName))) {
							showDuplicateNameDialog();
						} else {
							renameItem(mItemId, mNewItemName);
						}
					}
				} else {
					// Any other action type is only logged.
					Log.d(TAG, "unknown action " + action.getClass());
				}
			}
		};
	}

	/**
	 * Save a reference to the list of folders in the Customer object.
	 * 
	 * @param folders
	 */
	private void saveFoldersInCustomer(Map<String, Folder> folders) {
		Customer customer = mApplication.getCustomer();
		customer.setFolders(folders);
	}

	/**
	 * Begin retrieving folders from the BSCA in the background.
	 *
	 */
	@Override
	protected void retrieveGroups() {
		Customer customer = mApplication.getCustomer();
		// A null or empty folder map both lead to a server fetch, so a customer with no folders
		// fetches again on every call.
		if (customer.getFolders() == null || customer.getFolders().isEmpty()) {
			RetrieveAllFolders.Request request = new RetrieveAllFolders.Request();
			mBscaAdapter.retrieveAllFolders(request);
		} else {
			loadFolders(customer.getFolders());
		}
	}

	/**
	 * Loads the folders containing the current item into the mContainerGroupList container
	 * 
	 * @param folders
	 */
	private void loadFolders(Map<String, Folder> folders) {

		FlowLayout.LayoutParams flowLP = new FlowLayout.LayoutParams(5, 5);
		// Only folders whose id is in this set get a button.
		Set<String> collectionsIds = getCollectionsIds(getCurrentItem(mItemId), mGroupId);
		// Clearing first stops a reload, such as one after a refetch, from adding duplicate
		// buttons.
		mContainerGroupList.removeAllViews();
		
		for (Folder folder : folders.values()) {
			if (collectionsIds.contains(folder.getId())) {
				final Button btnFolderButton = new Button(this, null, android.R.attr.buttonStyleSmall);
				btnFolderButton.setText(folder.getName());
				// The Folder is stored as the view tag so the click handler can read it back from
				// the clicked view.
				btnFolderButton.setTag(folder);
				btnFolderButton.setTextColor(getResources().getColor(R.drawable.att_blue));
				btnFolderButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_container));
				btnFolderButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startFileListActivity((Folder)v.getTag());
					}
				});
				mContainerGroupList.addView(btnFolderButton, flowLP);
			}
		}

		// "None" appears only when the id set is empty. If the set has ids but none of them match
		// a folder in the map, the container stays blank.
		if (collectionsIds.size() == 0) {
			TextView mDisplayNone = new TextView(this);
			mDisplayNone.setText(getResources().getString(R.string.none));
			mDisplayNone.setTextColor(getResources().getColor(R.drawable.black));
			mContainerGroupList.addView(mDisplayNone, flowLP);
		}
	}

	@Override
	protected void setItemThumbnail(Intent intent) {

        // fetch the thumbnail
		Customer customer = mApplication.getCustomer();
		File file = customer.getFile(mItemId);
		// The icon depends only on the file type, and the intent argument is not used.
		mThumbnail.setImageResource(FileCursor.getFiletypeIcon(file));
	}

	@Override
	public void setGroupThumbnail(BscaGroup group, ImageView groupThumbnailImageView, int position) {
		
		// The position argument is ignored, and icons follow call order. Calls 0 to 11 get
		// folder_001 to folder_012, and the 13th call wraps back to folder_001.
		groupThumbnailImageView.setImageResource(mFolderIcons[mCurrentGroupPosition++ % mFolderIcons.length]);
	}

	@Override
	protected int getGroupType() {		
		return DLConstants.GROUP_TYPE_FOLDER;
	}

	/**
	 * Starts the file list activity for the given folder.
	 */
	protected void startFileListActivity(Folder folder) {
		Intent intent = new Intent(this, FileMultiListActivity.class);
		// With a null folder the intent carries only itemCount 0.
		if (folder != null) {
			Bundle bundle = new Bundle();
			bundle.putString("groupId", folder.getId());
			bundle.putString("groupTitle", folder.getName());
			intent.putExtra("itemCount", folder.getCount());
			intent.putExtras(bundle);
		} else {
			intent.putExtra("itemCount", 0);
		}
		// Request code 20 is what onActivityResult matches to recognize this activity's reply.
		startActivityForResult(intent, 20);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	if (requestCode == 20) {
    		if (resultCode == DLConstants.RESULT_UPDATED) {
    			// Reload the groups for this activity
    			RetrieveAllFolders.Request request = new RetrieveAllFolders.Request();
    			// This fetch skips the cached folders. The listener then replaces the cache and
    			// redraws the buttons.
    			mBscaAdapter.retrieveAllFolders(request);
    		}
    	} else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

	@Override
	protected void renameIfUnique(String itemId, String text) {
		String newName = addExtension(itemId, text);
		// isInCustomer returns true when the name is absent, so isUnique means there is no clash
		// in the local list, and the server search still runs after it.
		boolean isUnique = isInCustomer(newName);
		if (isUnique) {
			SearchFiles.Request searchFilesRequest = new SearchFiles.Request();
			// Texts shorter than 3 characters get "*.*" appended, so "ab" is sent as "ab*.*".
			if (text.length()<3) {
				searchFilesRequest.setQuery(text + "*.*");	
			} else {
				searchFilesRequest.setQuery(text);
			}
			// Asks for newest-first ordering by creation date.
			searchFilesRequest.setSort("creationdate");
			searchFilesRequest.setOrder("dsc");

			mBscaAdapter.searchFiles(searchFilesRequest);
		} else {
			showDuplicateNameDialog();
		}
	}
	
	/**
	 * Returns true when the name is not found, or when there is no file cursor at all. The scan
	 * compares names exactly and is case-sensitive.
	 */
	private boolean isInCustomer(String name) {
		Customer customer = mApplication.getCustomer();
		FileCursor fileCursor = customer.getAllFilesCursor();
		if (fileCursor != null) {
			List<BscaObject> allMedia = fileCursor.getOriginalList();
			for (BscaObject media: allMedia) {
				if (media.getName().equals(name)) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns true on the first exact, case-sensitive name match and false for an empty list.
	 */
	private boolean isInSearchResults(List<File> searchResults, String name) {
		for (File file: searchResults) {
			if (file.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
}

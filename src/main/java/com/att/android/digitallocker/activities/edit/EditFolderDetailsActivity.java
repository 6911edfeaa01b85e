/*
 * Renames a file folder through the base edit-group screen. saveDetails sends an UpdateFolder
 * request carrying only the id and new name, then changes the cached folder name in the Customer
 * at once, without waiting for the reply. The thumbnail is always the same fixed folder icon.
 */
package com.att.android.digitallocker.activities.edit;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.files.UpdateFolder;
import com.att.eds.digitallocker.bsca.model.Folder;

/**
 * Edit details activity to rename a File Folder.
 */
public class EditFolderDetailsActivity extends EditGroupDetailsActivity {

	@Override
	protected void saveDetails(String newTitle) {
		BSCAAdapter bscaAdapter = initBscaAdapter();
		Folder folder = new Folder();
		folder.setId(mGroupId);
		folder.setName(newTitle);
		UpdateFolder.Request request = new UpdateFolder.Request();
        request.setFolder(folder);
        bscaAdapter.updateFolder(request);
        
        Customer customer = mApplication.getCustomer();
        customer.getFolder(mGroupId).setName(newTitle);
	}

	@Override
	protected int getGroupNameHeader() {
		return R.string.edit_group_folder_label;
	}

	/**
	 * Sets group/album thumbnail. Folder thumbs are fixed.
	 */
	@Override
	protected void setThumbnail() {
		mThumbnail.setImageResource(R.drawable.folder_011);
	}

	@Override
	protected int getGroupId() {
		// Folder kind code given to GroupUtil.isDuplicateCollection by the base class.
		return 3;
	}
}

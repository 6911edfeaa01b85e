package com.att.android.digitallocker.activities;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.att.android.digitallocker.activities.sharing.SelectShareMethodActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The files of a folder, or all files, to share from: tapping a file shares that file, and the
 * folder's share button shares the whole folder. A share that completes closes this screen with
 * RESULT_OK, which the caller passes on.
 */
public class FileMultiShareActivity extends FileMultiListActivity {

	private static final int SHARE_FILE = 6;

	@Override
	protected void handleItemClick(AdapterView<?> parent, View view, int position, long id, int listAdapterIndex) {
		Object o = parent.getAdapter().getItem(position);
		if (!(o instanceof Cursor)) {
			return;
		}
		Cursor cursor = (Cursor) o;
		String fileId = cursor.getString(cursor.getColumnIndex("ID"));
		Intent share = new Intent(this, SelectShareMethodActivity.class);
		share.putStringArrayListExtra("fileIds", new ArrayList<String>(Collections.singletonList(fileId)));
		share.putStringArrayListExtra("url", new ArrayList<String>(
				Collections.singletonList(cursor.getString(cursor.getColumnIndex("SMALL_PREVIEW_URL")))));
		share.putExtra("groupId", fileId);
		share.putExtra("groupTitle", cursor.getString(cursor.getColumnIndex("FILE_NAME")));
		share.putExtra("count", 1L);
		share.putExtra("size", cursor.getLong(cursor.getColumnIndex("CONTENT_SIZE")));
		startActivityForResult(share, SHARE_FILE);
	}

	/**
	 * A completed share, of one file or of the folder, ends this screen; other results go to the
	 * list screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == SHARE_FILE || requestCode == 2) && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Opens the app's file browser as a picker for documents or for all files and returns the chosen
 * items to the calling activity. The static starters fill in the extras the base activity reads
 * and start it for request code 10. onCreate presets a cancelled result, and results from child
 * screens and the back key are passed on to dataFragment.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.ui.R;

public class PickerDocumentsActivity extends AllFilesActivity {
	
	public static void startPickerDocuments(FragmentActivity context, String comesFrom,  boolean isPickerForSharing) {
		// Always passes a null name, sharing set to true and document mode, whatever the arguments
		// hold.
		startPickerDocumentsWithMode(context, null, true, false);
	}

	public static void startPickerDocumentsWithMode(FragmentActivity context, String comesFrom,  boolean isPickerForSharing, boolean isAllFilesMode) {
        Intent intent = new Intent(context, PickerDocumentsActivity.class);

        intent.putExtra("is_picker", true);
        intent.putExtra("is_picker_for_sharing", isPickerForSharing);
        intent.putExtra("name", comesFrom);
        // All-files mode uses the ALL_FILES adapter; otherwise the DOCUMENT adapter.
        if (isAllFilesMode) {
        	intent.putExtra("adapter_type", "ALL_FILES");
		}else {
			intent.putExtra("adapter_type", "DOCUMENT");
		}
        intent.putExtra("adapter_view_mode", (byte) 0);
        intent.putExtra("MODE", 1);

        // Items are listed by versionCreated, newest first.
        intent.putExtra("field", "versionCreated");
        intent.putExtra("direction", "desc");
        intent.putExtra("show_header_view", false);
        intent.putExtra("options_menu_res_id", R.menu.v);
        context.startActivityForResult(intent, 10);
    }
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
        if (!getExited()) {
			// Leaving without a selection reports RESULT_CANCELED until another result is set.
			setResult(RESULT_CANCELED, null);
        }
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is forwarded only with result code 10, while request code 4 is forwarded
		// with any result code.
		if (requestCode == 2) {
			switch (resultCode) {
			case 10:
				if (null != dataFragment) {
					dataFragment.onActivityResult(requestCode, resultCode, data);
				}
				break;

			default:
				break;
			}
		}else if (requestCode == 4 && null != dataFragment) {
			dataFragment.onActivityResult(requestCode, resultCode, data);
		}
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
        // The fragment is told about the back key first, and the event still goes on to the
        // default handling.
        if (ev != null && ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	if (null != dataFragment) {
        		dataFragment.onBackKeyPressed();
        	}
        }
        return super.dispatchKeyEvent(ev);
    }
}

/*
 * Opens the gallery grid as a picker, for albums, for sharing or for plain selection, and returns
 * the selection to the caller. Each starter sets the same picker extras with a different adapter
 * type and menu. Albums use request code 5 and both gallery modes use request code 7. onCreate
 * presets a cancelled result, and child results and the back key are passed on to dataFragment.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.ui.R;

public class PickerGridActivity extends GridActivity {

    /**
     * The album view sets no sharing flag at all, so that extra is absent from the intent.
     */
    public static void startGalleryAlbums(FragmentActivity context, String comesFrom) {
    	Intent intent = new Intent(context, PickerGridActivity.class);

        intent.putExtra("is_picker", true);
        intent.putExtra("name", comesFrom);
        intent.putExtra("adapter_type", "GALLERY_ALBUMS");
        intent.putExtra("adapter_view_mode", (byte) 1);
        intent.putExtra("MODE", 1);

        intent.putExtra("collection_name", "");

        intent.putExtra("show_header_view", false);
        intent.putExtra("options_menu_res_id", R.menu.Y);
        context.startActivityForResult(intent, 5);
    }
    
    /**
     * Sharing is always true and the name always null, whatever comesFrom and isPickerForSharing
     * hold.
     */
    public static void startGallerySharing(FragmentActivity context, String comesFrom, boolean isPickerForSharing) {
	        Intent intent = new Intent(context, PickerGridActivity.class);
	
	        intent.putExtra("is_picker", true);
	        intent.putExtra("is_picker_for_sharing", true);
	        intent.putExtra("name", (String) null);
	        intent.putExtra("adapter_type", "GALLERY");
	        intent.putExtra("adapter_view_mode", (byte) 1);
	        intent.putExtra("MODE", 1);
	
	        intent.putExtra("collection_name", "");
	
	        intent.putExtra("show_header_view", false);
	        intent.putExtra("options_menu_res_id", R.menu.x);
	        context.startActivityForResult(intent, 7);
    }

    /**
     * Uses the same gallery adapter as the sharing mode, but with sharing false, the caller's name
     * and another menu; both modes return under request code 7.
     */
    public static void startGallery(FragmentActivity context, String comesFrom) {
	        Intent intent = new Intent(context, PickerGridActivity.class);
	
	        intent.putExtra("is_picker", true);
	        intent.putExtra("is_picker_for_sharing", false);
	        intent.putExtra("name", comesFrom);
	        intent.putExtra("adapter_type", "GALLERY");
	        intent.putExtra("adapter_view_mode", (byte) 1);
	        intent.putExtra("MODE", 1);
	
	        intent.putExtra("collection_name", "");
	
	        intent.putExtra("show_header_view", false);
	        intent.putExtra("options_menu_res_id", R.menu.ag);
	        context.startActivityForResult(intent, 7);
	    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getExited()) {
            // Leaving the picker without a selection reports a cancel to the caller.
            setResult(Activity.RESULT_CANCELED, null);
        }
    }
    
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 reaches the fragment only with result code 10, while request code 4
		// reaches it with any result code.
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
        // The back key is passed to the fragment first, then handled by the default dispatch as
        // usual.
        if (ev != null && ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	if (null != dataFragment) {
        		dataFragment.onBackKeyPressed();
        	}
        }
        return super.dispatchKeyEvent(ev);
    }
}

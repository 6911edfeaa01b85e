/*
 * Runs the songs screen as a picker that returns a choice to its caller. Static starters build an
 * is_picker intent for a song list (request code 9) or a playlist list (request code 5) and start
 * it for a result. Once open, the activity presets a cancel result and forwards chosen results and
 * back-key events to dataFragment when it is set.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;

public class PickerSongsActivity extends SongsActivity implements Constants {
    /**
     * The superclass sees every result first. Request code 2 is forwarded to dataFragment only
     * with result code 10, request code 4 is forwarded with any result code, and all other codes
     * stop after the superclass.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            switch (resultCode) {
                case 10:
                    if (dataFragment != null) {
                        dataFragment.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
        if (requestCode == 4) {
            if (dataFragment != null) {
                dataFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RESULT_CANCELED with no data is set unless the activity is already exiting,
        // so leaving without a choice reports a cancel.
        if (!getExited()) {
            setResult(RESULT_CANCELED, null);
        }
    }

    /**
     * Same as startSongPickerForSharing with isSharingPicker set to false.
     */
    public static void startSongPicker(FragmentActivity activity, String intentName) {
        startSongPickerForSharing(activity, intentName, false);
    }

    /**
     * Builds a song picker with an empty collection name and no header view; the caller's
     * onActivityResult receives the outcome under request code 9.
     */
    public static void startSongPickerForSharing(FragmentActivity activity, String intentName, boolean isSharingPicker) {
        Intent docPickerIntent = new Intent(activity, PickerSongsActivity.class);
        docPickerIntent.putExtra("is_picker", true);
        docPickerIntent.putExtra("is_picker_for_sharing", isSharingPicker);
        docPickerIntent.putExtra("name", intentName);
        docPickerIntent.putExtra("adapter_type", "SONG");
        docPickerIntent.putExtra("adapter_view_mode", (byte) 0);
        docPickerIntent.putExtra("MODE", 1);
        docPickerIntent.putExtra("collection_name", "");
        docPickerIntent.putExtra("show_header_view", false);
        activity.startActivityForResult(docPickerIntent, 9);
    }

    /**
     * Unlike the song picker, this passes intentName as the collection name too, adds the playlist
     * picker options menu and sets no is_picker_for_sharing extra; results return under request
     * code 5.
     */
    public static void startPlaylistPicker(FragmentActivity activity, String intentName) {
        Intent docPickerIntent = new Intent(activity, PickerSongsActivity.class);
        docPickerIntent.putExtra("is_picker", true);
        docPickerIntent.putExtra("name", intentName);
        docPickerIntent.putExtra("adapter_type", "PLAYLISTS");
        docPickerIntent.putExtra("adapter_view_mode", (byte) 0);
        docPickerIntent.putExtra("MODE", 1);
        docPickerIntent.putExtra("collection_name", intentName);
        docPickerIntent.putExtra("show_header_view", false);
        docPickerIntent.putExtra("options_menu_res_id", R.menu.playlist_picker_options);
        activity.startActivityForResult(docPickerIntent, 5);
    }

    /**
     * Key code 4 is Android's back key. dataFragment is told first, and the event still goes to
     * the superclass, whose return value is passed on.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!(event == null || event.getKeyCode() != 4 || dataFragment == null)) {
            dataFragment.onBackKeyPressed();
        }
        return super.dispatchKeyEvent(event);
    }
}

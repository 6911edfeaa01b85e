package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridato.syncdrive.android.model.util.Validator;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;

/**
 * Create-button handler: it validates the typed name, then either opens a picker or checks the
 * name against existing lists.
 */
class NewAlbumActivity$1 implements View.OnClickListener {
    final NewAlbumActivity activity;

    NewAlbumActivity$1(NewAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // getCurrentFocus is null when no view has focus, and then there is no window token to
        // hide the keyboard from.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager mgr = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    0);
        }
        if (activity.albumNameField != null) {
            String folderName = activity.albumNameField.getText().toString();
            // An invalid name opens the warning screen and keeps this dialog open, with focus back
            // on the field.
            if (!Validator.isValidFileName(folderName)) {
                final Bundle bundle = new Bundle();
                bundle.putInt("TITLE", R.string.warning_title);

                // The warning text follows isAlbum, not groupQueryType.
                if (activity.isAlbum) {
                    bundle.putInt("BODY", R.string.invalid_album_name);
                } else {
                    bundle.putInt("BODY", R.string.invalid_playlist_name);
                }

                Intent intent = new Intent(activity
                        .getApplicationContext(), WarningActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.albumNameField.requestFocus();
                return;
            }

            // Only the two direct gallery branches use the trimmed name; the other branches reread
            // the raw field text.
            final String trimmed = folderName.trim();
            // Collections and picture albums open the gallery picker at once, with no
            // duplicate-name check.
            if ("COLLECTIONS".equals(activity.groupQueryType) && !activity.fromAlbumPicker) {
                PickerGridActivity.startGallery(activity, trimmed);
            } else if ("PICTURE_ALBUMS".equals(activity.groupQueryType) && !activity.fromAlbumPicker) {
                PickerGridActivity.startGallery(activity, trimmed);
            } else if ("GALLERY_ALBUMS".equals(activity.groupQueryType) && !activity.fromAlbumPicker) {
                String galName = activity
                        .albumNameField.getText().toString();
                // true means a picker opens next if the name is free.
                new NewAlbumActivity$3(activity, activity.mLog, "GALLERY_ALBUMS", galName, true).execute();
            } else if ("PLAYLISTS".equals(activity.groupQueryType) && !activity.fromAlbumPicker) {
                final String songName = activity
                        .albumNameField.getText().toString();
                new NewAlbumActivity$3(activity, activity.mLog, "PLAYLISTS", songName, true).execute();
            } else {
                if (activity.isAlbum) {
                    final String galName = activity
                            .albumNameField.getText().toString();
                    new NewAlbumActivity$3(activity, activity.mLog, "GALLERY_ALBUMS", galName, false).execute();
                } else {
                    final String songName = activity
                            .albumNameField.getText().toString();
                    new NewAlbumActivity$3(activity, activity.mLog, "PLAYLISTS", songName, false).execute();
                }
            }

        }

    }
}

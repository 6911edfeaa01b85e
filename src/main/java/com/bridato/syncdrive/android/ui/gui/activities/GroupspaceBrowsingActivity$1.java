package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;

import java.io.Serializable;

/**
 * Listener which opens the picker for the content type chosen in the selection dialog,
 * or asks for the missing permissions first.
 */
class GroupspaceBrowsingActivity$1 implements SelectionDialog.OnItemSelectionListener {

    /**
     * The upload path is copied from this activity's intent under the same key. It is null when
     * absent.
     */
    private final String uploadPathKey = "upload_path";
    final GroupspaceBrowsingActivity activity;

    GroupspaceBrowsingActivity$1(GroupspaceBrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        // When this check fails, the permission dialog opens instead and the choice is dropped.
        // The user has to pick again.
        if (!activity.mIPermissionNotification.canNotify(activity.getApplicationContext())) {
            Intent intent = new Intent(activity, PermissionDialogActivity.class);
            intent.putExtra("requested_permissions", PermissionConstant.STORAGE_PERMISSIONS);
            activity.startActivity(intent);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("MODE", 2);
        // The index i must be within the bounds of array Y, or this throws
        // ArrayIndexOutOfBoundsException.
        bundle.putString("name", activity.getResources().getStringArray(R.array.Y)[i]);
        bundle.putString(uploadPathKey, activity.getIntent().getStringExtra(uploadPathKey));
        bundle.putSerializable(activity.getString(R.string.hN), (Serializable) activity.repositoryKey);
        bundle.putString(activity.getString(R.string.hO), activity.repositoryName);
        // Every picker uses request code 1, so returning refreshes the browsing fragment.
        if (i == 1) {
            Intent music_intent = new Intent(activity, activity.mMusicManager.getPickerActivityClass());
            music_intent.putExtras(bundle);
            activity.startActivityForResult(music_intent, 1);
        } else if (i == 0) {
            bundle.putString("adapter_type", "GALLERY");
            bundle.putString("collection_name", "");
            Intent mainIntent = new Intent(activity,
                    GridActivity.class);
            mainIntent.putExtras(bundle);
            mainIntent.putExtra("is_action_bar_without_spinner", true);
            activity.startActivityForResult(mainIntent, 1);
        } else if (i == 2) {
            bundle.putString("adapter_type", "DOCUMENT");
            bundle.putString("collection_name", activity.getString(R.string.kj));
            // MODE is already 2 from above.
            bundle.putInt("MODE", 2);
            if (activity.showTabletUI()) {
                bundle.putBoolean("show_header_view", true);
            }
            Intent listIntent = new Intent(activity, ListActivity.class);
            listIntent.putExtras(bundle);
            activity.startActivityForResult(listIntent, 1);
        }
    }

    @Override
    public final void onSelectionCancelled() {

    }
}

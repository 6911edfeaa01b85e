package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

import com.bridato.syncdrive.android.ui.nab.model.BlockBuddyRow;

/**
 * The unblock button of a row unblocks that row's buddy.
 */
class ProfileSettings$BuddySettingsAdapter$1 implements View.OnClickListener {

    final ProfileSettings$BuddySettingsAdapter adapter;
    final int position;

    ProfileSettings$BuddySettingsAdapter$1(final ProfileSettings$BuddySettingsAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        BlockBuddyRow row = adapter.getItem(position);
        if (row != null) {
            ProfileSettings$BuddySettingsAdapter.unblockBuddy(adapter, row.getBuddycontactId());
        }
    }
}

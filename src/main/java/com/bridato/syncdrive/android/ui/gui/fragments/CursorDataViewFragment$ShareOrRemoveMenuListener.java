/*
 * Handles a two-row menu for a shared item. Row 0 opens the share screen for the item's content
 * token, and row 1 asks the fragment for the removal confirmation dialog. Other rows and a cancel
 * do nothing.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;

import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;

class CursorDataViewFragment$ShareOrRemoveMenuListener implements SelectionDialog.OnItemSelectionListener {
    final CursorDataViewFragment fragment;
    final Activity activity;
    final AbstractCursorDescriptionItem contentItem;

    CursorDataViewFragment$ShareOrRemoveMenuListener(CursorDataViewFragment fragment, Activity activity, AbstractCursorDescriptionItem contentItem) {
        this.fragment = fragment;
        this.activity = activity;
        this.contentItem = contentItem;
    }

    @Override
    public final void onItemSelected(int position) {
        if(position == 0) {
            // The share screen is opened with the activity's base context, not the activity
            // itself.
            this.fragment.mShareOptionsHelper.openShareActivity(this.activity.getBaseContext(), this.contentItem.getContentToken(), this.contentItem);
        } else if(position == 1) {
            this.fragment.showConfirmDialog(this.activity, this.contentItem);
        }

    }

    @Override
    public final void onSelectionCancelled() {
    }
}

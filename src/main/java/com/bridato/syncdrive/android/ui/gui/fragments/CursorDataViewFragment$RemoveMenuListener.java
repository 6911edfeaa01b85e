/*
 * Selection listener for a one-entry menu on a shared content item. Picking that entry hands the
 * activity and item bound at construction to the fragment's showConfirmDialog.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;

import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;

/**
 * Single-entry menu whose only action, position 0, removes the share. Any other position and
 * cancelling do nothing.
 */
class CursorDataViewFragment$RemoveMenuListener implements SelectionDialog.OnItemSelectionListener {
    final CursorDataViewFragment fragment;
    final Activity activity;
    final AbstractCursorDescriptionItem contentItem;

    CursorDataViewFragment$RemoveMenuListener(CursorDataViewFragment fragment, Activity activity, AbstractCursorDescriptionItem contentItem) {
        this.fragment = fragment;
        this.activity = activity;
        this.contentItem = contentItem;
    }

    @Override
    public final void onItemSelected(int position) {
        // Position 0 only opens the confirmation and removes nothing directly. Any other position,
        // for example 1 or -1, falls through with no effect.
        if(position == 0) {
            this.fragment.showConfirmDialog(this.activity, this.contentItem);
        }

    }

    /**
     * Cancelling leaves the fragment untouched and shows no dialog.
     */
    @Override
    public final void onSelectionCancelled() {
    }
}

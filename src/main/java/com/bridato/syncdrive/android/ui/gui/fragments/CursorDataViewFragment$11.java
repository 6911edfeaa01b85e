/*
 * Handles the menu for one shared resource: the chosen row decides whether the fragment opens the
 * resource, downloads it with the captured action code, or shows its details. The share item,
 * resource item and action code are fixed at construction, so each dialog needs its own instance.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;

class CursorDataViewFragment$11 implements SelectionDialog.OnItemSelectionListener {
    final CursorDataViewFragment fragment;
    final ShareDescriptionItem shareItem;
    final ShareResourceDescriptionItem resourceItem;
    final int selectedAction;

    CursorDataViewFragment$11(CursorDataViewFragment fragment, ShareDescriptionItem shareItem, ShareResourceDescriptionItem resourceItem, int selectedAction) {
        this.fragment = fragment;
        this.shareItem = shareItem;
        this.resourceItem = resourceItem;
        this.selectedAction = selectedAction;
    }

    @Override
    public final void onItemSelected(int position) {
        // Rows map by index: 0 opens, 1 downloads and 2 shows details. Any other index, and a
        // cancel, do nothing.
        if(position == 0) {
            this.fragment.openShareResource(this.shareItem, this.resourceItem);
        } else if(position == 1) {
            this.fragment.downloadShareResource(this.shareItem, this.resourceItem, this.selectedAction);
        } else if(position == 2) {
            this.fragment.showShareResourceDetails(this.shareItem, this.resourceItem);
        }

    }

    @Override
    public final void onSelectionCanceled() {
    }
}

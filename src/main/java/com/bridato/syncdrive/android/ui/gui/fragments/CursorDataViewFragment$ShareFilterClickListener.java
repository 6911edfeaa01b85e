/*
 * Handles a choice in the share filter dialog. The dialog is always closed first, and only when a
 * different option was picked is the fragment's query switched to the matching item type and the
 * data reloaded.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.DialogInterface;

class CursorDataViewFragment$ShareFilterClickListener implements DialogInterface.OnClickListener {
    final CursorDataViewFragment fragment;
    final int selectedIndex;

    CursorDataViewFragment$ShareFilterClickListener(CursorDataViewFragment fragment, int selectedIndex) {
        this.fragment = fragment;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Choosing the option that is already selected only closes the dialog and skips a reload.
        if (this.selectedIndex != which) {
            switch (which) {
                case 1:
                    this.fragment.queryDto.setTypeOfItem("SHARE_BY_ME");
                    break;
                case 2:
                    this.fragment.queryDto.setTypeOfItem("SHRE_WITH_ME");
                    break;
                // Index 0 and any index other than 1 or 2 fall back to the SHARE item type.
                default:
                    this.fragment.queryDto.setTypeOfItem("SHARE");
                    break;
            }
            this.fragment.reloadData();
        }
    }
}

/*
 * Dialog button handler that forwards one share item and a keepData flag to the fragment's
 * markShareViewed. Both values are fixed when the listener is constructed, so one listener always
 * marks the same share the same way.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.DialogInterface;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

/**
 * Marks the share viewed, passing keepData through, then dismisses the dialog. The button index is
 * ignored.
 */
class CursorDataViewFragment$MarkViewedClickListener implements DialogInterface.OnClickListener {
    final CursorDataViewFragment fragment;
    final ShareDescriptionItem shareItem;
    final boolean keepData;

    CursorDataViewFragment$MarkViewedClickListener(CursorDataViewFragment fragment, ShareDescriptionItem shareItem, boolean keepData) {
        this.fragment = fragment;
        this.shareItem = shareItem;
        this.keepData = keepData;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Called before the dismiss and on the same thread, so the dialog stays open until
        // markShareViewed returns.
        this.fragment.markShareViewed(this.shareItem, this.keepData);
        dialogInterface.dismiss();
    }
}

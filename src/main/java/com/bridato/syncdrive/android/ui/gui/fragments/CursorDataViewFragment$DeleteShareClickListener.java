/*
 * Click handler for a share's delete button. It does not delete anything itself and only schedules
 * DeleteShareRunnable with the fragment, share item and dialog it was built with.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Dialog;
import android.view.View;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

/**
 * Delete button handler. Like the options button, it delays the work by 50 ms on uiHandler.
 */
class CursorDataViewFragment$DeleteShareClickListener implements View.OnClickListener {
    final CursorDataViewFragment fragment;
    final ShareDescriptionItem shareItem;
    final Dialog dialog;

    CursorDataViewFragment$DeleteShareClickListener(CursorDataViewFragment fragment, ShareDescriptionItem shareItem, Dialog dialog) {
        this.fragment = fragment;
        this.shareItem = shareItem;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Every click posts a new runnable to fragment.handler with a 50 ms delay, so two quick
        // taps queue two runs. The fields those runs read are final and fixed when this listener
        // was built.
        this.fragment.handler.postDelayed(new CursorDataViewFragment$DeleteShareClickListener$DeleteShareRunnable(this), 50L);
    }
}

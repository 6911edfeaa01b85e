/*
 * Handles a click on a share-options view. Instead of acting at once, it posts a runnable on the
 * fragment's handler 50 milliseconds later, and that runnable reads the flag, share item and
 * dialog from this listener.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Dialog;
import android.view.View;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

class CursorDataViewFragment$ShareOptionsClickListener implements View.OnClickListener {
    final CursorDataViewFragment fragment;
    final boolean notifyListeners;
    final ShareDescriptionItem shareItem;
    final Dialog dialog;

    CursorDataViewFragment$ShareOptionsClickListener(CursorDataViewFragment fragment, boolean notifyListeners, ShareDescriptionItem shareItem, Dialog dialog) {
        this.fragment = fragment;
        this.notifyListeners = notifyListeners;
        this.shareItem = shareItem;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The work is posted rather than run inline, so it happens only after this click callback
        // has returned.
        this.fragment.handler.postDelayed(new CursorDataViewFragment$ShareOptionsClickListener$ShareOptionsRunnable(this), 50L);
    }
}

package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Dialog;
import android.view.View;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

/**
 * Delete button handler. Like the options button, it delays the work by 50 ms on uiHandler.
 */
class CursorDataViewFragment$4 implements View.OnClickListener {
    final CursorDataViewFragment fragment;
    final ShareDescriptionItem shareItem;
    final Dialog dialog;

    CursorDataViewFragment$4(CursorDataViewFragment fragment, ShareDescriptionItem shareItem, Dialog dialog) {
        this.fragment = fragment;
        this.shareItem = shareItem;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.fragment.handler.postDelayed(new CursorDataViewFragment$4$1(this), 50L);
    }
}

/*
 * Listens for a share-update broadcast and resets the paging of the fragment's adapter when one
 * arrives. When there is no adapter, nothing happens.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minonia.util.Log;

class CursorDataViewFragment$ShareUpdateReceiver extends BroadcastReceiver {
    final CursorDataViewFragment fragment;

    CursorDataViewFragment$ShareUpdateReceiver(CursorDataViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and comparing from the constant side keeps an intent without
        // an action from throwing.
        if ("com.bridato.syncdrive.android.ui.gui.fragments.SHARE_UPDATE_ACTION".equals(intent.getAction())) {
            Log log = this.fragment.mLog;
            log = this.fragment.mLog;
            if (this.fragment.adapter != null) {
                this.fragment.adapter.resetPaging();
            }
        }

    }
}

/*
 * Click listener that changes no state. A click only reads the fragment's mLog into a local
 * variable.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.view.View;

import com.minonia.util.Log;

/**
 * Click listener bound to one fragment instance.
 */
class CursorDataViewFragment$NoActionClickListener implements View.OnClickListener {
    final CursorDataViewFragment fragment;

    CursorDataViewFragment$NoActionClickListener(CursorDataViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Nothing is logged or called, and the view argument is not read.
        Log log = this.fragment.mLog;
    }
}

package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.ui.R;

/**
 * Posted to the UI thread by onFail so the failure toast is shown from there.
 */
class CursorDataViewFragment$15$1 implements Runnable {
    final CursorDataViewFragment$15 resultHandler;

    CursorDataViewFragment$15$1(CursorDataViewFragment$15 resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        this.resultHandler.fragment.mToastFactory.makeText(R.string.remove_share_failed, 1).show();
    }
}

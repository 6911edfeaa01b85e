package com.bridato.syncdrive.android.ui.gui.fragments;

import android.view.View;

/**
 * Ends a load-more pass: hides the progress bar and records when it finished.
 * Skipped once detached.
 */
class CursorDataViewFragment$LoadMoreDoneRunnable implements Runnable {
    final CursorDataViewFragment fragment;

    CursorDataViewFragment$LoadMoreDoneRunnable(CursorDataViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.getActivity() != null) {
            this.fragment.progressBar.setVisibility(View.GONE);
            this.fragment.lastLoadMoreTime = System.currentTimeMillis();
            this.fragment.isLoadingMore = false;
        }
    }
}

package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Hides the progress bar of the view whose image has just been set.
 */
class PictureViewActivity$1$1 implements Runnable {

    final PictureViewActivity$1 listener;
    final ProgressBar bar;

    PictureViewActivity$1$1(final PictureViewActivity$1 listener, final ProgressBar bar) {
        this.listener = listener;
        this.bar = bar;
    }

    @Override
    public void run() {
        bar.setVisibility(View.GONE);
    }
}

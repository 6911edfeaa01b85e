package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

class PictureViewActivity$HideProgressRunnable implements Runnable {
    final PictureViewActivity activity;

    PictureViewActivity$HideProgressRunnable(PictureViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Hides the progress bar of the current view slot.
        this.activity.progressBars[this.activity.currentIndex2].setVisibility(View.GONE);
    }
}

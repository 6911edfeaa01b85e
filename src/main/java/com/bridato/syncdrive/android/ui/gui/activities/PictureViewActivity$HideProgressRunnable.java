package com.bridato.syncdrive.android.ui.gui.activities;

class PictureViewActivity$HideProgressRunnable implements Runnable {
    final PictureViewActivity activity;

    PictureViewActivity$HideProgressRunnable(PictureViewActivity this$0) {
        activity = this$0;
    }

    public void run() {
        // Hides (GONE, value 8) the progress bar of the current view slot.
        this.activity.progressBars[this.activity.currentIndex2].setVisibility(8);
    }
}

package com.bridato.syncdrive.android.ui.gui.activities;

class PictureViewActivity$8 implements Runnable {
    final PictureViewActivity activity;

    PictureViewActivity$8(PictureViewActivity this$0) {
        activity = this$0;
    }

    /**
     * Runnable wrapper that reloads the current image when run.
     */
    public void run() {
        this.activity.loadCurrentImage();
    }
}

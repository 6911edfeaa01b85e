package com.bridato.syncdrive.android.ui.gui.activities;

import android.graphics.Bitmap;
import android.view.View;

import com.minonia.android.ui.widgets.ZoomableImageView;

/**
 * Sets the bitmap on the view; a null view skips everything, including the progress bar.
 */
class PictureViewActivity$SetBitmapRunnable implements Runnable {
    final PictureViewActivity activity;
    final boolean val$animate;
    final Bitmap val$bitmap;
    final boolean val$fullSize;
    final boolean val$hideProgress;
    final int val$position;
    final ZoomableImageView val$view;

    PictureViewActivity$SetBitmapRunnable(PictureViewActivity this$0, ZoomableImageView zoomableImageView, Bitmap bitmap, boolean z, boolean z2, int i, boolean z3) {
        activity = this$0;
        val$view = zoomableImageView;
        val$bitmap = bitmap;
        val$animate = z;
        val$hideProgress = z2;
        val$position = i;
        val$fullSize = z3;
    }

    public void run() {
        if (this.val$view != null) {
            this.val$view.setBitmap(this.val$bitmap, this.val$animate, this.val$fullSize);
            // Position indexes the progress bars and is honoured only for 0 or 1; other values
            // leave the bars unchanged.
            if (this.val$hideProgress && this.val$position >= 0 && this.val$position <= 1) {
                this.activity.progressBars[this.val$position].setVisibility(View.GONE);
            }
        }
    }
}

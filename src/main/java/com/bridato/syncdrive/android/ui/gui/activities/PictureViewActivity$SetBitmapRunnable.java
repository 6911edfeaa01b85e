/*
 * Holds a bitmap together with its display options so they can be applied to a ZoomableImageView
 * later. Running it sets the bitmap with the stored animate and fullSize flags and, when
 * requested, hides one of the activity's progress bars.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.graphics.Bitmap;
import android.view.View;

import com.minonia.android.ui.widgets.ZoomableImageView;

class PictureViewActivity$SetBitmapRunnable implements Runnable {
    final PictureViewActivity activity;
    final boolean animate;
    final Bitmap bitmap;
    final boolean fullSize;
    final boolean hideProgress;
    final int position;
    final ZoomableImageView view;

    PictureViewActivity$SetBitmapRunnable(PictureViewActivity activity, ZoomableImageView zoomableImageView, Bitmap bitmap, boolean animate, boolean hideProgress, int position, boolean fullSize) {
        this.activity = activity;
        this.view = zoomableImageView;
        this.bitmap = bitmap;
        this.animate = animate;
        this.hideProgress = hideProgress;
        this.position = position;
        this.fullSize = fullSize;
    }

    /**
     * Nothing happens when view is null. Only positions 0 and 1 index progressBars, so a position
     * of -1 or 2 skips the hiding even when hideProgress is true.
     */
    public void run() {
        if (this.view != null) {
            this.view.setBitmap(this.bitmap, this.animate, this.fullSize);
            if (this.hideProgress && this.position >= 0 && this.position <= 1) {
                this.activity.progressBars[this.position].setVisibility(View.GONE);
            }
        }
    }
}

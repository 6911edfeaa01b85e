package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A single tap toggles the controls; horizontal flings at normal zoom move to the next or previous
 * item.
 */
class PictureViewActivity$SwipeAndSingleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {
    final PictureViewActivity activity;

    private PictureViewActivity$SwipeAndSingleTapGestureDetector(PictureViewActivity this$0) {
        activity = this$0;
    }

    PictureViewActivity$SwipeAndSingleTapGestureDetector(PictureViewActivity this$0, byte b) {
        this(this$0);
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (e.getEdgeFlags() == 37277) {
            this.activity.processFilesVisitor();
        } else {
            try {
                if (this.activity.areControlsVisible()) {
                    this.activity.hideControls();
                } else {
                    this.activity.showControls();
                }
            } catch (Exception e2) {
                // Failing to toggle the controls is ignored.
            }
        }
        return super.onSingleTapUp(e);
    }

    /**
     * Example: a drag from x=400 to x=250 (150 px left) at 300 px/s with under 250 px vertical
     * drift hides the controls, refreshes the adjacent view and shows the next item; the mirror
     * shows the previous. Shorter, slower or steeper flings fall through to default handling.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean handled = false;
        // Swipes only change the picture while the image is not zoomed.
        if (e1 != null && e2 != null && this.activity.imageViews[this.activity.currentIndex2].getScale() == 1.0f) {
            if (Math.abs(e1.getY() - e2.getY()) <= 250.0f) {
                if (e1.getX() - e2.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                    this.activity.hideControls();
                    this.activity.refreshAdjacentView();
                    this.activity.showNextItem();
                    return true;
                }
                if (e2.getX() - e1.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                    this.activity.hideControls();
                    this.activity.refreshAdjacentView();
                    this.activity.showPreviousItem();
                    return true;
                }
            }
            handled = super.onFling(e1, e2, velocityX, velocityY);
        }
        return handled;
    }
}

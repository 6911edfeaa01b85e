package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.MotionEvent;
import android.view.View;

class PictureViewActivity$OverlayTouchListener implements View.OnTouchListener {
    final PictureViewActivity activity;

    PictureViewActivity$OverlayTouchListener(PictureViewActivity activity) {
        this.activity = activity;
    }

    /**
     * On ACTION_DOWN marks the gesture as started on the overlay (edgeFlagsActive), so that a
     * single tap opens the item; always returns false so the touch keeps propagating to other
     * handlers.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.activity.edgeFlagsActive = true;
            return false;
        }
        return false;
    }
}

package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

/**
 * No-op listener; setting it makes the view consume clicks instead of passing them on.
 */
class PictureViewActivity$ErrorLayoutClickListener implements View.OnClickListener {
    final PictureViewActivity activity;

    PictureViewActivity$ErrorLayoutClickListener(PictureViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Clicks on the error layout are consumed without further action.
    }
}

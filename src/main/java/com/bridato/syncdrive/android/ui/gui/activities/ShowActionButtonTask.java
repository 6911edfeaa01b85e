/*
 * Runnable that makes the shared utils object's action button visible. It also shows the
 * remaining-time view when boolean resource A is true and that view exists. It does nothing when
 * no activity is attached, and utils must be assigned before run is called.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

import com.bridato.syncdrive.android.ui.R;

class ShowActionButtonTask implements Runnable {
    UploadDownloadStatusActivityUtils utils;

    @Override
    public void run() {
        if (this.utils.activity != null) {
            this.utils.actionButton.setVisibility(View.VISIBLE);
            if (this.utils.activity.getResources().getBoolean(R.bool.A) && this.utils.remainingTimeText != null) {
                this.utils.remainingTimeText.setVisibility(View.VISIBLE);
            }
        }
    }
}

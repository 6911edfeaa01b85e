/*
 * Runnable that reloads the owning activity's current image by calling loadCurrentImage each time
 * it runs.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

class PictureViewActivity$ReloadImageRunnable implements Runnable {
    final PictureViewActivity activity;

    PictureViewActivity$ReloadImageRunnable(PictureViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.loadCurrentImage();
    }
}

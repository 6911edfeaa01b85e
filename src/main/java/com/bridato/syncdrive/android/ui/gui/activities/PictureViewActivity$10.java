/*
 * Runnable that calls PictureViewActivity.access$6600 on the owning activity each time it runs.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

class PictureViewActivity$10 implements Runnable {
    final PictureViewActivity activity;

    PictureViewActivity$10(PictureViewActivity this$0) {
        activity = this$0;
    }

    public void run() {
        PictureViewActivity.access$6600(activity);
    }
}

/*
 * Sends one back press to the assigned activity, then clears it so later runs do nothing.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;

class SlidingMenuFragment$ActivityRunnable implements Runnable {
    public Activity activity;

    @Override
    public void run() {
        if(activity != null) {
            activity.onBackPressed();
            activity = null;
        }
    }
}

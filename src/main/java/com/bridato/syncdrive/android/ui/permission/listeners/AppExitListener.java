package com.bridato.syncdrive.android.ui.permission.listeners;

import android.app.Activity;
import android.view.View;

import com.bridato.syncdrive.android.ui.application.SyncDrive;

/**
 * The exit button of a permission dialog: closes this screen and every other screen of the app.
 */
public class AppExitListener implements View.OnClickListener {
    private final Activity activity;

    public AppExitListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
        SyncDrive.sendAppExitBroadcast(activity);
    }
}

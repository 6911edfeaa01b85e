package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.ui.application.SyncDrive;

/**
 * Button of the "not the primary user" dialog: it closes the dialog, and the app too when
 * closeAppFlag is set.
 */
class RootActivity$3 implements DialogInterface.OnClickListener {
    final RootActivity activity;
    private final boolean closeAppFlag;

    RootActivity$3(RootActivity activity, boolean closeAppFlag) {
        this.activity = activity;
        this.closeAppFlag = closeAppFlag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (closeAppFlag) {
            activity.setExited(true);
            activity.mApiConfigManager.updateApplicationState(ApplicationState.EXITING);
            SyncDrive.sendAppExitBroadcast(activity);
        }
    }
}

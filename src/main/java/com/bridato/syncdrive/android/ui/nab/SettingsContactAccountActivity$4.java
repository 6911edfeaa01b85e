package com.bridato.syncdrive.android.ui.nab;

import android.content.DialogInterface;

/**
 * Sets mImportCanceled when the import progress dialog is cancelled.
 */
class SettingsContactAccountActivity$4 implements android.content.DialogInterface.OnCancelListener {
    final SettingsContactAccountActivity activity;

    SettingsContactAccountActivity$4(SettingsContactAccountActivity settingscontactaccountactivity) {
        activity = settingscontactaccountactivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.mImportCanceled = true;
    }
}

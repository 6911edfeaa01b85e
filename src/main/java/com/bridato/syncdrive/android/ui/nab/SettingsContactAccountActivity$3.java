package com.bridato.syncdrive.android.ui.nab;

import android.content.DialogInterface;

/**
 * Negative button of the import dialog. Dismissing does not invoke the cancel listener.
 */
class SettingsContactAccountActivity$3 implements android.content.DialogInterface.OnClickListener {
    final SettingsContactAccountActivity activity;

    SettingsContactAccountActivity$3(SettingsContactAccountActivity settingscontactaccountactivity) {
        activity = settingscontactaccountactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

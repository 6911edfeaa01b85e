package com.bridato.syncdrive.android.ui.nab;

import android.content.DialogInterface;

/**
 * Dismiss listener attached to every message dialog; it takes no action.
 */
class SettingsContactAccountActivity$6 implements android.content.DialogInterface.OnDismissListener {

    final SettingsContactAccountActivity activity;
    SettingsContactAccountActivity$6(SettingsContactAccountActivity settingscontactaccountactivity) {
        activity = settingscontactaccountactivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}

package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

/**
 * The call settings row opens the phone's call settings.
 */
class ProfileSettings$2 implements View.OnClickListener {

    final ProfileSettings settings;

    ProfileSettings$2(final ProfileSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        try {
            settings.startActivity(new Intent("android.telecom.action.SHOW_CALL_SETTINGS"));
        } catch (ActivityNotFoundException e) {
            // no call settings screen on this device
        }
    }
}

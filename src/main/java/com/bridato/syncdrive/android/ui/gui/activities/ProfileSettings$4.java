package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/**
 * OK of the information dialog.
 */
class ProfileSettings$4 implements DialogInterface.OnClickListener {

    final ProfileSettings settings;

    ProfileSettings$4(final ProfileSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

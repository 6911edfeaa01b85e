package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/**
 * Cancelling the information dialog closes it.
 */
class ProfileSettings$8 implements DialogInterface.OnCancelListener {

    final ProfileSettings settings;

    ProfileSettings$8(final ProfileSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}

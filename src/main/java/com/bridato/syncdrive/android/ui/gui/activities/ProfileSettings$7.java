package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

/**
 * Shows a failed call's error.
 */
class ProfileSettings$7 implements Runnable {

    final ProfileSettings settings;
    final NabException exception;

    ProfileSettings$7(final ProfileSettings settings, final NabException exception) {
        this.settings = settings;
        this.exception = exception;
    }

    @Override
    public void run() {
        if (!settings.isFinishing()) {
            settings.errorDisplayer.showErrorDialog(exception);
        }
    }
}

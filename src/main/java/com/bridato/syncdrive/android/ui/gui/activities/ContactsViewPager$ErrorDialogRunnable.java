/*
 * Holds the pager and the NabException given at construction, so the dialog reports that exception
 * whenever the runnable finally runs.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

/**
 * Shows a failed contacts call's error on the UI thread.
 */
class ContactsViewPager$ErrorDialogRunnable implements Runnable {

    final ContactsViewPager pager;
    final NabException exception;

    ContactsViewPager$ErrorDialogRunnable(final ContactsViewPager pager, final NabException exception) {
        this.pager = pager;
        this.exception = exception;
    }

    @Override
    public void run() {
        // A finishing activity should not host a new dialog, so the error is dropped then instead
        // of shown.
        if (!pager.isFinishing()) {
            pager.errorDisplayer.showErrorDialog(exception);
        }
    }
}

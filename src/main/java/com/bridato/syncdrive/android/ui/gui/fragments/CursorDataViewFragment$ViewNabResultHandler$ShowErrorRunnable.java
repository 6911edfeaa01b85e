/*
 * Keeps the result handler and the failed request's exception together so that a later run can
 * pass the exception to the handler's error displayer.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

/**
 * Shows a failed contacts share call's error on the UI thread.
 */
class CursorDataViewFragment$ViewNabResultHandler$ShowErrorRunnable implements Runnable {

    final CursorDataViewFragment.ViewNabResultHandler handler;
    final NabException exception;

    CursorDataViewFragment$ViewNabResultHandler$ShowErrorRunnable(final CursorDataViewFragment.ViewNabResultHandler handler,
            final NabException exception) {
        this.handler = handler;
        this.exception = exception;
    }

    @Override
    public void run() {
        // If errorDisplayer is null, no dialog is shown and the exception is dropped.
        if (handler.errorDisplayer != null) {
            handler.errorDisplayer.showErrorDialog(exception);
        }
    }
}

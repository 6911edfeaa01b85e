/*
 * Shows a long toast saying the share could not be removed; the remove-share result handler's
 * failure path posts this to the UI thread.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.widget.Toast;
import com.bridato.syncdrive.android.ui.R;

class CursorDataViewFragment$RemoveShareResultHandler$FailureToastRunnable implements Runnable {
    final CursorDataViewFragment$RemoveShareResultHandler resultHandler;

    CursorDataViewFragment$RemoveShareResultHandler$FailureToastRunnable(CursorDataViewFragment$RemoveShareResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        this.resultHandler.fragment.mToastFactory.makeText(R.string.remove_share_failed, Toast.LENGTH_LONG).show();
    }
}

/*
 * Shows the long share-removal-failed toast through the fragment's toast factory.
 * RemoveShareResultHandler.onFail posts it with runOnUiThread, so the toast is built on the main
 * thread.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;

class ShareDetailFragment$RemoveShareResultHandler$FailureToastRunnable implements Runnable {
    final ShareDetailFragment$RemoveShareResultHandler resultHandler;

    ShareDetailFragment$RemoveShareResultHandler$FailureToastRunnable(final ShareDetailFragment$RemoveShareResultHandler handler) {
        resultHandler = handler;
    }

    @Override
    public void run() {
        resultHandler.fragment.mToastFactory.makeToast(R.string.share_remove_failed, Toast.LENGTH_LONG).show();
    }


}

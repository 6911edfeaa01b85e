/*
 * Shows a failed share request's error on the main thread, where the fragment's onFail posts it
 * with runOnUiThread. It dismisses the progress dialog, then passes the exception's code to
 * ShareOptionsHelper.showError.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;

import com.minonia.cloudshare.ShareModelException;

class ShareDetailFragment$ShowErrorRunnable implements Runnable {
    final ShareDetailFragment fragment;
    final Activity activity;
    final ShareModelException exception;

    ShareDetailFragment$ShowErrorRunnable(final ShareDetailFragment shareDetailFragment, final Activity activity, final ShareModelException exception) {
        fragment = shareDetailFragment;
        this.activity = activity;
        this.exception = exception;
    }

    @Override
    public void run() {
        // Dismisses through the fragment's current activity, but shows the error on the activity
        // captured in onFail.
        fragment.mDialogFactory.dismissDialogOnUiThread(fragment.getActivity(), fragment.progressDialog);
        fragment.mShareOptionsHelper.showError(activity, exception.getCode());
    }
}

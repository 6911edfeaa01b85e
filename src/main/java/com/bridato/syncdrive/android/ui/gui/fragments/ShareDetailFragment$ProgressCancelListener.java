/*
 * Cancel listener that createDialog attaches to the fragment's progress dialog; onCancel takes no
 * action, so cancelling the dialog does not touch the running request.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.DialogInterface;

class ShareDetailFragment$ProgressCancelListener implements DialogInterface.OnCancelListener {
    final ShareDetailFragment fragment;

    ShareDetailFragment$ProgressCancelListener(final ShareDetailFragment shareDetailFragment) {
        fragment = shareDetailFragment;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
    }
}

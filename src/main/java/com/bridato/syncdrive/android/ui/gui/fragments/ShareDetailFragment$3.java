package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog runs no action; a running request is not stopped.
 */
class ShareDetailFragment$3 implements DialogInterface.OnCancelListener {
    final ShareDetailFragment fragment;

    ShareDetailFragment$3(final ShareDetailFragment shareDetailFragment) {
        fragment = shareDetailFragment;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
    }
}

package com.bridato.syncdrive.android.ui.gui.fragments;

import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;

/**
 * Shows the remove failed toast; it is posted with runOnUiThread because onFail may run off the UI
 * thread.
 */
class ShareDetailFragment$5$1 implements Runnable {
    final ShareDetailFragment$5 resultHandler;

    ShareDetailFragment$5$1(final ShareDetailFragment$5 shareDetailFragment$5) {
        resultHandler = shareDetailFragment$5;
    }

    @Override
    public void run() {
        resultHandler.fragment.mToastFactory.makeToast(R.string.share_remove_failed, Toast.LENGTH_LONG).show();
    }


}

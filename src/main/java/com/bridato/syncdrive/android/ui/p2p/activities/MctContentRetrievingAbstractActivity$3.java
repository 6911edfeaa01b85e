package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

/**
 * Runs on the UI thread. Values above 100 are shown as 100, so 130 displays as "100".
 */
class MctContentRetrievingAbstractActivity$3 implements Runnable {

    MctContentRetrievingAbstractActivity$3(final MctContentRetrievingAbstractActivity pA, final int
            p) {
        activity = pA;
        progress = p;
    }

    @Override
    public void run() {
        String progressStr = String.valueOf(progress);
        if(progress > 100) {
            progressStr = "100";
        }
        activity.updateProgressDialog(String.format(activity.getString(R.string.content_progress_percentage), progressStr));
    }

    final MctContentRetrievingAbstractActivity activity;
    final int progress;
    }

package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

/**
 * Posted after each unsuccessful attempt, just before the 10 second pause.
 */
class MctContentRetrievingAbstractActivity$9 implements Runnable {

    MctContentRetrievingAbstractActivity$9(final MctContentRetrievingAbstractActivity pA) {
        this.activity = pA;
    }

    @Override
    public void run() {
        activity.setProgressMessage(activity.getString(R.string.content_retrieval_retrying));
    }

    final MctContentRetrievingAbstractActivity activity;
    }

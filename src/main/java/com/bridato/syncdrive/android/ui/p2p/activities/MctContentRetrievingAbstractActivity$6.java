package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

/**
 * Posted when retrieval starts. The service connection is initialised before the progress dialog
 * appears.
 */
class MctContentRetrievingAbstractActivity$6 implements Runnable {

    MctContentRetrievingAbstractActivity$6(final MctContentRetrievingAbstractActivity pA) {
        this.activity = pA;
    }

    @Override
    public void run() {
        activity.initServiceConnection();
        activity.showProgressDialog(R.string.content_retrieval_started);
    }

    final MctContentRetrievingAbstractActivity activity;
    }

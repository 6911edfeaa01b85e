package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any ACTION_RETURN_REQUEST_STATUS broadcast clears retrievalInProgress. The retry loop then stops
 * before its next attempt, and the worker reports a cancellation.
 */
class MctContentRetrievingAbstractActivity$8 extends BroadcastReceiver {

    MctContentRetrievingAbstractActivity$8(final MctContentRetrievingAbstractActivity pA) {
        this.activity = pA;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        activity.retrievalInProgress.set(false);
    }

    final MctContentRetrievingAbstractActivity activity;
    }

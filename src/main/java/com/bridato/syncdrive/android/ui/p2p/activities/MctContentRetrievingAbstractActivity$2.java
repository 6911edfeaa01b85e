package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards ACTION_GET_CONTENT_PROGRESS percentages to the UI thread. Broadcasts without the extra,
 * or with a value of 0 or below, are dropped.
 */
class MctContentRetrievingAbstractActivity$2 extends BroadcastReceiver {

    MctContentRetrievingAbstractActivity$2(final MctContentRetrievingAbstractActivity pA) {
        this.activity = pA;
    }

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        if(intent.hasExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA")) {
            final int progress = intent.getIntExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA", 0);
            if(progress > 0) {
                activity.runOnUiThread(new MctContentRetrievingAbstractActivity$3(activity, progress));
            }
        }
    }

    final MctContentRetrievingAbstractActivity activity;
    }

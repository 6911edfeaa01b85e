package com.bridato.syncdrive.android.ui.p2p.activities;

import android.view.View;

/**
 * Get-started button: goes on to the choice between sending and receiving.
 */
class PredatorGetStartedActivity$2 implements View.OnClickListener {

    final PredatorGetStartedActivity activity;

    PredatorGetStartedActivity$2(PredatorGetStartedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.launchActivity(ModeSelectionActivity.class);
    }
}

package com.bridato.syncdrive.android.ui.p2p.activities;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The marked part of the description opens the terms of service.
 */
class PredatorGetStartedActivity$3 extends ClickableSpan {

    final PredatorGetStartedActivity activity;

    PredatorGetStartedActivity$3(PredatorGetStartedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.mActivityLauncher.launchTermsOfService(activity);
    }
}

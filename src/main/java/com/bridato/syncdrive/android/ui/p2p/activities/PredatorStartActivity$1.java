package com.bridato.syncdrive.android.ui.p2p.activities;

import android.view.View;

/**
 * Button handler that asks the activity to connect to Wi-Fi with the "server.screen" argument.
 */
class PredatorStartActivity$1 implements android.view.View.OnClickListener {

    final PredatorStartActivity activity;

    @Override
    public void onClick(View view)
    {
        activity.connectToWifi("server.screen");
    }

    PredatorStartActivity$1(PredatorStartActivity predatorstartactivity)
    {
    	activity = predatorstartactivity;
    }
}

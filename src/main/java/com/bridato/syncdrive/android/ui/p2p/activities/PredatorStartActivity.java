/*
 * Shows the start screen whose single button calls connectToWifi with the server.screen value,
 * after the first-run battery warning when checkFirstRun returns false. onCreate also calls
 * configureAutoConnection with the inherited mAutoConnectionHandler once the click listener is
 * attached.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;
import android.os.Bundle;
import android.view.View;


public class PredatorStartActivity extends MctAbstractStartupActivity
{

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cd);
        boolean notFirstRun = checkFirstRun();
        if(!notFirstRun)
        {
            showBatteryLevelWarning();
        }

        findViewById(R.id.iZ).setOnClickListener(new ConnectClickListener(this));

        configureAutoConnection(mAutoConnectionHandler, false, true);
    }

    @Override
    protected final Object getLogger()
    {
        return "MCT_ToOrFrom";
    }

    static class ConnectClickListener implements android.view.View.OnClickListener {

        final PredatorStartActivity activity;

        @Override
        public void onClick(View view)
        {
            // The listener only forwards to the activity it was built with.
            activity.connectToWifi("server.screen");
        }

        ConnectClickListener(PredatorStartActivity predatorstartactivity)
        {
        	activity = predatorstartactivity;
        }
    }
}

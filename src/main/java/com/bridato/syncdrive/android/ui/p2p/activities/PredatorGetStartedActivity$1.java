package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * Runs the background scan off the main thread, keeping the activity referenced until it returns.
 */
class PredatorGetStartedActivity$1 implements Runnable
{
    final PredatorGetStartedActivity activity;

    PredatorGetStartedActivity$1(PredatorGetStartedActivity activity)
	{
		this.activity = activity;
	}

	@Override
    public void run() { activity.startBackgroundScan(); } 

}

/*
 * Shows the first screen of the transfer flow: a description whose marked part opens the terms of
 * service, and a button that moves on to ModeSelectionActivity. On create it either switches
 * straight to the transfer-finished state, when the aj flag is set and ch_prefs records
 * mctTransferDone, or runs the first-run battery warning and, when the ap flag is set, a
 * background scan on a new thread. The nested listener, span and task classes each keep a
 * reference to the activity and call back into it.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;

import javax.inject.Inject;

public class PredatorGetStartedActivity extends MctAbstractStartupActivity
{
    private TextView descriptionView;

    @Inject
    SpanTokensHelper mSpanTokensHelper;
    
    @Inject
    ActivityLauncher mActivityLauncher;    

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cc);

        descriptionView = (TextView) findViewById(R.id.nO);

        findViewById(R.id.bI).setOnClickListener(new GetStartedClickListener(this));

        // applySpans gets the lz string, the ## token and three spans: a colour, an underline and
        // a TermsOfServiceSpan whose click goes through the injected ActivityLauncher.
        final CharSequence valueWithDecorators =
            SpanTokensHelper.applySpans(getString(R.string.lz), "##",
                                new ForegroundColorSpan(getResources().getColor(R.color.u)),
                               new UnderlineSpan(), new TermsOfServiceSpan(this));

        descriptionView.setText(valueWithDecorators);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // terms link would do nothing.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        // Both conditions must hold; a missing mctTransferDone preference reads as false, so a
        // fresh install always takes the else branch.
        if (getResources().getBoolean(R.bool.aj) &&
                   getSharedPreferences("ch_prefs", MODE_PRIVATE).getBoolean("mctTransferDone", false))
        {
            handleTransferDone(true);
        }
        else
        {
            boolean notFirstRun = checkFirstRun();
            if(!notFirstRun)
            {
                // The battery warning appears only when checkFirstRun returns false.
                showBatteryLevelWarning();
            }
            if (getResources().getBoolean(R.bool.ap))
            {
                // startBackgroundScan runs on a new thread rather than the main thread, and the
                // task holds the activity until it finishes.
                new Thread(new BackgroundScanTask(this)).start();
            }
        }
    }

    /**
     * A transfer already finished on this device: the screen says so and offers only the exit.
     */
    private void handleTransferDone(boolean closeApp)
    {
        descriptionView.setText(R.string.transfer_summary_heading);
        showExitDialog(closeApp);
    }

    @Override
    protected final Object getLogger()
    {
        // Returns the same tag as PredatorStartActivity.
        return "MCT_ToOrFrom";
    }

    static class BackgroundScanTask implements Runnable
    {
        final PredatorGetStartedActivity activity;

        BackgroundScanTask(PredatorGetStartedActivity activity)
		{
			this.activity = activity;
		}

		@Override
        public void run() { activity.startBackgroundScan(); } 

    }

    /**
     * Get-started button: goes on to the choice between sending and receiving.
     */
    static class GetStartedClickListener implements View.OnClickListener {

        final PredatorGetStartedActivity activity;

        GetStartedClickListener(PredatorGetStartedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.launchActivity(ModeSelectionActivity.class);
        }
    }

    /**
     * The marked part of the description opens the terms of service.
     */
    static class TermsOfServiceSpan extends ClickableSpan {

        final PredatorGetStartedActivity activity;

        TermsOfServiceSpan(PredatorGetStartedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.mActivityLauncher.launchTermsOfService(activity);
        }
    }
}

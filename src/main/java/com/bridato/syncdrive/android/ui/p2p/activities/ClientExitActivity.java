/*
 * Ends the target-side flow with an exit screen whose main button label depends on stored
 * recommendation and feedback state. onCreate reads those flags from preferences, picks the label,
 * wires the exit, cancel and try-again buttons, and configures auto connection. The back key is
 * swallowed, so the user has to leave through a button. Exit or cancel sets up Wi-Fi Direct,
 * broadcasts an app exit and starts recommendation population, once only. Try again restarts at
 * the connecting splash screen in a fresh task.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.p2p.AppRecommendationPopulator;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;

import javax.inject.Inject;

public class ClientExitActivity extends ContentTransferBaseActivity implements View.OnClickListener, Constants {

    private static String TAG3 = "ClientExitActivity";

    protected Button exitButton;

    protected boolean stopDownload;

    protected int recommendStatus;

    private AppRecommendationPopulator appRecommendationPopulator;

    /**
     * The field starts false but is overwritten from preferences in onCreate.
     */
    protected boolean recommendationCompleted = false;

    protected boolean feedbackCompleted;

    @Inject
    protected DialogFactory mDialogFactory;

    @Inject
    protected AutoConnectionHandler mAutoConnectionHandler;

    @Inject
    protected MobileContentTransfer mMobileContentTransfer;

    @Override
    protected final Object getLogger() {
        return "MCT_ExitTarget";
    }

    protected int feedbackStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When getExited is true, no layout is set and no button is wired, because the rest of
        // onCreate is skipped.
        if (getExited()) {
            return;
        }

        setContentView(R.layout.bX);

        // When this resource is true, the exit button is hidden and the view shown further down is
        // made visible. When it is false, the reverse holds.
        boolean isScanButtonHidden = getResources().getBoolean(R.bool.ak);
        exitButton = (Button) findViewById(R.id.fe);
        exitButton.setOnClickListener(this);
        int visibility = View.VISIBLE;
        if (isScanButtonHidden) {
            visibility = View.GONE;
        }
        exitButton.setVisibility(visibility);

        // This flag is true after the client content screen has confirmed stopping the transfer
        // and stored it.
        stopDownload = mPreferencesEndPoint.getBoolean2("download_app_stop");
        feedbackStatus = mPreferencesEndPoint.getIntOrDefault("feedback_status", 0);
        recommendStatus = mPreferencesEndPoint.getIntOrDefault("recommend_status", 0);

        recommendationCompleted = mPreferencesEndPoint.getBoolean2("recommendation_completed");

        feedbackCompleted = mPreferencesEndPoint.getBoolean2("feedback_completed");

        "MCT_ExitTarget".toString();
        new StringBuilder("mStopDownload=").append(stopDownload).append(" recommendStatus= ").append(recommendStatus)
                .append("FeedbackStatus= ").append(feedbackStatus).append("RecommendationComplete")
                .append(recommendationCompleted);
        // The recommendation label takes priority when recommendations are unfinished, the
        // download was not stopped and recommend status is 1. The feedback label is considered
        // only otherwise.
        if (!recommendationCompleted && !stopDownload && recommendStatus == 1) {
            exitButton.setText(R.string.md);
            // Labels longer than 6 characters widen the button to 270 dp converted to pixels. On a
            // screen with density 2.0 that is 540 px.
            if (exitButton.getText() != null && exitButton.getText().length() > 6) {
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, getResources()
                        .getDisplayMetrics());
                exitButton.setWidth(width);
            }

        } else {
            if (!feedbackCompleted && feedbackStatus == 1 && recommendStatus == 1) {
                // feedback_completed is stored as soon as this label is chosen, so the next time
                // this screen is created the feedback label is not picked again.
                mPreferencesEndPoint.putBoolean("feedback_completed", true);
                exitButton.setText(R.string.mc);

            }

        }

        findViewById(R.id.cI).setVisibility(isScanButtonHidden ? View.VISIBLE : View.GONE);

        Button cancelButton = (Button) findViewById(R.id.ff);
        cancelButton.setOnClickListener(this);

        Button tryAgainButton = (Button) findViewById(R.id.mW);
        tryAgainButton.setOnClickListener(this);

        configureAutoConnection(mAutoConnectionHandler, true, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed by returning true; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fe || view.getId() == R.id.ff) {
            // The populator also serves as a once-only guard. After the first tap on exit or
            // cancel it is non-null, so later taps return at once.
            if (appRecommendationPopulator != null) {
                return;
            } else {
                WifiDirectUtils.setupWifiDirect(this, mLog);

                SyncDrive.sendAppExitBroadcast(this);
                appRecommendationPopulator = new AppRecommendationPopulator(this.getApplicationContext(),
                        mPreferencesEndPoint, mLog, mInstrumentationManager, mUncaughtExceptionHelper);
                appRecommendationPopulator.populateRecommendations();
            }
        } else {
            if (view.getId() == R.id.mW) {
                Intent launchIntent = new Intent(this, SplashConnectingActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task, so the splash screen
                // starts in a fresh task. The extra sets redirect_to_auth_Activity to true, and
                // finish closes this screen as well.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launchIntent.putExtra("redirect_to_auth_Activity", true);
                startActivity(launchIntent);
                finish();
            }
        }
    }
}

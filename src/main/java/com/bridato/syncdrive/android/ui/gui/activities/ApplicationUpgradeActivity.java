/*
 * Shows one of two messages with a button that opens an update link and then closes the screen.
 * onCreate picks the message by the mandatory_update extra and stores the URL when failure.updUrl
 * is present. The button listener opens that URL with an ACTION_VIEW intent, records the
 * MandatoryUpdateActionTaken action and finishes. Back marks the application as exiting and
 * finishes all activities.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;
import com.minonia.wifidirect.IDataCollectorConstants;

public class ApplicationUpgradeActivity extends MainActivity implements Constants, IDataCollectorConstants {
    String updateUrl;
    boolean mandatoryUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getClass().getName();
        setContentView(R.layout.m);
        Button btn = (Button) findViewById(R.id.oR);
        btn.setOnClickListener(new UpdateButtonClickListener(this));

        TextView message = (TextView) findViewById(R.id.jC);

        mandatoryUpdate = getIntent().getBooleanExtra("mandatory_update", false);
        if (!mandatoryUpdate) {
            message.setText(R.string.oi);
        } else {
            message.setText(R.string.ku);
        }

        // updateUrl stays null without the extra, and the button then only finishes the screen.
        if (getIntent().hasExtra("failure.updUrl")) {
            updateUrl = getIntent().getStringExtra("failure.updUrl");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen as MandatoryUpdateScreen on every resume, whether or not the update
        // is mandatory.
        visitScreen("MandatoryUpdateScreen");
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage authResponseStage,
            boolean offlineMode) {
    }

    @Override
    protected void refreshViews(boolean reloadIfRequired) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = true;
        // Back is consumed here: it sets the exited flag and the EXITING state, finishes every
        // activity and returns true without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setExited(true);
            mApiConfigManager.setApplicationState(ApplicationState.EXITING);
            finishAllActivities();
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }

    static class UpdateButtonClickListener implements View.OnClickListener {
        final ApplicationUpgradeActivity activity;

        UpdateButtonClickListener(final ApplicationUpgradeActivity activity) {
            super();
            this.activity = activity;
        }

        public void onClick(final View v) {
            final Log mLog = activity.mLog;
            new StringBuilder("onClick()").append(v.getId());
            // The link opens only for the expected button and a known URL; in every case the
            // screen finishes afterwards.
            if (v.getId() == R.id.oR && activity.updateUrl != null) {
                activity.mInstrumentationManager.sendAction("MandatoryUpdateActionTaken");
                final Intent openLinkIntent = new Intent("android.intent.action.VIEW", Uri.parse(activity.updateUrl));
                activity.startActivity(openLinkIntent);
            }
            activity.finish();
        }
    }
}

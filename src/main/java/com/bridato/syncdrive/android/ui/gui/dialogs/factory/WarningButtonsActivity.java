/*
 * Extends the warning screen with action buttons, and `onCreate` routes every button's clicks to
 * `onClick`. A positive click first makes sure sync is running and the state is marked RUNNING. It
 * then opens the upgrade screen or shows an alert dialog, depending on a boolean resource. Any
 * other click closes the activity. When the activity is destroyed it records the current time
 * under the remind-me-later preference key.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.UpgradeActivity;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

public class WarningButtonsActivity extends WarningActivity {

    @Inject
    DialogFactory mDialogFactory;
    @Inject
    SyncDrive mSyncDrive;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    ActivityLauncher mActivityLauncher;

    @Override
    protected void onCreate(Bundle icicle) {
        // `findViewById` below depends on the layout set up in `super.onCreate`, since this method
        // never sets a content view itself.
        super.onCreate(icicle);
        final int displayMode = getResources().getInteger(R.integer.m);
        DialogButtons buttons = (DialogButtons) findViewById(R.id.bW);
        buttons.setFirstButton(getString(R.string.pG), this);
        // A display mode of 1 or 2 puts the extra action in the third slot; any other value puts
        // it in the second slot.
        if (displayMode == 1 || displayMode == 2) {
            buttons.setThirdButton(getString(R.string.hd), this);
        } else {
            buttons.setSecondButton(getString(R.string.cj), this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Written on every destroy, whichever button closed the screen, so the stored time marks
        // the last time the warning went away.
        mPreferencesEndPoint.putLong("remind_me_later_time_stamp", System.currentTimeMillis());
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.dialog_positive_button) {
            // The RUNNING check keeps a repeated positive tap from starting sync again once the
            // state is already RUNNING.
            if (mApiConfigManager.getApplicationState() != ApplicationState.RUNNING) {
                mSyncDrive.startSync();
                mApiConfigManager.updateApplicationState(ApplicationState.RUNNING);
            }

            if (getResources().getBoolean(R.bool.Q)) {
            	
            	// On the tablet UI the upgrade screen gets the dialog theme flag and `SINGLE_TOP`,
            	// so a relaunch reuses an instance already on top.
            	boolean useDialogThemeValue = mBaseActivityUtils.isTabletUi();
            	Intent upgradeActivity = new Intent(this, UpgradeActivity.class);
            	upgradeActivity.putExtra("use_dialog_theme", useDialogThemeValue);
            	if(useDialogThemeValue){
            		upgradeActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	}
            	startActivity(upgradeActivity);
            } else {
                AlertDialog buyDialog = DialogFactory.buildAlertDialogFromResources(
                        WarningButtonsActivity.this,
                        R.string.uV,
                        R.string.cy,
                        R.string.oc,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                buyDialog.show();
                // Returning skips `finish()`, so this activity stays open behind the alert dialog.
                return;
            }
        }
        // Reached after the upgrade screen is started, and for any button other than the positive
        // one.
        finish();
    }
}

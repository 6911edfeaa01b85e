/*
 * Base for the screen shown when a content transfer ends. It inflates a fixed layout and switches
 * to the cancelled title, message and icon when the "transfer_cancelled" extra is true. Both its
 * button and the back key lead to exitTransfer. exitTransfer disconnects Wi-Fi Direct and resets
 * the transfer session. Unless the skip_restart_after_transfer flag is set, it then restarts the
 * app: at the main menu when a sync is in progress, otherwise through the package's launch intent.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;

public abstract class AbstractContentTransferEndActivity extends ContentTransferBaseActivity implements Constants {

    protected TextView titleView;

    protected TextView subtitleView;

    protected ImageView iconView;

    protected Button actionButton;

    private boolean transferCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_transfer_end);
        // Read before bindViews, which picks the cancelled texts and icon from this flag.
        transferCancelled = getIntent().getBooleanExtra("transfer_cancelled", false);
        bindViews();

        configureAutoConnection(mAutoConnectionHandler, true, false);

    }

    /**
     * Overridable by subclasses. It fills the protected view fields that subclasses can use to
     * change the end screen.
     */
    protected void bindViews() {
        titleView = (TextView) findViewById(R.id.transfer_end_title);
        subtitleView = (TextView) findViewById(R.id.transfer_end_subtitle);
        iconView = (ImageView) findViewById(R.id.transfer_end_icon);
        actionButton = (Button) findViewById(R.id.transfer_end_button);

        if (transferCancelled) {
            titleView.setText(R.string.transfer_cancelled_title);
            subtitleView.setText(R.string.transfer_cancelled_message);
            iconView.setImageResource(R.drawable.transfer_cancelled_icon);
        }

        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitTransfer();
            }
        });

        // When the resource flag is set, commit writes mctTransferDone synchronously, before
        // showExitDialog(false) is called.
        if (getResources().getBoolean(R.bool.mark_transfer_done_on_end)) {
            SharedPreferences sp = getSharedPreferences("ch_prefs", MODE_PRIVATE);
            sp.edit().putBoolean("mctTransferDone", true).commit();

            showExitDialog(false);
        }
    }

    private void exitTransfer() {
        WifiDirectUtils.disconnect(this, mLog);

        if (!getResources().getBoolean(R.bool.skip_restart_after_transfer)) {
            if (isSyncInProgress()) {
                SyncDrive.resetTransferSession(this.getApplicationContext());

                Intent mainMenu = new Intent(this.getApplicationContext(), MainMenuActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the current task's activities, so this
                // branch does not call finish.
                mainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainMenu);
            } else {
                SyncDrive.resetTransferSession(getApplicationContext());

                Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Up to Honeycomb only NEW_TASK is set, and later releases also clear the task;
                // this branch finishes the activity explicitly either way.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
                this.finish();
            }

        } else {
            // With restarts skipped, only the session is reset and this activity stays open.
            SyncDrive.resetTransferSession(this.getApplicationContext());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Back is always consumed and behaves exactly like the action button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitTransfer();
            result = true;

        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

}

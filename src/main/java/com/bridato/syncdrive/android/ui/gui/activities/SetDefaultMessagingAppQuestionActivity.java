/*
 * Asks the user to make this app the default SMS app and reports the outcome as the activity
 * result. The positive button opens the system change screen and sets mDefaultAppRequested. The
 * next onResume, which runs on return, then compares the default SMS package with this app, sets
 * RESULT_OK or RESULT_CANCELED and finishes. The negative button sets RESULT_CANCELED and asks for
 * confirmation before closing. Back is ignored, so leaving goes through one of the two buttons,
 * and finish broadcasts the outcome when the launch asked for it.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;

import javax.inject.Inject;

@SuppressLint("NewApi")
public class SetDefaultMessagingAppQuestionActivity extends BaseActivity
        implements View.OnClickListener {

    @Inject
    protected DefaultMessagingAppUtils mDefaultMessagingAppUtils;
    @Inject
    DialogFactory mDialogFactory;
    /**
     * Stays false until the positive button is pressed, so the onResume of the first display does
     * not close the screen.
     */
    private boolean mDefaultAppRequested = false;
    @Inject
    protected ToastFactory mToastFactory;
    private boolean mBroadcastSmsCheck = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout, the button listeners and the broadcast flag are set up only when getExited()
        // returns false. Otherwise mBroadcastSmsCheck stays false and finish sends nothing.
        if (!getExited()) {
            setContentView(R.layout.activity_set_default_messaging_app_question);

            DialogTitle title = (DialogTitle) findViewById(R.id.dialog_title);
            title.setTitle(R.string.set_default_messaging_app_title);

            TextView messageText = (TextView) findViewById(R.id.message_text);
            String message = getString(R.string.set_default_messaging_app_message, getString(R.string.app_name));
            messageText.setText(message);

            TextView messagesCountText = (TextView) findViewById(R.id.messages_count_text);
            String messagesCountString =
                    getString(R.string.set_default_messaging_app_messages_count, getIntent().getIntExtra("messages_count", 0));
            messagesCountText.setText(messagesCountString);
            messagesCountText.setVisibility(View.VISIBLE);
            TextView setupMessageSettingsText = (TextView) findViewById(R.id.setup_message_settings_text);
            String setupMessageSettingsString = getString(R.string.set_default_messaging_app_setup_settings);
            setupMessageSettingsText.setText(setupMessageSettingsString);
            setupMessageSettingsText.setTypeface(null, Typeface.ITALIC);
            setupMessageSettingsText.setVisibility(View.VISIBLE);

            DialogButtons diaButtons = (DialogButtons) findViewById(R.id.dialog_buttons);
            diaButtons.setPositiveButton(getString(R.string.set_default_messaging_app_positive_button), this);
            diaButtons.setNegativeButton(getString(R.string.set_default_messaging_app_negative_button), this);
            mBroadcastSmsCheck =
                    getIntent().getBooleanExtra("BroadcastDefaultSmsAppCheck", false);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        if (mDefaultAppRequested) {
            // Reads the live system setting, so the result matches what the user actually chose in
            // the system screen, including declining.
            if (getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.dialog_positive_button) {
            startActivity(mDefaultMessagingAppUtils.getChangeDefaultIntent(getApplicationContext()));
            // The flag is set right after startActivity, and onResume acts on it once this
            // activity is back in front.
            mDefaultAppRequested = true;
        } else {
            // The result is set before the dialog, so confirming finishes with RESULT_CANCELED.
            // Choosing cancel keeps the screen open with that result until the positive path
            // replaces it in onResume.
            setResult(RESULT_CANCELED);
            DialogInterface.OnClickListener okOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    finish();
                }
            };
            DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // do nothing
                }
            };
            DialogDetails details =
                    new DialogDetails(this, DialogDetails.MessageType.WARNING,
                            getString(R.string.skip_default_messaging_app_warning_title),
                            getString(R.string.skip_default_messaging_app_warning_message),
                            getString(R.string.skip_default_messaging_app_warning_confirm), okOnClickListener,
                            getString(R.string.skip_default_messaging_app_warning_cancel),
                            cancelOnClickListener);
            AlertDialog alertDialog = DialogFactory.buildAlertDialog(details);
            alertDialog.setOwnerActivity(this);
            alertDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so the screen cannot be left without pressing a
            // button.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // The default-app check is made at finish time, so the broadcast is sent on both the
        // accept and the skip paths and carries the current state.
        if (mBroadcastSmsCheck) {
            Intent intent = new Intent("com.minonia.mct.defaultSMSApp");
            intent.putExtra("BroadcastDefaultSmsAppCheckResult",
                    getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this)));
            sendBroadcast(intent);
        }
        super.finish();
    }
}

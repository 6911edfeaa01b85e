/*
 * Shows the summary after a finished transfer and decides what the action button does. When
 * send_feedback_on_summary_exit is true, it may first reset the auto connection on a background
 * thread, then sends feedback and finishes. Otherwise it sends feedback and finishes only when no
 * sync is in progress; while a sync is running, it opens the main menu and finishes instead.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.feedback.InAppFeedbackAsyncTask;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;

public class ClientTransferSummaryActivity extends AbstractTransferSummaryActivity
        implements Constants {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.transfer_summary_title);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so returning to this screen records the
        // visit again.
        visitScreen("TransferSummaryView");
    }

    @Override
    protected final int initServiceConnection() {
        return R.layout.transfer_summary;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.transfer_summary_action_button) {
            if (getResources().getBoolean(R.bool.send_feedback_on_summary_exit)) {
                if (getResources().getBoolean(R.bool.reset_auto_connection_on_summary_exit)) {
                    // The thread is started and not waited on, so sendFeedbackAndFinish may finish
                    // the activity before configureAutoConnection returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            configureAutoConnection(mAutoConnectionHandler, true,
                                    false);
                        }
                    }).start();
                }
                sendFeedbackAndFinish();
            } else {
                // In this branch the auto connection is never reset.
                if (!isSyncInProgress()) {
                    sendFeedbackAndFinish();
                } else {
                    final Intent intent = new Intent(getApplicationContext(),
                            MainMenuActivity.class);
                    // SINGLE_TOP reuses the main menu when it is already on top of the stack
                    // instead of creating a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected final Object getLogger() {
        return "MCT_TransferSummary";
    }

    /**
     * Does nothing, not even finish, when mFeedbackManager is null. canDisplayFeedback() is read
     * before the scores are reset.
     */
    private void sendFeedbackAndFinish() {
        if (mFeedbackManager != null) {
            new InAppFeedbackAsyncTask(mLog, getApplicationContext(),
                    mPreferencesEndPoint, 0, mFeedbackManager.canDisplayFeedback())
                    .execute(mMobileContentTransfer);
            mFeedbackManager.resetTargetScore();
            mFeedbackManager.resetSourceScore();
            finish();
        }
    }
}

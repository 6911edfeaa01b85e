/*
 * Shows a dialog-styled screen that either asks the user to retry authentication or, when the
 * launch intent carries error code 4546 or 4547, shows a blocked message whose OK button finishes
 * all activities. Pressing a retry button shows a cancellable progress dialog and starts a worker
 * thread that calls retryAuthentication. The UI thread, the worker and the teardown paths share
 * workerThread under lock. A success sets pending upload and download items to state 4 and
 * finishes the activity, and an AuthModelException shows a warning instead. A receiver registered
 * in onCreate and removed in onDestroy closes the screen when the AUTH_DIALOG_RESUMED broadcast
 * arrives.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.MainActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.AuthenticationStorage;

import javax.inject.Inject;

public class AtpAuthRetryActivity extends MainActivity implements DialogInterface.OnCancelListener,
        View.OnClickListener {

    @Inject
    AuthenticationManager mAuthenticationManager;

    @Inject
    DownloadQueue mDownloadQueue;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    UploadQueue mUploadQueue;

    /**
     * Holds the latest auth thread and is read and written only under lock. startAuthThread sets
     * it, and the runnable clears it when done.
     */
    Thread workerThread = null;

    final Object lock = new Object();

    private ProgressDialog progressDialog = null;

    /**
     * Guarded by synchronized (this) rather than lock, so registration and removal of the receiver
     * do not contend with the auth thread.
     */
    private AuthDialogEventReceiver authDialogEventReceiver = null;

    /** Runs the authentication retry off the UI thread and clears the worker reference when done. */
    public class AuthRunnable implements Runnable {
        private boolean clearStorage = false;

        public AuthRunnable(boolean clearStorage) {
            this.clearStorage = clearStorage;
        }

        @Override
        public void run() {
            retryAuthentication(clearStorage);
            // The identity check stops an older thread that finishes late from clearing the
            // reference to a newer thread started by a second click.
            synchronized (lock) {
                if (workerThread == Thread.currentThread()) {
                    workerThread = null;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle mSavedInstanceState) {
        super.onCreate(mSavedInstanceState);
        // The same getExited check guards onDestroy, so the receiver is only unregistered when
        // onCreate registered it.
        if (!getExited()) {

            setContentView(R.layout.atp_auth_retry);

            DialogTitle dialogTitle = (DialogTitle) findViewById(R.id.dialog_title);

            DialogButtons dialogButtons = (DialogButtons) findViewById(R.id.dialog_buttons);

            // onClick clears stored credentials only when the clicked view's id is
            // clear_auth_button.
            if (!getResources().getBoolean(R.bool.atp_auth_retry_hide_secondary_button)) {
                dialogButtons.addSecondaryButton(getString(R.string.atp_auth_retry_secondary_button), this);
            }

            TextView tv = (TextView) findViewById(R.id.dialog_message);

            // getInt returns 0 for a missing key, so an intent without errorCode takes the retry
            // branch.
            if ((getIntent().getExtras() != null) && ((getIntent().getExtras()
                    .getInt("errorCode") == 4546)
                    || (getIntent().getExtras().getInt("errorCode") == 4547))) {
                tv.setText(getString(R.string.atp_auth_blocked_message));
                tv.setVisibility(View.VISIBLE);
                dialogTitle.setTitle(R.string.atp_auth_blocked_title);
                dialogButtons.addPrimaryButton(getString(R.string.dialog_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AtpAuthRetryActivity.this.finishAllActivities();
                            }
                        });
            } else {
                tv.setText(R.string.atp_auth_retry_message);
                tv.setVisibility(View.VISIBLE);
                dialogTitle.setTitle(R.string.atp_auth_retry_title);
                dialogButtons.addPrimaryButton(getString(R.string.atp_auth_retry_button),
                        this);
            }

            registerReceiver();
        }
    }

    protected final void showWarningDialog(String warningText) {
        AlertDialog dialog = DialogFactory.createDialog(
                new DialogDetails(this, DialogDetails.MessageType.WARNING,
                        getString(R.string.warning_title), warningText,
                        getString(R.string.dialog_ok), null, null, null
                )
        );
        dialog.setOwnerActivity(this);
        mDialogFactory.showDialogOnUiThread(this, dialog);
    }

    /**
     * Always dismisses the current dialog first, so passing false just hides it. A user cancel of
     * the shown dialog goes to onCancel.
     */
    final void showProgressDialog(boolean show) {
        dismissProgressDialog();
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            CharSequence message = getText(R.string.atp_authenticating_progress);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.setOwnerActivity(this);
            mDialogFactory.showDialogOnUiThread(this, progressDialog);
        }
    }

    @Override
    public void dismissProgressDialog() {
        mDialogFactory.dismissDialogOnUiThread(this, progressDialog);
    }

    /**
     * Each call replaces workerThread without interrupting a thread that is already running.
     */
    private void startAuthThread(boolean clearStorage) {
        synchronized (lock) {
            workerThread = new Thread(new AuthRunnable(clearStorage));
            workerThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!getExited()) {
            cancelAuthThread();
            unregisterReceiver();
        }
    }

    private void cancelAuthThread() {
        synchronized (lock) {
            if (workerThread != null) {
                Thread.State theState = workerThread.getState();
                // A NEW or TERMINATED thread is not interrupted. Interruption is only checked in
                // retryAuthentication after validation, so an interrupted run neither finishes the
                // activity nor shows a warning.
                if (theState != Thread.State.TERMINATED && theState != Thread.State.NEW) {
                    workerThread.interrupt();
                }
            }
            dismissProgressDialog();
        }
    }

    /**
     * Called on the worker thread. With clearStorage set, the stored token is emptied before
     * the token is fetched again.
     */
    public final void retryAuthentication(boolean clearStorage) {
        if (clearStorage) {
            // Emptying the token first makes validateAccessToken run without the previously stored
            // token.
            mAuthenticationStorage.setAccessToken("");
        }

        try {
            mAuthenticationManager.validateAccessToken();
            // A null token after validation only hides the progress dialog and leaves this screen
            // open for another try.
            if (mAuthenticationManager.getAuthToken() == null) {
                showProgressDialog(false);
            } else {
                // Thread.interrupted also clears the flag, so the check is made once per outcome.
                if (!Thread.interrupted()) {
                    if (mUploadQueue.hasPendingItems()) {
                        mUploadQueue.setItemsState(4);

                    }
                    if (mDownloadQueue.hasPendingItems()) {
                        mDownloadQueue.setItemsState(4);
                    }

                    finish();
                }
            }
        } catch (AuthModelException e) {
            if (!Thread.interrupted()) {
                // The string is read before posting, and dialog work is posted to the UI thread
                // because this runs on the worker.
                final String authError = getString(R.string.atp_auth_failed);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(false);
                        showWarningDialog(authError);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        boolean clearStorage = false;
        if (view.getId() == R.id.clear_auth_button) {
            clearStorage = true;
        }
        // The progress dialog is shown before the thread starts, so a fast failure's dismissal
        // cannot run ahead of it.
        showProgressDialog(true);
        startAuthThread(clearStorage);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelAuthThread();
        // Cancelling the progress dialog abandons the whole flow, not just this screen.
        finishAllActivities();
    }

    @Override
    protected void registerReceiver() {
        super.registerReceiver();
        synchronized (this) {
            authDialogEventReceiver = new AuthDialogEventReceiver(this);
        }
    }

    @Override
    protected void unregisterReceiver() {
        super.unregisterReceiver();
        synchronized (this) {
            if (authDialogEventReceiver != null) {
                authDialogEventReceiver.removeSelf();
                authDialogEventReceiver = null;
            }
        }
    }

    /** Closes this activity when the authentication dialog is resumed elsewhere. */
    class AuthDialogEventReceiver extends BroadcastReceiver {
        /**
         * Constructing the receiver registers it, so creation and registration cannot be
         * separated.
         */
        final AtpAuthRetryActivity activity;

        public AuthDialogEventReceiver(final AtpAuthRetryActivity activity) {
            this.activity = activity;
            activity.registerReceiver(this,
                    new IntentFilter("com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED"));
        }

        public void removeSelf() {
            activity.unregisterReceiverSafely(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
    }

    /**
     * Left empty; this screen sets up its views in onCreate.
     */
    @Override
    protected void refreshViews(boolean isReturningFromClickedItem) {

    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage mAuthResponseStage,
                              boolean isReturningFromClickedItem) {

    }
}

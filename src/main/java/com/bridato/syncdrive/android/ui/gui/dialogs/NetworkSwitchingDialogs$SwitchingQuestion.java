/*
 * Builds the question asked when moving from Wi-Fi to mobile, and decides what happens to paused
 * work for each answer. The Wi-Fi button cancels every registered Pauseable. The mobile button and
 * cancelling the dialog both resume them instead. Each of the three paths first calls
 * dismissQuestion while holding syncLock. dismissQuestion posts the actual close to the attached
 * activity's UI thread, where it clears question and dialogType and finishes any status activity
 * parked in pendingActivity by attachStatusActivity.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs;

import android.content.DialogInterface;
import android.view.View;

import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomWifiAlertDialog;
import com.minonia.util.Log;

class NetworkSwitchingDialogs$SwitchingQuestion {
    final CustomWifiAlertDialog dialog;
    final NetworkSwitchingDialogs dialogs;

    public NetworkSwitchingDialogs$SwitchingQuestion(NetworkSwitchingDialogs dialogs) {
        this.dialogs = dialogs;
        android.view.View.OnClickListener wifiListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log log = NetworkSwitchingDialogs$SwitchingQuestion.this.dialogs.log;
                synchronized (NetworkSwitchingDialogs.syncLock) {
                    // dismissQuestion only posts the close. cancelPauseables therefore runs before
                    // the dialog is closed and before the shared state is reset.
                    dismissQuestion();
                    NetworkSwitchingDialogs$SwitchingQuestion.this.dialogs.cancelPauseables();
                }
            }
        };
        android.view.View.OnClickListener mobileListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log log = NetworkSwitchingDialogs$SwitchingQuestion.this.dialogs.log;
                synchronized (NetworkSwitchingDialogs.syncLock) {
                    dismissQuestion();
                    NetworkSwitchingDialogs$SwitchingQuestion.this.dialogs.resumePauseables();
                }
            }
        };
        android.content.DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialoginterface) {
                Log log = NetworkSwitchingDialogs$SwitchingQuestion.this.dialogs.log;
                synchronized (NetworkSwitchingDialogs.syncLock) {
                    dismissQuestion();
                    NetworkSwitchingDialogs$SwitchingQuestion.this.dialogs.resumePauseables();
                }
            }
        };
        dialog = new CustomWifiAlertDialog(dialogs.activity, dialogs.log, dialogs.activity, NetworkSwitchingDialogs.WifiDialogType.WIFI_SWITCHING_TO_MOBILE_QUESTION, wifiListener, mobileListener, cancelListener);
    }

    public final void dismissQuestion() {
        dialogs.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Taking syncLock again on the UI thread keeps this reset atomic with showDialog
                // and the button listeners, which hold the same lock.
                synchronized (NetworkSwitchingDialogs.syncLock) {
                    Log log = dialogs.log;
                    dialog.dismiss();
                    dialogs.question = null;
                    dialogs.dialogType = NetworkSwitchingDialogs.WifiDialogType.WIFI_DIALOG_EMPTY;
                    // pendingActivity is set only by attachStatusActivity while a question is
                    // deferred. Finishing it here closes that status screen once the question has
                    // been answered or cancelled.
                    if (dialogs.pendingActivity != null) {
                        dialogs.pendingActivity.finish();
                        dialogs.pendingActivity = null;
                    }
                }
            }
        });
    }

    /**
     * Reports the dialog's own visibility. showDialog checks this before dismissing an older
     * question.
     */
    public final boolean isShowing() {
        return dialog.isShowing();
    }
}

/*
 * Keeps a switching notice up for at most three seconds and then resets the shared dialog state.
 * The constructor stores the task in dialogs.infoTask. waitForDialog then waits on that same
 * object's monitor, and showDialog in NetworkSwitchingDialogs can end the wait early with notify.
 * The finish path and the cancel path both clear dialogType and infoTask while holding the static
 * syncLock.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.minonia.util.Log;

class NetworkSwitchingDialogs$SwitchingInfoTask extends AsyncTask {
    final NetworkSwitchingDialogs dialogs;
    private final ToastFactory toastFactory;

    public NetworkSwitchingDialogs$SwitchingInfoTask(NetworkSwitchingDialogs dialogs, Log log, ToastFactory toastFactory) {
        super(log);
        this.dialogs = dialogs;
        this.toastFactory = toastFactory;
        dialogs.infoTask = this;
    }

    @Override // AsyncTask
    protected void onPreExecute() {
    }

    @Override // AsyncTask
    protected Object doInBackground(Object... objects) {
        return waitForDialog();
    }

    @Override // AsyncTask
    protected void onPostExecute(Object result) {
        clearSwitchingState();
    }

    @Override // AsyncTask
    protected void onCancelled() {
        clearSwitchingState();
    }

    private Void waitForDialog() {
        try {
            Object task;
            synchronized (NetworkSwitchingDialogs.syncLock) {
                task = dialogs.infoTask;
            }
            if (task != null) {
                synchronized (task) {
                    // The wait lasts up to 3000 ms. A notify from showDialog or an interrupt ends
                    // it sooner. An interrupt is swallowed, so waitForDialog still returns null.
                    task.wait(3000);
                }
            }
        } catch (InterruptedException e) {
        }
        return null;
    }

    private void clearSwitchingState() {
        synchronized (NetworkSwitchingDialogs.syncLock) {
            dialogs.dialogType = NetworkSwitchingDialogs.WifiDialogType.WIFI_DIALOG_EMPTY;
            dialogs.infoTask = null;
        }
    }
}

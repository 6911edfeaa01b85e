package com.bridato.syncdrive.android.ui.gui.views;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bridato.syncdrive.android.ui.R;

/**
 * Updates the picker progress dialog title on the UI thread when the download state changes.
 */
class Files$4$2 implements Runnable {
    final Files$4 outer;

    final int flag;

    final Activity activity;

    final ProgressDialog progressDialog;

    Files$4$2(Files$4 outer, int flag, Activity activity, ProgressDialog progressDialog) {
        super();
        this.outer = outer;
        this.flag = flag;
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        // Any non-zero flag selects R.string.oU, and zero selects R.string.oT.
        boolean rotated = (flag != 0);
        int resId = rotated ? R.string.oU : R.string.oT;
        String title = activity.getString(resId);
        progressDialog.setTitle(title);
    }
}

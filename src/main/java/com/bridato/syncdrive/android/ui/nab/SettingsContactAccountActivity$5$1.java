package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.R;


/**
 * Shows the import failure message. It is posted to the UI thread because the failure callback may
 * arrive off it.
 */
class SettingsContactAccountActivity$5$1 implements Runnable {
    final SettingsContactAccountActivity$5 handler;

    SettingsContactAccountActivity$5$1(SettingsContactAccountActivity$5 importHandler) {
        handler = importHandler;
    }

    @Override
    public void run() {
        handler.activity.showMessageDialog(handler.activity.getString(R.string.js), handler.activity.getString(R.string.tt), null, null);
    }
}

package com.bridato.syncdrive.android.ui.nab;

/**
 * Dismisses and clears the current progress dialog. Clearing it makes progress callbacks skip
 * their updates, and exceptions during dismissal are swallowed.
 */
class SettingsContactAccountActivity$2 implements Runnable {
    final SettingsContactAccountActivity activity;

    SettingsContactAccountActivity$2(SettingsContactAccountActivity settingscontactaccountactivity) {
        activity = settingscontactaccountactivity;
    }

    @Override
    public void run() {
        if (activity.mProgressDialog != null) {
            try {
                activity.mProgressDialog.hide();
                activity.mProgressDialog.dismiss();
                activity.mProgressDialog = null;
                return;
            } catch (Exception e) {
                // ignored
                return;
            }
        }
    }
}

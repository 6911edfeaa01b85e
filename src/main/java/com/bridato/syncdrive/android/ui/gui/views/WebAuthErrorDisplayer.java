/*
 * Reuses the share error dialog for a failed web sign-in, with a sign-in title and a message that
 * carries the returned status.
 */
package com.bridato.syncdrive.android.ui.gui.views;

import android.app.Activity;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.util.Log;

/**
 * Shows the error dialog for the status that the web sign-in page returned in its "status"
 * parameter.
 */
public class WebAuthErrorDisplayer extends ShareErrorDisplayer {

    public WebAuthErrorDisplayer(Log log, DialogFactory dialogFactory, Activity activity) {
        super(log, dialogFactory, activity);
    }

    @Override
    String getMessage(String status) {
        // The status becomes the argument of the message text, and null is replaced by an empty
        // string.
        return activity.getString(R.string.web_auth_error_message, status == null ? "" : status);
    }

    @Override
    public void displayError(String status) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Same guard as the parent, but with the sign-in dialog title in place of the share one.
        showDialog(activity.getString(R.string.auth_dialog_title), getMessage(status));
    }
}

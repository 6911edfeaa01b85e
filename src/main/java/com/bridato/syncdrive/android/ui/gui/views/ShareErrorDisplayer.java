/*
 * Turns a share failure code into an error dialog. displayError drops the call when there is no
 * live activity, getMessage picks the text for the code, and showDialog builds the dialog and
 * hands it to the dialog factory to show on the UI thread. A subclass can change the text by
 * overriding getMessage, or the title by overriding displayError.
 */
package com.bridato.syncdrive.android.ui.gui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.util.Log;

/**
 * Shows the error dialog for a failed share request. The code is a ShareModelException code or the
 * HTTP status of the share service.
 */
public class ShareErrorDisplayer {

    protected final Log log;
    protected final DialogFactory dialogFactory;
    protected final Activity activity;

    public ShareErrorDisplayer(Log log, DialogFactory dialogFactory, Activity activity) {
        this.log = log;
        this.dialogFactory = dialogFactory;
        this.activity = activity;
    }

    /**
     * A finishing activity gets no dialog, so the error is dropped instead of being shown over a
     * closing screen.
     */
    public void displayError(String code) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        showDialog(activity.getString(R.string.share_error_title), getMessage(code));
    }

    /**
     * Package-private so a subclass in this package can override it. Known codes get fixed texts,
     * and 401 and 403 share one. Any other code, for example "500", becomes the argument of the
     * generic text, and null is replaced there by ERR_GENERIC.
     */
    String getMessage(String code) {
        if (ShareModelException.ERR_IO.equals(code)) {
            return activity.getString(R.string.share_error_connection);
        } else if ("404".equals(code)) {
            return activity.getString(R.string.share_error_not_found);
        } else if ("403".equals(code) || "401".equals(code)) {
            return activity.getString(R.string.share_error_forbidden);
        }
        return activity.getString(R.string.share_error_generic, code == null ? ShareModelException.ERR_GENERIC : code);
    }

    /**
     * Final: subclasses change the texts, not how the dialog is built. The dialog's only button
     * just dismisses it, and showing is left to the factory's showDialogOnUiThread.
     */
    protected final void showDialog(String title, String message) {
        Dialog dialog = DialogFactory.buildAlertDialog(new DialogDetails(activity, DialogDetails.MessageType.ERROR, title,
                message, activity.getString(R.string.oc), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }));
        dialogFactory.showDialogOnUiThread(activity, dialog);
    }
}

/*
 * Builds progress and alert dialogs and tracks one pending dialog per instance. The progress
 * creators return a transparent dialog when the message is empty and a spinner ProgressDialog
 * otherwise. The alert builders fill a CustomAlertDialog from DialogDetails or from resource ids.
 * setPendingDialog stores a dialog, its activity and an optional toast; dismissPendingDialog later
 * dismisses that dialog on the activity's UI thread, optionally shows the toast and clears the
 * stored state. Show and dismiss run as runnables that skip the call when the owner activity is
 * unset or finishing.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DialogFactory {
    private final Log log;
    private final ToastFactory toastFactory;
    /**
     * Pending state, written by setPendingDialog and reset by dismissPendingDialog. The activity
     * is held weakly, so a stored dialog does not keep it reachable.
     */
    private Dialog currentDialog;
    private WeakReference<Activity> activityRef;
    private String pendingToastText = null;
    /**
     * -1 means no resource toast, and only values above 0 are ever shown.
     */
    private int pendingToastResId = -1;

    @Inject
    public DialogFactory(Log log, ToastFactory toastFactory) {
        this.log = log;
        this.toastFactory = toastFactory;
    }

    public final Dialog createProgressDialog(Activity ownerActivity, boolean indeterminate, String message, DialogInterface.OnCancelListener listener) {
        return createProgressDialogCompat(ownerActivity, indeterminate, message, listener, false);
    }

    /**
     * With supportPreHoneycomb false a stock ProgressDialog is always used. With it true, older
     * platforms get the subclass that hides the number label, and newer ones get the label format
     * cleared.
     */
    @SuppressLint({"NewApi"})
    public final Dialog createProgressDialogCompat(Activity ownerActivity, boolean indeterminate, String message, DialogInterface.OnCancelListener listener, boolean supportPreHoneycomb) {
        // A null or empty message yields the transparent dialog, so the indeterminate flag has no
        // effect in that case.
        if (message == null || message.length() <= 0) {
            return createTransparentDialog(ownerActivity, listener);
        }
        ProgressDialog progressDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB || !supportPreHoneycomb) {
            progressDialog = new ProgressDialog(ownerActivity);
        } else {
            progressDialog = new DialogFactory$CustomProgressDialog(ownerActivity);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOwnerActivity(ownerActivity);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(indeterminate);
        // Style 0 is the spinner style.
        progressDialog.setProgressStyle(0);
        progressDialog.setOnCancelListener(listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && supportPreHoneycomb) {
            progressDialog.setProgressNumberFormat(null);
        }
        return progressDialog;
    }

    /**
     * Same as the compat builder called with supportPreHoneycomb false: always a stock
     * ProgressDialog.
     */
    public final Dialog createPlainProgressDialog(Activity ownerActivity, boolean indeterminate, String message, DialogInterface.OnCancelListener listener) {
        if (message == null || message.length() <= 0) {
            return createTransparentDialog(ownerActivity, listener);
        }
        ProgressDialog progressBoxDlg = new ProgressDialog(ownerActivity);
        progressBoxDlg.setCanceledOnTouchOutside(false);
        progressBoxDlg.setOwnerActivity(ownerActivity);
        progressBoxDlg.setMessage(message);
        progressBoxDlg.setIndeterminate(indeterminate);
        progressBoxDlg.setProgressStyle(0);
        progressBoxDlg.setOnCancelListener(listener);
        return progressBoxDlg;
    }

    /**
     * -1, -2 and -3 are the positive, negative and neutral button slots of DialogInterface.
     */
    public static CustomAlertDialog buildAlertDialog(DialogDetails details) {
        CustomAlertDialog newDlg = new CustomAlertDialog(details.getActivity());
        newDlg.setTitle(details.getTitle());
        newDlg.setMessage(details.getMessage());
        newDlg.setIcon(details.getIcon());
        newDlg.setButton(-1, details.getPositiveText(), details.getPositiveListener());
        newDlg.setButton(-2, details.getNegativeText(), details.getNegativeListener());
        newDlg.setButton(-3, details.getNeutralText(), details.getNeutralListener());
        newDlg.setCheckBoxText(details.getCheckBoxText());
        newDlg.setOnCheckedChangeListener(details.getCheckedChangeListener());
        newDlg.setOnCancelListener(details.getOnCancelListener());
        return newDlg;
    }

    public static CustomAlertDialog createDialog(DialogDetails details) {
        return buildAlertDialog(details);
    }

    public static CustomAlertDialog buildAlertDialogFromResources(Context context, int titleResId, int messageResId, int positiveButtonResId, DialogInterface.OnClickListener positiveListener) {
        CustomAlertDialog newDlg = new CustomAlertDialog(context);
        // A titleResId of -1 leaves the title unset; the message and button ids have no such
        // sentinel.
        if (titleResId != -1) {
            newDlg.setTitle(context.getString(titleResId));
        }
        newDlg.setMessage(context.getString(messageResId));
        newDlg.setButton(-1, context.getString(positiveButtonResId), positiveListener);
        return newDlg;
    }

    public static CustomAlertDialog buildAlertDialogWithIcon(Context context, int icon, String title, String message, String posButton, DialogInterface.OnClickListener positiveListener) {
        CustomAlertDialog newDlg = new CustomAlertDialog(context);
        newDlg.setTitle(title);
        newDlg.setIcon(icon);
        newDlg.setMessage(message);
        newDlg.setButton(-1, posButton, positiveListener);
        return newDlg;
    }

    private static DialogFactory$TransparentProgressDialog createTransparentDialog(Activity ownerActivity, DialogInterface.OnCancelListener listener) {
        DialogFactory$TransparentProgressDialog progressDialog = new DialogFactory$TransparentProgressDialog(ownerActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOwnerActivity(ownerActivity);
        progressDialog.setOnCancelListener(listener);
        return progressDialog;
    }

    /**
     * Replaces any earlier pending dialog without dismissing it.
     */
    public final void setPendingDialog(Activity activity, Dialog dialog, String pendingToastText, int pendingToastResId) {
        this.currentDialog = dialog;
        this.activityRef = new WeakReference<>(activity);
        this.pendingToastText = pendingToastText;
        this.pendingToastResId = pendingToastResId;
    }

    /**
     * If the dialog, the reference or its activity is gone, nothing is dismissed and no toast is
     * shown. The pending fields are cleared either way, so a second call does nothing.
     */
    public final void dismissPendingDialog(boolean showPendingToast) {
        if (this.currentDialog == null || this.activityRef == null || this.activityRef.get() == null) {
            Object[] objArr = new Object[]{this.currentDialog, this.activityRef};
        } else {
            dismissDialogOnUiThread(this.activityRef.get(), this.currentDialog);
            if (showPendingToast) {
                // Text wins over the resource id: text "Saved" together with id 42 shows only
                // "Saved".
                if (!TextUtils.isEmpty(this.pendingToastText)) {
                    this.toastFactory.makeText(this.pendingToastText, Toast.LENGTH_LONG).show();
                } else if (this.pendingToastResId > 0) {
                    this.toastFactory.makeText(this.pendingToastResId, Toast.LENGTH_LONG).show();
                }
            }
        }
        this.currentDialog = null;
        this.activityRef = null;
        this.pendingToastText = null;
        this.pendingToastResId = -1;
    }

    /**
     * A null activity or dialog makes this a no-op. Otherwise the dismiss runs at once when
     * already on the UI thread, and is posted to it otherwise.
     */
    public final void dismissDialogOnUiThread(Activity activity, Dialog dialog) {
        if (activity != null && dialog != null) {
            activity.runOnUiThread(new DismissDialogRunnable(this, dialog));
        }
    }

    public final void showDialogOnUiThread(Activity activity, Dialog dialog) {
        if (activity != null && dialog != null) {
            activity.runOnUiThread(new ShowDialogRunnable(this, dialog));
        }
    }

    static class DismissDialogRunnable implements Runnable {
        final Dialog dialog;
        final DialogFactory factory;

        DismissDialogRunnable(DialogFactory factory, Dialog dialog) {
            this.factory = factory;
            this.dialog = dialog;
        }

        public void run() {
            // Skips dialogs whose owner is unset or finishing, or that are not showing. The
            // setOwnerActivity calls in the creators above are what let this check pass, and any
            // exception from dismiss is swallowed.
            if (this.dialog.getOwnerActivity() != null && !this.dialog.getOwnerActivity().isFinishing() && this.dialog.isShowing()) {
                try {
                    this.dialog.dismiss();
                } catch (Exception e) {
                    (new Object[1])[0] = e;
                }
            }
        }
    }

    static class ShowDialogRunnable implements Runnable {
        final Dialog dialog;
        final DialogFactory factory;

        ShowDialogRunnable(DialogFactory factory, Dialog dialog) {
            this.factory = factory;
            this.dialog = dialog;
        }

        public void run() {
            // Mirrors the dismiss check: the dialog is shown only when its owner is set and not
            // finishing and it is not already showing, so repeated calls show it once.
            if (this.dialog.getOwnerActivity() != null && !this.dialog.getOwnerActivity().isFinishing() && !this.dialog.isShowing()) {
                try {
                    this.dialog.show();
                } catch (Exception e) {
                    (new Object[1])[0] = e;
                }
            }
        }
    }
}

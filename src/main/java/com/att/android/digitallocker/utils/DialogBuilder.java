package com.att.android.digitallocker.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.att.android.digitallocker.R;

/**
 * Helper class for building dialogs intended to be used as a modal, centered with a small vertical margin.
 * The Type enum determines the look and feel of the dialog.  This can also handle an optional timeout.
 *
 * <pre>
 * Usage:
 * <code>
 * DialogBuilder builder = new DialogBuilder(context);
 * </code>
 * </pre>
 *
 * Examples:
 * <pre>
 * <code>
 * Dialog ad = new DialogBuilder(context).setType(DialogBuilder.Type.CONFIRMATION_MODAL).setMessage(message).setPositiveButton(R.string.yes, dial1ClickListener).setNegativeButton(R.string.no, null).create();
 * </code>
 * </pre>
 */
public class DialogBuilder {
    public enum Type {
        /** Shows an OK button for dismissal. */
        INFORMATION_MODAL,
        /** Shows A yes and no for responding */
        CONFIRMATION_MODAL,
        DECISION_POINT_MODAL
    }

    private Type type = Type.INFORMATION_MODAL;
    private Integer titleId = null;
    private Integer messageId = null;
    private String title = null;
    private String message = null;
    private Integer timeout = null; // A timeout in whole seconds
    private DialogInterface.OnClickListener positiveButtonListener = null;
    private Integer positiveButtonTextId = null;
    private DialogInterface.OnClickListener negativeButtonListener = null;
    private Integer negativeButtonTextId = null;
    /**
     * Defaults to true, so the back key can close the dialog unless turned off.
     */
    boolean cancelable = true;
    Dialog dialog = null;

    /**
     * A listener for dismissing the dialog if no client supplied listener is provided.
     */
    private class DismissingListener implements View.OnClickListener {

        /**
         * Holds the dialog this listener closes. A null dialog makes clicks do nothing.
         */
        private Dialog myDialog = null;

        public DismissingListener(Dialog aDialog) {
            myDialog = aDialog;
        }

        @Override
        public void onClick(View v) {
            if (null != myDialog) {
                myDialog.dismiss();
            }
        }
    }

    /**
     * Will dismiss the optional Dialog after the number of seconds passed.
     * First variable is number of seconds.
     * Second is void, not used.
     * Third is void, not used.
     */
    private class TimeoutTask extends AsyncTask<Integer, Void, Void> {
        /**
         * Set before execute() so onPostExecute knows which dialog to dismiss.
         */
        Dialog myDialog = null;

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // Seconds are converted to milliseconds, for example 5 gives 5000. The product is
                // int arithmetic, so it is only meaningful up to 2147483 seconds.
                Thread.sleep(params[0] * 1000);
            } catch (InterruptedException e) {
            }

            // An interrupted sleep still returns normally, so the dialog is dismissed early rather
            // than kept open.
            return null;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (null != myDialog) {
                    myDialog.dismiss();
                }
            }
            /**
             * It is possible that the user may have dismissed the dialog already.
             */
            catch (IllegalArgumentException e) {
            }
        }
    }

    // *** Constructors ***
    public DialogBuilder(final Context context) {
        this.context = context;
    }

    private Context context;

    // *** Methods ***

    /**
     * Allows a previously built dialog to change its message, useful when performing an AsyncTask.
     *
     * @param newMessage
     *            The new message to supply to the dialog; if null then nothing is changed.
     * @param title
     *            The new title of the dialog.
     */
    public static void resetDialogText(Dialog aDialog, String newMessage, int title) {
        TextView dialogmsg;
        View titletext;
        // Nothing changes unless newMessage is non-null, including the title, which is always
        // given as a resource ID.
        if ((null != aDialog) && (null != newMessage)) {
            dialogmsg = (TextView) aDialog.findViewById(R.id.messageText);
            dialogmsg.setText(newMessage);
            titletext = aDialog.findViewById(R.id.titleText);
            ((TextView) titletext).setText(title);
        }
    }

    /**
     * Creates the dialog to be used to display.
     *
     * @return An Android Dialog instance.
     */
    public Dialog create() {
        // Each call builds a new Dialog and overwrites the shared field. The button listeners keep
        // the dialog they were built with, so each dialog's listeners receive their own dialog.
        dialog = new Dialog(context, R.style.BlackButtonDialog);
        final Dialog thisDialog = dialog;
        dialog.setCancelable(cancelable);
        Integer positiveTextId = positiveButtonTextId;
        Integer negativeTextId = negativeButtonTextId;
        switch (type) {
        case INFORMATION_MODAL:
            dialog.setContentView(R.layout.dialog_information);
            if (positiveTextId == null) {
                // Defaults go into local copies, so a later create() after setType() picks up
                // the new type's default.
                positiveTextId = R.string.ok;
            }
            break;
        case CONFIRMATION_MODAL:
            dialog.setContentView(R.layout.dialog_confirmation);
            if (positiveTextId == null) {
                positiveTextId = R.string.yes;
            }
            if (negativeTextId == null) {
                negativeTextId = R.string.no;
            }
            break;
        case DECISION_POINT_MODAL:
            // No default button text is supplied here. Any button in this layout needs its text ID
            // set beforehand, because unboxing a null Integer in setText() throws.
            dialog.setContentView(R.layout.dialog_decision);
            break;
        default:
            break;
        }

        // Title
        View view = dialog.findViewById(R.id.titleText);
        if ((titleId == null) && (title == null)) {
            view.setVisibility(View.GONE);
        } else {
            // A string title takes precedence over a resource ID when both are set.
            if (title == null) { // use the resource ID instead
                ((TextView) view).setText(titleId);
            } else {
                ((TextView) view).setText(title);
            }
        }

        // Message
        view = dialog.findViewById(R.id.messageText);
        if ((messageId == null) && (message == null)) {
            view.setVisibility(View.GONE);
        } else {
            // A string message takes precedence over a resource ID when both are set.
            if (message == null) { // use the resource ID instead
                ((TextView) view).setText(messageId);
            } else {
                ((TextView) view).setText(message);
            }
        }

        view = dialog.findViewById(R.id.positiveButton);
        // Layouts without this button skip both its text and its listener.
        if (null != view) {
            ((Button) view).setText(positiveTextId);

            if (positiveButtonListener != null) {
                ((Button) view).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A supplied listener replaces dismissal. The dialog stays open unless the
                        // listener closes it.
                        positiveButtonListener.onClick(thisDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                ((Button) view).setOnClickListener(new DismissingListener(dialog));
            }
        }

        view = dialog.findViewById(R.id.negativeButton);
        if (null != view) {
            ((Button) view).setText(negativeTextId);

            if (negativeButtonListener != null) {
                ((Button) view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonListener.onClick(thisDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                ((Button) view).setOnClickListener(new DismissingListener(dialog));
            }
        }

        if (null != timeout) {
            TimeoutTask timeoutTask = new TimeoutTask();
            timeoutTask.myDialog = dialog;
            // The countdown starts when the dialog is created, not when it is shown. onPostExecute
            // then dismisses on the UI thread.
            timeoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeout);
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowLayoutParameters = window.getAttributes();
        windowLayoutParameters.gravity = Gravity.CENTER;
        // The margin is a fraction of the screen, so 0.05 leaves five percent on each side
        // vertically.
        windowLayoutParameters.verticalMargin = .05f;
        window.setAttributes(windowLayoutParameters);

        return dialog;
    }

    /**
     * Passing null clears the ID. The title view is hidden only when the string title is also
     * null.
     */
    public DialogBuilder setTitle(Integer titleId) {
        this.titleId = titleId;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setType(Type type) {
        this.type = type;
        return this;
    }

    /**
     * Null disables the automatic dismissal.
     */
    public DialogBuilder setTimeout(Integer timeout) {
        this.timeout = timeout;
        return this;
    }

    public DialogBuilder setMessage(Integer messageId) {
        this.messageId = messageId;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setPositiveButton(Integer textId, DialogInterface.OnClickListener onClickListener) {
        this.positiveButtonTextId = textId;
        this.positiveButtonListener = onClickListener;
        return this;
    }

    /**
     * A null listener makes this button simply dismiss the dialog.
     */
    public DialogBuilder setNegativeButton(Integer textId, DialogInterface.OnClickListener onClickListener) {
        this.negativeButtonTextId = textId;
        this.negativeButtonListener = onClickListener;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Has no effect. */
    public DialogBuilder setIcon(int resId) {
        return this;
    }

    /** Has no effect. */
    public DialogBuilder setView(View view) {
        return this;
    }
}

/*
 * Carries the content of a simple dialog, namely texts, button listeners, a check box and a
 * MessageType, from a caller to whatever builds the dialog. Most fields are fixed at construction;
 * only the positive, negative and cancel listeners can be changed later. getTitle and getIcon fall
 * back on the MessageType when no explicit value exists, reading string and drawable resources
 * through the given Activity, so the activity must be non-null whenever such a fallback is taken.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

import com.bridato.syncdrive.android.ui.R;

/**
 * Holds the details used to build a dialog.
 */

public class DialogDetails {
    private Activity activity;
    private DialogDetails.MessageType messageType;
    private String title;
    private String message;
    private String positiveText;
    private String neutralText;
    private String negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private String checkBoxText;
    private Drawable icon;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private DialogInterface.OnCancelListener onCancelListener;

    /**
     * Leaves the neutral text, check-box text and check-box listener null.
     */
    public DialogDetails(Activity activity, DialogDetails.MessageType messageType, String title, String message,
            String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText,
            DialogInterface.OnClickListener negativeListener) {
        this(activity, messageType, title, message, positiveText, positiveListener, negativeText, negativeListener,
                null, null, null);
    }

    public DialogDetails(Activity activity, DialogDetails.MessageType messageType, String title, String message,
            String positiveText, DialogInterface.OnClickListener positiveListener) {
        // Also leaves the negative text and listener null, so only the positive button has
        // content.
        this(activity, messageType, title, message, positiveText, positiveListener, null, null, null, null, null);
    }

    /**
     * The full constructor the others delegate to; icon and onCancelListener are not set here.
     */
    public DialogDetails(Activity activity, DialogDetails.MessageType messageType, String title, String message,
            String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText,
            DialogInterface.OnClickListener negativeListener, String neutralText, String checkBoxText,
            CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.activity = activity;
        this.messageType = messageType;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        // The neutralText argument is stored as given and returned by getNeutralText.
        this.neutralText = neutralText;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.neutralListener = negativeListener;
        this.checkBoxText = checkBoxText;
        this.checkedChangeListener = checkedChangeListener;
    }

    public final Activity getActivity() {
        return activity;
    }

    /**
     * An explicit title wins. Otherwise it comes from the message type; SUCCESS takes the
     * information title. A null messageType throws on the switch.
     */
    public final String getTitle() {
        if (title != null) {
            return title;
        }
        switch (messageType) {
        case WARNING:
            return activity.getString(R.string.warning_dialog_title);
        case ERROR:
            return activity.getString(R.string.error_dialog_title);
        case INFORMATION:
        case SUCCESS:
            return activity.getString(R.string.information_dialog_title);
        default:
            throw new UnsupportedOperationException("review DialogType");
        }
    }

    public final String getMessage() {
        return message;
    }

    /**
     * icon is not assigned in this class, so the result comes from messageType: SUCCESS gives the
     * success icon, the other three the alert icon, and a null messageType makes the switch throw
     * a NullPointerException. Example: type ERROR with a null title gives the error title and the
     * alert icon.
     */
    public final Drawable getIcon() {
        if (icon != null) {
            return icon;
        }
        switch (messageType) {
        case WARNING:
        case ERROR:
        case INFORMATION:
            return activity.getResources().getDrawable(R.drawable.dialog_alert_icon);
        case SUCCESS:
            return activity.getResources().getDrawable(R.drawable.dialog_success_icon);
        default:
            throw new UnsupportedOperationException("review DialogType");
        }
    }

    public final String getPositiveText() {
        return positiveText;
    }

    public final String getNeutralText() {
        return neutralText;
    }

    public final String getNegativeText() {
        return negativeText;
    }

    public final DialogInterface.OnClickListener getPositiveListener() {
        return positiveListener;
    }

    public final DialogInterface.OnClickListener getNeutralListener() {
        return neutralListener;
    }

    public final DialogInterface.OnClickListener getNegativeListener() {
        return negativeListener;
    }

    /**
     * Replaces the listener given to the constructor.
     */
    public final void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public final void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    /** Told when the dialog is cancelled (back key or outside touch). */
    public final void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public final DialogInterface.OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    public final String getCheckBoxText() {
        return checkBoxText;
    }

    /**
     * @return the checkedChangeListener
     */
    public final CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
        return checkedChangeListener;
    }

    /** Kind of dialog; it decides the default title and icon. */
    public enum MessageType {
        WARNING, ERROR, INFORMATION, SUCCESS
    }
}

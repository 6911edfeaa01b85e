/*
 * Builds a network-switching dialog for one WifiDialogType entirely in the constructor. The
 * question type inflates its own layout and wires its two buttons to the given View listeners.
 * Every other type uses the second layout, which has message and edit-text views; the
 * WIFI_SWITCHING_TO_WIFI and WIFI_SWITCHING_TO_MOBILE cases hide these along with both buttons,
 * leaving only a centred title. The cancel listener and owner activity are set last, and search
 * requests are refused.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs.WifiDialogType;
import com.minonia.util.Log;

public class CustomWifiAlertDialog extends AlertDialog {

    private final Log log;

    /**
     * The {@link Activity} of this {@link AlertDialog}.
     */
    private final Activity activity;

    /**
     * The type of dialog to show.
     */
    private final WifiDialogType dialogType;

    /**
     * The {@link OnClickListener} of the first button.
     */
    private final View.OnClickListener firstButtonListener;

    /**
     * The {@link OnClickListener} of the second button.
     */
    private final View.OnClickListener secondButtonListener;

    /**
     * The {@link DialogInterface.OnCancelListener}.
     */
    private final DialogInterface.OnCancelListener cancelListener;

    /**
     * Stays null for the question type, which only inflates the question layout.
     */
    private TextView messageView;

    private EditText editText;

    private Button primaryButton;

    public CustomWifiAlertDialog(final Context context,
            Log logger,
            final Activity activity,
            final WifiDialogType dialogType,
            final View.OnClickListener firstButtonListener,
            final View.OnClickListener secondButtonListener,
            final DialogInterface.OnCancelListener cancelListener) {
        super(context);
        log = logger;
        this.activity = activity;

        this.dialogType = dialogType;
        this.firstButtonListener = firstButtonListener;
        this.secondButtonListener = secondButtonListener;
        this.cancelListener = cancelListener;

        final LayoutInflater layoutInflater = this.activity.getLayoutInflater();

        final View layout;
        if (this.dialogType == WifiDialogType.WIFI_SWITCHING_TO_MOBILE_QUESTION) {
            layout = layoutInflater.inflate(R.layout.wifi_switching_question_dialog, (ViewGroup) this.activity.findViewById(R.id.wifi_question_dialog_root));
        } else {
            layout = layoutInflater.inflate(R.layout.wifi_switching_dialog, (ViewGroup) this.activity.findViewById(R.id.wifi_dialog_root));

            messageView = (TextView) layout.findViewById(R.id.wifi_dialog_message);
            editText = (EditText) layout.findViewById(R.id.wifi_dialog_edit_text);
        }

        final TextView titleView = (TextView) layout.findViewById(R.id.wifi_dialog_title);
        primaryButton = (Button) layout.findViewById(R.id.wifi_dialog_primary_button);
        final Button cancelButton = (Button) layout.findViewById(R.id.wifi_dialog_cancel_button);

        // A type not listed here gets no setup: the second layout stays as inflated and its
        // buttons have no listeners.
        switch (this.dialogType) {
            case WIFI_SWITCHING_TO_WIFI:
                titleView.setText(R.string.wifi_switching_to_wifi);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(20);
                // messageView and editText are non-null here because these types took the else
                // branch above.
                messageView.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                primaryButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                break;
            case WIFI_SWITCHING_TO_MOBILE:
                titleView.setText(R.string.wifi_switching_to_mobile);
                titleView.setTextSize(20);
                titleView.setGravity(Gravity.CENTER);
                messageView.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                primaryButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                break;
            case WIFI_SWITCHING_TO_MOBILE_QUESTION:
                // Clicks go straight to the caller's View listeners; nothing in this class
                // dismisses the dialog afterwards.
                primaryButton.setOnClickListener(firstButtonListener);
                cancelButton.setOnClickListener(secondButtonListener);
                break;
        }

        setView(layout);

        // Runs when the dialog is cancelled, for example by the back key.
        setOnCancelListener(this.cancelListener);
        setOwnerActivity(this.activity);
    }

    /**
     * Returning false means no search is started while this dialog is up.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

}

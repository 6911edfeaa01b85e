/*
 * Shows the access code received in the "pin" intent extra, sets the action bar title, and records
 * a screen visit on each resume.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

public class ContentTransferServerPinActivity extends ContentTransferBaseActivity
        implements Constants {

    protected String pin = null;

    @Override
    protected final Object getLogger() {
        return "MCT_PinDisplaySource";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GUI
        setContentView(R.layout.content_transfer_server_pin);
        setActionBarTitle(R.string.access_code_title);

        // Get intent parameters
        pin = getIntent().getStringExtra("pin");
        final TextView pinTextView = (TextView) findViewById(R.id.pin_text);
        pinTextView.setText(pin);
    }

    @Override
    protected void onResume() {
        super.onResume();
        visitScreen("SourcePhoneAccessCodeView");
    }
}

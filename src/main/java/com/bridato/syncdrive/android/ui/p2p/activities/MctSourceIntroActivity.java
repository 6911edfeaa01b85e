/*
 * Sending-side welcome screen. On creation it configures auto-connection with the inherited
 * handler and the flags false and true. The start button begins a background scan. Each resume
 * records a visit to "SourceTransferFromDeviceView", and Back also dismisses the progress dialog.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;

public class MctSourceIntroActivity extends MctAbstractStartupActivity implements View.OnClickListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.mct_source_intro);
                findViewById(R.id.start_button).setOnClickListener(this);
                configureAutoConnection(mAutoConnectionHandler, false, true);
        }

        @Override
        protected void onResume() {
                super.onResume();
                visitScreen("SourceTransferFromDeviceView");
        }

        @Override
        public void onClick(View view) {
                startBackgroundScan();
        }

        @Override
        public void onBackPressed() {
                super.onBackPressed();
                // Runs after the base Back handling, so any open progress dialog is closed too.
                dismissProgressDialog2();
        }

        @Override
        protected final Object getLogger() {
                return "MCT_WelcomeSource";
        }
}

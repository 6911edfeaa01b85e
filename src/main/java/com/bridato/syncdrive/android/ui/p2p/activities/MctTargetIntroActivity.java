/*
 * Receiving-side welcome screen. Tapping start runs the overridden checkDebugProperties. It resets
 * the feedback score, records scoring event 2 and stores a fresh session id, plus a transaction id
 * when none is stored yet. It then continues with the base-class flow when no voucher is needed or
 * one is already redeemed, or otherwise opens the voucher entry screen. Resume and Back both
 * dismiss the progress dialog.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.vouchers.VoucherHandler;

import java.util.UUID;

public class MctTargetIntroActivity extends MctAbstractStartupActivity implements
                View.OnClickListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.mct_target_intro);
                findViewById(R.id.start_button).setOnClickListener(this);
        }

        @Override
        protected void onResume() {
                super.onResume();
                dismissProgressDialog2();
        }

        @Override
        public void onBackPressed() {
                super.onBackPressed();
                dismissProgressDialog2();
        }

        @Override
        public void onClick(View view) {
                checkDebugProperties();
        }

        @Override
        protected final void checkDebugProperties() {
                mFeedbackManager.resetTargetScore();
                mFeedbackManager.handleScoringEvent(2);
                // A full 36-character random UUID that replaces any stored session id on every
                // tap.
                String sessionId = UUID.randomUUID().toString();
                StringBuilder logMessage = new StringBuilder();
                logMessage
                                .append("Set session id for current transfer session with value -")
                                .append(sessionId);
                mPreferencesEndPoint.putString(
                                "client_transfer_session_id", sessionId);
                // Store the transaction ID for the current transfer
                if (TextUtils.isEmpty(mPreferencesEndPoint
                                .getString2("client_transaction_id"))) {
                        mPreferencesEndPoint.putString(
                                        "client_transaction_id",
                                        new String("Txn"
                                                        + sessionId));
                        logMessage = new StringBuilder();
                        logMessage.append("Stored transaction id for client with value -")
                                        .append(new String(
                                                        "Txn"
                                                                        + sessionId));
                }
                VoucherHandler voucherHandler = new VoucherHandler(this,
                                mLog);

                // Skips the voucher screen when no voucher is needed or one is already redeemed.
                // Only then does the base-class check run.
                if (!voucherHandler.isVoucherRequired() || voucherHandler.isVoucherRedeemed()) {
                        super.checkDebugProperties();
                } else {
                        Intent voucherIntent = new Intent(getApplicationContext(),
                                        MctVoucherEntryActivity.class);
                        startActivity(voucherIntent);
                }
        }

        @Override
        protected final Object getLogger() {
                return "MCT_WelcomeTarget";
        }
}

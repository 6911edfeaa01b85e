/*
 * Shows the voucher end screen. On creation it sets the mct_voucher_end layout and action bar
 * title, then wires the screen's button to a listener that finishes the activity.
 */
package com.bridato.syncdrive.android.ui.p2p.vouchers;

import com.bridato.syncdrive.android.ui.R;
import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

public class MctVoucherActivityEnd extends ContentTransferBaseActivity {

    @Override
    protected final Object getLogger() {
        // The logger tag is this class's simple name, returned as a String.
        return MctVoucherActivityEnd.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity must be set up before the content view and action bar title are
        // applied.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mct_voucher_end);
        setActionBarTitle(R.string.mct_voucher_end_title);
        // The listener holds the activity so it can finish it on click.
        findViewById(R.id.mct_voucher_end_button).setOnClickListener(new CloseClickListener(this));
    }

    /**
     * The screen's only button closes it, back to the screen that opened it.
     */
    static class CloseClickListener implements View.OnClickListener {
        final MctVoucherActivityEnd activity;

        CloseClickListener(MctVoucherActivityEnd activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }
}

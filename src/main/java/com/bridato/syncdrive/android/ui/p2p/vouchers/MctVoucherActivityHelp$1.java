package com.bridato.syncdrive.android.ui.p2p.vouchers;

import android.view.View;

/**
 * The screen's only button closes it, back to the screen that opened it.
 */
class MctVoucherActivityHelp$1 implements View.OnClickListener {
    final MctVoucherActivityHelp activity;

    MctVoucherActivityHelp$1(MctVoucherActivityHelp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}

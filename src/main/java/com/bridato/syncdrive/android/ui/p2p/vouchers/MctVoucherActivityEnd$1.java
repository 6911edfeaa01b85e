package com.bridato.syncdrive.android.ui.p2p.vouchers;

import android.view.View;

/**
 * The screen's only button closes it, back to the screen that opened it.
 */
class MctVoucherActivityEnd$1 implements View.OnClickListener {
    final MctVoucherActivityEnd activity;

    MctVoucherActivityEnd$1(MctVoucherActivityEnd activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}

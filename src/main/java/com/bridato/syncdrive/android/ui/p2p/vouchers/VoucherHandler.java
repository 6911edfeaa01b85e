package com.bridato.syncdrive.android.ui.p2p.vouchers;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

/**
 * Whether content transfer needs a voucher, and whether one was redeemed on this device. The
 * requirement is a build setting (R.bool.mct_voucher_enabled); the redeemed state is kept in the
 * "mct_voucher" preferences under "voucher_redeemed" by the voucher entry screen.
 */
public class VoucherHandler {
    static final String PREFERENCES = "mct_voucher";
    static final String KEY_REDEEMED = "voucher_redeemed";

    private final Context context;
    private final Log log;

    public VoucherHandler(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    public final boolean isVoucherEnabled() {
        return context.getResources().getBoolean(R.bool.mct_voucher_enabled);
    }

    public final boolean isVoucherRequired() {
        return isVoucherEnabled();
    }

    public final boolean isVoucherRedeemed() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_REDEEMED, false);
    }

    public final boolean isVoucherValidated() {
        return isVoucherRedeemed();
    }
}

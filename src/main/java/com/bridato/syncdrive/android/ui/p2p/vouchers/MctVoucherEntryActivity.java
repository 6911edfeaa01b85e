package com.bridato.syncdrive.android.ui.p2p.vouchers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

/**
 * Shown instead of content transfer while a voucher is required and none is redeemed
 * (VoucherHandler). It says so and offers the voucher help; it redeems nothing itself, so the
 * transfer stays closed until the redeemed state is set.
 */
public class MctVoucherEntryActivity extends ContentTransferBaseActivity implements View.OnClickListener {

    @Override
    protected final Object getLogger() {
        return MctVoucherEntryActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.mct_voucher_entry_title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(R.string.mct_voucher_required);
        root.addView(message);
        root.addView(newButton(android.R.id.button3, R.string.mct_voucher_help_title));
        root.addView(newButton(android.R.id.button2, android.R.string.cancel));
        setContentView(root);
    }

    private Button newButton(int id, int text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (new VoucherHandler(this, mLog).isVoucherRedeemed()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button3) {
            startActivity(new Intent(this, MctVoucherActivityHelp.class));
        } else {
            finish();
        }
    }
}

package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.bridato.syncdrive.android.ui.nab.model.AccountMdn;

import java.util.List;

/**
 * Spinner adapter over the account's phone numbers; each row shows the number (AccountMdn's text).
 */
class BuddyPhoneAdapter extends ArrayAdapter<AccountMdn> {

    BuddyPhoneAdapter(Context context, int resource, List<AccountMdn> mdns) {
        super(context, resource, mdns);
    }
}

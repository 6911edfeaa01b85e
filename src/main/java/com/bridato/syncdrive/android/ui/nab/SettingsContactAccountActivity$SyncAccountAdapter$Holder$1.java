package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

import com.minonia.syncdrive.android.nab.api.NabAccount;

/**
 * Checkbox click of a row: the row's account takes the box's state, the count of synced accounts
 * follows, and the list is redrawn (so that the last synced account's box is disabled).
 */
class SettingsContactAccountActivity$SyncAccountAdapter$Holder$1 implements View.OnClickListener {
    final SettingsContactAccountActivity$SyncAccountAdapter$Holder holder;
    final SettingsContactAccountActivity$SyncAccountAdapter adapter;

    SettingsContactAccountActivity$SyncAccountAdapter$Holder$1(SettingsContactAccountActivity$SyncAccountAdapter$Holder holder,
            SettingsContactAccountActivity$SyncAccountAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        NabAccount account = adapter.accounts.get(holder.position);
        boolean checked = holder.checkBox.isChecked();
        if (account.isSynced() != checked) {
            account.setSynced(checked);
            adapter.checkedCount += checked ? 1 : -1;
        }
        adapter.notifyDataSetChanged();
    }
}

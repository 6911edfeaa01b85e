package com.bridato.syncdrive.android.ui.nab.adapters;

import android.widget.CompoundButton;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

/**
 * Listener for the id 9 row. Checked means pause while roaming, so sync while roaming is set to
 * the inverse.
 */
class SettingsAdapter$2 implements CompoundButton.OnCheckedChangeListener {
    final SettingsAdapter adapter;

    SettingsAdapter$2(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.adapter.mPreferenceEndPoint.putBoolean("settings_pause_sync_backup_upon_roaming", isChecked);
        try {
            // The preference is already written, so it stays changed if this call throws.
            this.adapter.mNabManager.getSyncManager().setAllowRoaming(!isChecked, null);
        } catch (RuntimeException e) {
        }
    }
}

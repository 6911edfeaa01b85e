package com.bridato.syncdrive.android.ui.nab.adapters;

import android.widget.CompoundButton;

/**
 * The instant-upload box of the contacts row: stores whether contacts are backed up as they change.
 */
class SelectDataClassesAdapter$InstantContactUploadListener implements CompoundButton.OnCheckedChangeListener {
    private final SelectDataClassesAdapter adapter;

    SelectDataClassesAdapter$InstantContactUploadListener(SelectDataClassesAdapter adapter, byte unused) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.mPreferenceManager.setContactsAutoSyncEnabled(isChecked);
    }
}

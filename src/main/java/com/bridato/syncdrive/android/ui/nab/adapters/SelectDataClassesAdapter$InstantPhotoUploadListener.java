/*
 * Mirrors the photos row's instant-upload box into the instantUpload field of every "photos.sync"
 * entry in the adapter's data: 1 when checked, 0 when cleared.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import android.widget.CompoundButton;

import com.bridato.syncdrive.android.ui.nab.model.DataClass;

/**
 * The instant-upload box of the photos row: keeps the row's instantUpload (1 on, 0 off) in step.
 */
class SelectDataClassesAdapter$InstantPhotoUploadListener implements CompoundButton.OnCheckedChangeListener {
    private final SelectDataClassesAdapter adapter;

    SelectDataClassesAdapter$InstantPhotoUploadListener(SelectDataClassesAdapter adapter, byte unused) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no photos entry in the data the change is dropped.
        for (DataClass dataClass : adapter.data) {
            if ("photos.sync".equals(dataClass.type)) {
                dataClass.instantUpload = isChecked ? 1 : 0;
            }
        }
    }
}

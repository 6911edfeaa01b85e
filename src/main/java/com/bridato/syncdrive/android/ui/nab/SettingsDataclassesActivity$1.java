package com.bridato.syncdrive.android.ui.nab;

import android.content.Intent;

import com.bridato.syncdrive.android.ui.gui.activities.MigrationStatusActivity;

/**
 * Posted from onResume. REORDER_TO_FRONT brings an existing MigrationStatusActivity forward
 * instead of stacking a new one.
 */
class SettingsDataclassesActivity$1 implements Runnable {
    final SettingsDataclassesActivity activity;

    SettingsDataclassesActivity$1(SettingsDataclassesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.activity, MigrationStatusActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.activity.startActivity(intent);
    }
}

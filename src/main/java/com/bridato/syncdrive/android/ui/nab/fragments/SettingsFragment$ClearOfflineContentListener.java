/*
 * Dialog button listener for the clear-offline-content confirmation; any click it receives calls
 * the fragment's clearOfflineContent, which starts the clearing task.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.content.DialogInterface;

final class SettingsFragment$ClearOfflineContentListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    SettingsFragment$ClearOfflineContentListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.clearOfflineContent();
    }
}

/*
 * Reads the offline cache-size text in doInBackground and, in onPostExecute, stores it as the
 * offline row's secondary title and redraws the settings list; it clears nothing.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

final class SettingsFragment$OfflineStorageUsageTask extends AsyncTask {

    final SettingsFragment fragment;

    SettingsFragment$OfflineStorageUsageTask(SettingsFragment fragment, Log log) {
        super(log);
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fragment.mOfflineAccessManager.getCacheSizeText();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because doInBackground returns a String.
        String s = (String) result;
        fragment.mOfflineContentSettingsRow.mSecondaryTitle = s;
        fragment.settingsAdapter.notifyDataSetChanged();
    }
}

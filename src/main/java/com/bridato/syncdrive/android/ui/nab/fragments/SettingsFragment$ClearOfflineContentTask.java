/*
 * Task that empties the offline cache, reads the new cache-size text and shows it as the offline
 * row's secondary title. onPreExecute shows the fragment's progress dialog, and onPostExecute
 * dismisses that same dialog after refreshing the list.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

final class SettingsFragment$ClearOfflineContentTask extends AsyncTask<Void, Void, String> {

    final SettingsFragment fragment;

    SettingsFragment$ClearOfflineContentTask(SettingsFragment fragment, Log log) {
        super(log);
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(Void ... params) {
        return this.clearAndGetSummary();
    }

    @Override
    protected void onPostExecute(String s) {
        fragment.mOfflineContentSettingsRow.mSecondaryTitle = s;
        fragment.settingsAdapter.notifyDataSetChanged();
        fragment.mDialogFactory.dismissDialogOnUiThread(fragment.getActivity(), fragment.progressDialog);
    }

    @Override
    protected void onPreExecute() {
        fragment.showProgressDialog(fragment.getString(R.string.nZ));
    }

    // Keeps the progress dialog visible for at least half a second
    private String clearAndGetSummary() {
        long startTime = System.currentTimeMillis();
        fragment.mOfflineAccessManager.clearOfflineCache();
        String s = fragment.mOfflineAccessManager.getCacheSizeText();
        long timeElapsed = System.currentTimeMillis() - startTime;
        // Example: if clearing and measuring took 120 ms, the thread sleeps 380 ms; at 500 ms or
        // more it does not sleep. An interrupt ends the wait early, and the summary is still
        // returned.
        if (timeElapsed < 500) {
            try {
                Thread.sleep(500 - timeElapsed);
            } catch (InterruptedException e) {}
        }

        return s;
    }
}

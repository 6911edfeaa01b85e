package com.bridato.syncdrive.android.ui.nab.util;

import android.os.AsyncTask;
import android.os.Handler;

import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.minonia.util.Log;

/**
 * Downloads the global configuration, then tells the handler: message 0 when the configuration
 * is there (the screen may load its configured pages), message 1 when the download failed.
 */
public class DownloadGlobalConfigTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "DownloadGlobalConfigTask";

    private final Log log;
    private final ApiConfigUpdater apiConfigUpdater;
    private final Handler handler;

    public DownloadGlobalConfigTask(Log log, ApiConfigUpdater apiConfigUpdater, Handler handler) {
        this.log = log;
        this.apiConfigUpdater = apiConfigUpdater;
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Blocks until the configuration is fetched; null means the fetch failed.
        boolean downloaded = apiConfigUpdater.getCarrierDetails() != null;
        if (!downloaded) {
            log.e(TAG, "global configuration not downloaded");
        }
        return downloaded;
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        handler.sendEmptyMessage(Boolean.TRUE.equals(downloaded) ? 0 : 1);
    }
}

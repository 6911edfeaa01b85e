package com.bridato.syncdrive.android.ui.gui.views;

import android.content.DialogInterface;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.transport.AdHocDownloader$AdHocDownloaderCallback;

/**
 * Cancel listener of the download progress dialog. It marks the download cancelled, then stops it
 * using the same bundle and callback that started it.
 */
class Files$2 implements DialogInterface.OnCancelListener {
    final Files files;

    final Bundle bundle;

    final AdHocDownloader$AdHocDownloaderCallback callback;

    Files$2(Files files, Bundle bundle, AdHocDownloader$AdHocDownloaderCallback callback) {
        super();
        this.files = files;
        this.bundle = bundle;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        files.cancelled = true;
        files.adHocDownloader.cancelDownload(bundle, callback);
    }
}

package com.bridato.syncdrive.android.ui.gui.views;

import android.content.DialogInterface;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.transport.AdHocDownloader$AdHocDownloaderCallback;

/**
 * Negative button of the picker progress dialog. It behaves like the cancel listener, so both ways
 * of cancelling mark cancelled and stop the same download.
 */
class Files$3 implements DialogInterface.OnClickListener {
    final Files files;

    final Bundle bundle;

    final AdHocDownloader$AdHocDownloaderCallback callback;

    Files$3(Files files, Bundle bundle, AdHocDownloader$AdHocDownloaderCallback callback) {
        super();
        this.files = files;
        this.bundle = bundle;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        files.cancelled = true;
        files.adHocDownloader.cancelDownload(bundle, callback);
    }
}

package com.bridato.syncdrive.android.model.transport;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scan results are ignored. The listener is only there to pass to scanFile.
 */
class DownloadQueue$1 implements MediaScannerConnection.OnScanCompletedListener {
    final DownloadQueue downloadQueue;

    DownloadQueue$1(DownloadQueue downloadQueue) {
        this.downloadQueue = downloadQueue;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Nothing to do once the media scan has completed.
    }
}

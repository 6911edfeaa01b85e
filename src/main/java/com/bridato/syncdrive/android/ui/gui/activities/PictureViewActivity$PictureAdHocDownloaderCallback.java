package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader$AdHocDownloaderCallback;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.MediaDescriptionItem;

/**
 * Download callback for the viewer; paths are cached by content token, and the UI reacts only when
 * the token matches the current item.
 */
class PictureViewActivity$PictureAdHocDownloaderCallback extends AdHocDownloader$AdHocDownloaderCallback {
    final PictureViewActivity activity;

    private PictureViewActivity$PictureAdHocDownloaderCallback(PictureViewActivity this$0) {
        activity = this$0;
    }

    PictureViewActivity$PictureAdHocDownloaderCallback(PictureViewActivity this$0, byte b) {
        this(this$0);
    }

    @Override
    public final void onDownloadFinished(Object obj, Bundle bundle) {
        String destinationPath = bundle.getString("localPath");
        String id = bundle.getString("content_token");
        if (!TextUtils.isEmpty(destinationPath)) {
            this.activity.localPaths.put(id, destinationPath);
            if (TextUtils.isEmpty(this.activity.currentContentToken) || !TextUtils.equals(id, this.activity.currentContentToken)) {
                return;
            }
            this.activity.runOnUiThread(this.activity.fileLoadedRunnable);
            this.activity.requestValueLoad(id, destinationPath);
        }
    }

    @Override
    public final boolean onError(Exception e, Bundle bundle) {
        if (bundle != null) {
            String path = bundle.getString("path");
            String tag = bundle.getString("content_token");
            if (TextUtils.equals(this.activity.loadingContentToken, tag)) {
                this.activity.loadingContentToken = null;
            }
            DescriptionItem toView = this.activity.getItemAtPosition();
            if (toView instanceof MediaDescriptionItem) {
                String previewUrl = ((MediaDescriptionItem) toView).getPreviewUrl(this.activity.previewWidth, this.activity.previewHeight);
                if (previewUrl != null && TextUtils.equals(previewUrl, path)) {
                    this.activity.runOnUiThread(this.activity.showErrorLayoutRunnable);
                    this.activity.runOnUiThread(this.activity.hideLoadingRunnable);
                }
                if (e instanceof ModelException) {
                    String errorCode = ((ModelException) e).getCode();
                    if (errorCode.equals("err_file_not_found_transcoded") || errorCode.equals("500")) {
                        this.activity.runOnUiThread(this.activity.showErrorLayoutRunnable);
                        PictureViewActivity.access$5500(this.activity, errorCode);
                    }
                }
            }
        }
        // Returns false in every case.
        return false;
    }
}

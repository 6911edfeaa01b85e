/*
 * Receives thumbnail-cache callbacks for a PictureViewActivity and applies them to its current
 * picture. A decoded image is shown only if it still matches both the URI the activity asked for
 * and the current item's content token. A downloaded file path is recorded in localPaths and can
 * trigger a value load and fileLoadedRunnable. A failed value load calls access$4700, opens the
 * network warning or shows the error layout, depending on connectivity and offline mode. UI
 * changes are posted with runOnUiThread.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.minonia.android.ui.widgets.ZoomableImageView;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.MediaDescriptionItem;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;

class PictureViewActivity$1 implements ThumbnailCacheManager.OnLoadResponseListener {
    final PictureViewActivity activity;

    PictureViewActivity$1(PictureViewActivity this$0) {
        activity = this$0;
    }

    /**
     * The image must be a BitmapDrawable, because any other non-null drawable fails the cast with
     * ClassCastException. Stale results are dropped in two checks: the activity must still be
     * requesting this URI, and the current item must be a media item whose parsed content token
     * equals it.
     */
    @Override
    public final void onImageLoaded(ThumbnailCacheManager.LoadRequest request, Drawable image) {
        if (image != null && ((BitmapDrawable) image).getBitmap() != null) {
            if (this.activity.isRequestedUri(request.getUri().toString())) {
                DescriptionItem item = this.activity.getItemAtPosition();
                if (item instanceof MediaDescriptionItem && Uri.parse(item.getContentToken()).equals(request.getUri())) {
                    ZoomableImageView view = this.activity.imageViews[this.activity.currentIndex2];
                    ProgressBar bar = this.activity.progressBars[this.activity.currentIndex2];
                    // The bitmap goes into the current slot (currentIndex2), sized to the item's
                    // stored width and height. The progress bar is hidden only when this returns
                    // true or forceHideProgress is set.
                    boolean scaled = this.activity.setBitmapWithSize(view, ((BitmapDrawable) image).getBitmap(), PictureViewActivity.getItemWidth(item), PictureViewActivity.getItemHeight(item), false);
                    if (scaled || this.activity.forceHideProgress) {
                        this.activity.runOnUiThread(new PictureViewActivity$1$1(this, bar));
                    }
                }
            }
        }
    }

    /**
     * Each drawable passes through unchanged.
     */
    @Override
    public final Drawable transformDrawable(Drawable drawable, ThumbnailCacheManager.LoadRequest request) {
        return drawable;
    }

    @Override
    public final void onLoadFailed(ThumbnailCacheManager.LoadRequest request, Throwable error) {
        // Only value-load failures are handled. With an image tag: online (a network connected,
        // offline mode off) calls access$4700 with the tag's item and position; no network without
        // offline mode opens the network warning; offline mode shows the error layout. The first
        // two also run loadFailedRunnable.
        if (request instanceof ThumbnailCacheManagerImpl.ValueLoadRequest) {
            boolean notifyFailure = false;
            Object tag = request.getTag();
            if (tag instanceof PictureViewActivity.ImageRequestTag) {
                if (this.activity.mWifiStatusProvider.isNetworkConnected() && !this.activity.mOfflineModeManager.isOfflineMode()) {
                    PictureViewActivity.access$4700(this.activity, ((PictureViewActivity.ImageRequestTag) tag).item, ((PictureViewActivity.ImageRequestTag) tag).position);
                    notifyFailure = true;
                } else if (!this.activity.mOfflineModeManager.isOfflineMode()) {
                    this.activity.triggerNetworkErrorWarningActivity();
                    notifyFailure = true;
                } else {
                    PictureViewActivity pictureViewActivity = this.activity;
                    pictureViewActivity.runOnUiThread(pictureViewActivity.showErrorLayoutRunnable);
                }
                if (notifyFailure) {
                    this.activity.runOnUiThread(this.activity.loadFailedRunnable);
                    return;
                }
                return;
            }
            // A value-load failure without an ImageRequestTag only hides the loading indicator.
            this.activity.runOnUiThread(this.activity.hideLoadingRunnable);
        }
    }

    /**
     * A null path is ignored. The request must be a ValueLoadRequest, since it is cast without a
     * check. The path is stored in localPaths even when no file exists there, but a value load is
     * requested only for an existing file.
     */
    @Override
    public final void onFileLoaded(ThumbnailCacheManager.LoadRequest request, String filePath) {
        if (filePath != null) {
            String contentToken = ((ThumbnailCacheManagerImpl.ValueLoadRequest) request).getContentToken();
            Object requestTag = request.getTag();
            if (this.activity.mFileFactory.create(filePath).exists()) {
                this.activity.requestValueLoad(contentToken, filePath);
            }
            this.activity.localPaths.put(contentToken, filePath);
            // fileLoadedRunnable runs if the tag's position is current, or else if the current
            // item's token matches. For example, a tag at position 3 while currentPosition is 5
            // still runs it when the current item carries this token.
            if (requestTag instanceof PictureViewActivity.ImageRequestTag && ((PictureViewActivity.ImageRequestTag) requestTag).position == this.activity.currentPosition) {
                this.activity.runOnUiThread(this.activity.fileLoadedRunnable);
            } else {
                DescriptionItem item = this.activity.getItemAtPosition();
                if (item != null && TextUtils.equals(item.getContentToken(), contentToken)) {
                    this.activity.runOnUiThread(this.activity.fileLoadedRunnable);
                }
            }
        }
    }
}

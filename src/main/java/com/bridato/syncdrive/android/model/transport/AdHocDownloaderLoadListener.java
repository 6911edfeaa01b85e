/*
 * Receives the results of the thumbnail cache saves that `AdHocDownloader` issues after each
 * download. None of its callbacks changes download state, so a failed save never affects the
 * download that triggered it.
 */
package com.bridato.syncdrive.android.model.transport;

import android.graphics.drawable.Drawable;

import com.minonia.thumbnails.ThumbnailCacheManager;

class AdHocDownloaderLoadListener implements ThumbnailCacheManager.OnLoadResponseListener
{

    final AdHocDownloader downloader;

    AdHocDownloaderLoadListener(AdHocDownloader downloader)
    {
        this.downloader = downloader;
    }

    @Override
    public final void onValueLoaded(ThumbnailCacheManager.LoadRequest request, String path)
    {
        Object[] logArgs = {request.getKey(), path};
    }

    @Override
    public final void onDrawableLoaded(ThumbnailCacheManager.LoadRequest request, Drawable drawable)
    {
        // nothing to do
    }

    @Override
    public final void onLoadFailed(ThumbnailCacheManager.LoadRequest request, Throwable throwable)
    {
        Object[] logArgs = {request.getKey(), request};
    }

    @Override
    public final Drawable processDrawable(Drawable placeholderDrawable,
            ThumbnailCacheManager.LoadRequest request)
    {
        // Hands back the placeholder unchanged, so no drawable processing happens for these
        // requests.
        return placeholderDrawable;
    }
}

package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import com.minonia.thumbnails.ThumbnailCacheManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.minonia.thumbnails.RecyclingBitmapDrawable;
import com.minonia.thumbnails.ThumbnailCacheManager.LoadRequest;

import java.lang.ref.WeakReference;

/**
 * Runs on the UI thread to put a loaded thumbnail into its target view.
 */
class PlaylistThumbnailHelper$OnLoadResponseListenerImpl$1 implements Runnable {
    final PlaylistThumbnailHelper$OnLoadResponseListenerImpl impl;
    final ThumbnailCacheManager.LoadRequest request;
    final Drawable drawable;

    PlaylistThumbnailHelper$OnLoadResponseListenerImpl$1(PlaylistThumbnailHelper$OnLoadResponseListenerImpl impl,
            ThumbnailCacheManager.LoadRequest request, Drawable drawable) {
        this.impl = impl;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        boolean isImageLoaded = false;
        Object target = request.getTarget();
        // The weak target may already be cleared; then nothing is shown.
        if(target != null && target instanceof WeakReference
                && ((WeakReference) target).get() instanceof ImageView) {

            ImageView view = (ImageView) ((WeakReference) target).get();

            // Only show the drawable if the view still belongs to this request
            if(view != null && PlaylistThumbnailHelper$OnLoadResponseListenerImpl.isSameTag(impl, request.getKey(),
                    (String) view.getTag())) {
                // A recycled bitmap drawable is never set, because drawing a recycled bitmap
                // fails.
                if(drawable instanceof RecyclingBitmapDrawable) {
                    if(!((RecyclingBitmapDrawable) drawable).isRecycled()) {
                        view.setImageDrawable(drawable);
                        view.setVisibility(View.VISIBLE);
                        isImageLoaded = true;
                    }
                } else {
                    view.setImageDrawable(drawable);
                    view.setVisibility(View.VISIBLE);
                    isImageLoaded = true;
                }
            }
        }
        // No view took the drawable, so its cache-target flag is cleared.
        if(!isImageLoaded && drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setCacheTarget(false);
        }
    }
}

/*
 * Loads 128x128 thumbnails into ImageViews through the injected thumbnail cache manager. Both load
 * methods obtain a CloudLoadRequest and set it up with a link builder and a listener. They tag the
 * view with the request key, keep the view only through a weak reference, and then ask the cache
 * for the drawable. A drawable returned right away is passed back to the caller; a later result
 * arrives through the listener and ShowLoadedThumbnail. ShowLoadedThumbnail shows it only if the
 * view's tag still equals that request's key. getMediaType chooses the media type used in the link
 * builder.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import com.minonia.thumbnails.RecyclingBitmapDrawable;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManager.LoadRequest;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl.MediaType;
import com.bridato.syncdrive.android.model.homescreen.engine.Constants;
import com.minonia.containers.builders.ThumbnailLinkBuilder;
import com.minonia.thumbnails.ThumbnailCacheManager.OnLoadResponseListener;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.CloudLoadRequest;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PlaylistThumbnailHelper implements Constants {
    @Inject
    Log mLog;
    @Inject
    ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;
    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    public PlaylistThumbnailHelper() {
    }

    /**
     * Casts context to Activity for the listener, so any other Context throws ClassCastException.
     * The link builder is made from the API configuration values together with the token, a
     * 128x128 size and the given media type.
     */
    public final Drawable loadThumbnail(Context context, ImageView view, String token,
            ThumbnailLinkBuilderImpl.MediaType mediaType) {
        // The cache manager is made first: a request's setup maps its key with the mapper that the
        // manager's constructor hands to the requests.
        ThumbnailCacheManager cacheManager = mThumbnailCacheManagerProvider.getThumbnailCacheManager();
        ThumbnailCacheManagerImpl.CloudLoadRequest loadRequest = ThumbnailCacheManagerImpl.CloudLoadRequest.obtain(mLog);
        // obtain may return null; the method then returns null without touching the view.
        if(loadRequest != null) {
            loadRequest.setup(
                    token,
                    null,
                    new ThumbnailLinkBuilderImpl(mApiConfigManager.getMediaUrl(), mApiConfigManager.getTwParam(), mApiConfigManager.getThParam(), mApiConfigManager.getChunkRetryCount(), mApiConfigManager.getVideoTranscodeRecipe(), mApiConfigManager.getVideoTranscodeRecipeString(), mApiConfigManager.getThumbnailRecipe(), token, 128, 128, mediaType),
                    128,
                    128,
                    new PlaylistThumbnailHelper$OnLoadResponseListenerImpl(this, (Activity) context));
            loadRequest.setSize(128, 128);
            loadRequest.setCacheable(true);
            // Setting the tag to the key lets ShowLoadedThumbnail detect reuse. If the view is
            // later tagged by another request, results for this one are no longer shown.
            view.setTag(loadRequest.getKey());
            // A weak reference means the pending request does not by itself keep the view
            // reachable; if the view is collected, the result is not shown.
            loadRequest.setTarget(new WeakReference<ImageView>(view));
            view.setAdjustViewBounds(false);

            Drawable cachedDrawable = null;
            // Any exception from load also yields null, so the caller cannot tell a failure from
            // no immediate drawable.
            try {
                cachedDrawable = cacheManager.load(loadRequest);
            } catch(Exception e) {
            }
            return cachedDrawable;
        }
        return null;
    }

    /**
     * Follows the same steps as loadThumbnail, but the caller supplies the link builder and
     * listener, so no Activity is needed.
     */
    public final Drawable loadThumbnailWithBuilder(ImageView view, String token,
            ThumbnailLinkBuilder thumbnailLinkBuilder,
            ThumbnailCacheManager.OnLoadResponseListener listener) {
        // The cache manager is made first: a request's setup maps its key with the mapper that the
        // manager's constructor hands to the requests.
        ThumbnailCacheManager cacheManager = mThumbnailCacheManagerProvider.getThumbnailCacheManager();
        ThumbnailCacheManagerImpl.CloudLoadRequest loadRequest = ThumbnailCacheManagerImpl.CloudLoadRequest.obtain(mLog);
        if(loadRequest != null) {
            loadRequest.setup(
                    token,
                    null,
                    thumbnailLinkBuilder,
                    128,
                    128,
                    listener);
            loadRequest.setSize(128, 128);
            loadRequest.setCacheable(true);
            view.setTag(loadRequest.getKey());
            loadRequest.setTarget(new WeakReference<ImageView>(view));
            view.setAdjustViewBounds(false);

            Drawable cachedDrawable = null;
            try {
                cachedDrawable = cacheManager.load(loadRequest);
            } catch(Exception e) {
            }
            return cachedDrawable;
        }
        return null;
    }

    /**
     * Matches on a lower-cased prefix: "Video/mp4" becomes "video/mp4" and gives VIDEO,
     * "audio/mpeg" gives AUDIO. Anything else, including null (treated as ""), gives PHOTO.
     */
    public static ThumbnailLinkBuilderImpl.MediaType getMediaType(String uiFileType) {
        String fileType = uiFileType != null ? uiFileType.toLowerCase() : "";
        ThumbnailLinkBuilderImpl.MediaType mediaType = ThumbnailLinkBuilderImpl.MediaType.PHOTO;
        if(fileType.startsWith("audio")) {
            mediaType = ThumbnailLinkBuilderImpl.MediaType.AUDIO;
        } else if(fileType.startsWith("video")) {
            mediaType = ThumbnailLinkBuilderImpl.MediaType.VIDEO;
        }
        return mediaType;
    }

    /**
     * Runs on the UI thread and puts a loaded drawable into the request's target view.
     */
    static class ShowLoadedThumbnail implements Runnable {
        final PlaylistThumbnailHelper$OnLoadResponseListenerImpl impl;
        final ThumbnailCacheManager.LoadRequest request;
        final Drawable drawable;

        ShowLoadedThumbnail(PlaylistThumbnailHelper$OnLoadResponseListenerImpl impl,
                ThumbnailCacheManager.LoadRequest request, Drawable drawable) {
            this.impl = impl;
            this.request = request;
            this.drawable = drawable;
        }

        @Override
        public void run() {
            boolean isImageLoaded = false;
            Object target = request.getTarget();
            // Requires a target that is a WeakReference whose referent is still an ImageView.
            if(target != null && target instanceof WeakReference
                    && ((WeakReference) target).get() instanceof ImageView) {

                ImageView view = (ImageView) ((WeakReference) target).get();

                // Only show the drawable if the view still belongs to this request
                if(view != null && PlaylistThumbnailHelper$OnLoadResponseListenerImpl.isSameTag(impl, request.getKey(),
                        (String) view.getTag())) {
                    // A recycled RecyclingBitmapDrawable is never set on a view.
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
            // When the drawable ends up in no view, a recycling drawable has its cache-target flag
            // cleared.
            if(!isImageLoaded && drawable instanceof RecyclingBitmapDrawable) {
                ((RecyclingBitmapDrawable) drawable).setCacheTarget(false);
            }
        }
    }
}

/*
 * Receives thumbnail cache manager callbacks for image views. onDrawableLoaded shows a loaded
 * drawable only if three checks pass: the request target is still a live ImageView, the view's tag
 * in string form equals the request key, and the drawable is not a recycled bitmap. Otherwise a
 * recycling drawable is marked as not displayed. processDrawable adds a shadow when the request's
 * extras ask for one and shadow utils are present in the shared atomic reference.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace.thumbnails;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bridato.syncdrive.android.ui.adapters.groupspace.BlurDrawable;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.minonia.thumbnails.RecyclingBitmapDrawable;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public class ThumbnailResponseHandler implements ThumbnailCacheManager.OnLoadResponseListener {

    private final Log log;
    private final AtomicReference<ThumbnailShadowsUtils> shadowsUtilsRef;

    /**
     * A null reference is replaced by an empty one, so processDrawable never dereferences null. A
     * shared reference lets the shadow utils be set or cleared later.
     */
    public ThumbnailResponseHandler(Log log, @Nullable AtomicReference<ThumbnailShadowsUtils> shadowsUtilsRef) {
        this.log = log;
        this.shadowsUtilsRef = shadowsUtilsRef == null ? new AtomicReference<ThumbnailShadowsUtils>(null) : shadowsUtilsRef;
    }

    @Override
    public final void onDrawableLoaded(ThumbnailCacheManager.LoadRequest request, Drawable drawable) {
        if (drawable != null) {
            // The target is expected to be a WeakReference to an ImageView; any other target, or a
            // cleared reference, leaves imageView null.
            Object mc = request.getTarget();
            ImageView imageView = null;
            if (mc instanceof WeakReference) {
                if (((WeakReference<?>) mc).get() instanceof ImageView) {
                    imageView = (ImageView) ((WeakReference<?>) mc).get();
                }
            }
            boolean hasDrawn = false;
            if (imageView != null) {
                String id = request.getKey();
                // String.valueOf turns a null tag into the text "null", so the key is compared
                // with the tag's string form and a result whose key differs from the view's
                // current tag is dropped.
                String resourceId = String.valueOf(imageView.getTag());
                boolean idIsResources;
                if (id == null) {
                    idIsResources = false;
                } else {
                    if (resourceId == null) {
                        idIsResources = false;
                    } else {
                        idIsResources = id == resourceId || TextUtils.equals(id, resourceId);
                    }
                }
                if (idIsResources) {
                    // A recycled bitmap drawable is never shown, since its bitmap can no longer be
                    // drawn.
                    if (!(drawable instanceof RecyclingBitmapDrawable) || !((RecyclingBitmapDrawable) drawable).isRecycled()) {
                        showDrawable(drawable, imageView);
                        hasDrawn = true;
                    }
                }
            }

            // A recycling drawable that was not shown is flagged as not displayed for its
            // recycling bookkeeping.
            if (!hasDrawn && drawable instanceof RecyclingBitmapDrawable) {
                ((RecyclingBitmapDrawable) drawable).setDisplayed(false);
            }
        }
    }

    /**
     * Posts to the view's message queue so the image is set on the UI thread; a BlurDrawable tag
     * is marked dirty after the image changes.
     */
    private void showDrawable(final Drawable drawable, final ImageView imageView) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageDrawable(drawable);
                if (imageView.getTag() instanceof BlurDrawable) {
                    ((BlurDrawable)imageView.getTag()).markDirty();
                }
            }
        });
    }

    @Override
    public final void onLoadFailed(ThumbnailCacheManager.LoadRequest request, Throwable throwable) {
        Object[] args = {request.getKey(), throwable.getMessage()};
    }

    @Override
    public final void onValueLoaded(ThumbnailCacheManager.LoadRequest request, String s) {
    }

    /**
     * The extras must hold Booleans. A shadow is created only when "create_shadow" is true and
     * utils are present, and "no_stretch" defaults to false when absent. Example: create_shadow
     * true, no_stretch missing and utils set gives createShadowDrawable(drawable, false).
     * Otherwise the input drawable is returned unchanged.
     */
    @Override
    public final Drawable processDrawable(Drawable drawable, ThumbnailCacheManager.LoadRequest request) {
        Drawable drawableWithShadow = drawable;
        if (((ThumbnailCacheManagerImpl.CloudLoadRequest) request).getExtra("create_shadow") != null) {
            boolean CreateShadow = false;
            CreateShadow = (Boolean) ((ThumbnailCacheManagerImpl.CloudLoadRequest) request).getExtra("create_shadow");
            if (CreateShadow) {
                boolean noStretch = false;
                if (((ThumbnailCacheManagerImpl.CloudLoadRequest) request).getExtra("no_stretch") != null) {
                    noStretch = (Boolean) ((ThumbnailCacheManagerImpl.CloudLoadRequest) request).getExtra("no_stretch");
                }

                ThumbnailShadowsUtils shadowsUtils;
                if ((shadowsUtils = shadowsUtilsRef.get()) != null) {
                    drawableWithShadow = shadowsUtils.createShadowDrawable(drawable, noStretch);
                }

            }
        }
        return drawableWithShadow;
    }

}

package com.bridato.syncdrive.android.ui.description.visitor;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.minonia.android.ui.widgets.ShadowDrawable;
import com.minonia.thumbnails.ThumbnailCacheManager.LoadRequest;
import com.minonia.thumbnails.ThumbnailCacheManager.OnLoadResponseListener;

/**
 * Receives cache results for all requests of the owning visitor.
 */
class CachableDescriptionVisitor$1 implements OnLoadResponseListener {
    final CachableDescriptionVisitor visitor;

    CachableDescriptionVisitor$1(CachableDescriptionVisitor visitor) {
        this.visitor = visitor;
    }

    @Override
    public final Drawable processDrawable(Drawable d, LoadRequest request) {
        Drawable resultDrawable = d;
        // When backgrounds are enabled, d must be a BitmapDrawable; any other type throws
        // ClassCastException here.
        if (this.visitor.backgroundsEnabled && d != null && ((BitmapDrawable) d).getBitmap() != null) {
            int[] widthHeight = new int[]{this.visitor.thumbnailSize, this.visitor.thumbnailSize};
            if (this.visitor.shadowsEnabled) {
                widthHeight[0] = (int) (((double) this.visitor.thumbnailSize) * this.visitor.aspectRatio);
            }
            // With shadows, the wrapper is switched to bitmap mode; without shadows, a plain
            // shadow drawable is returned.
            if (this.visitor.shadowsEnabled) {
                ShadowDrawable shadowDrawable = this.visitor.thumbnailShadowsUtils.createShadowDrawable(d, false);
                shadowDrawable.enableBitmapMode(true);
                resultDrawable = shadowDrawable;
            } else {
                resultDrawable = this.visitor.thumbnailShadowsUtils.createShadowDrawable(d, false);
            }
        }
        return resultDrawable;
    }

    @Override
    public final void onLoadFailed(LoadRequest request, Throwable t) {
        Object[] objArr = new Object[2];
        objArr[0] = request.getKey();
        objArr[1] = t.getMessage();
    }

    @Override
    public final void onValueLoaded(LoadRequest request, String uri) {
    }

    @Override
    public final void onDrawableLoaded(LoadRequest request, Drawable drawable) {
        // Null results and results arriving after release (pagingActivity is null) or without an
        // activity are dropped.
        if (drawable != null) {
            if (this.visitor.pagingActivity == null) {
                return;
            }
            Activity activity = this.visitor.pagingActivity.getActivity();
            if (activity == null) {
                return;
            }
            // Views are touched only on the UI thread, so drawing is posted there.
            activity.runOnUiThread(new CachableDescriptionVisitor$1$1(this, request, drawable));
        }
    }
}

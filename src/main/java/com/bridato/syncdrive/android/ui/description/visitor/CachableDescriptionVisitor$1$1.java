package com.bridato.syncdrive.android.ui.description.visitor;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.minonia.thumbnails.RecyclingBitmapDrawable;
import com.minonia.thumbnails.ThumbnailCacheManager.LoadRequest;

import java.lang.ref.WeakReference;

/**
 * Runs on the UI thread and draws a finished load into its target view, if that view is still
 * bound to the same request.
 */
class CachableDescriptionVisitor$1$1 implements Runnable {
    final CachableDescriptionVisitor$1 listener;
    final LoadRequest request;
    final Drawable drawable;

    CachableDescriptionVisitor$1$1(CachableDescriptionVisitor$1 listener, LoadRequest loadRequest, Drawable drawable) {
        this.listener = listener;
        this.request = loadRequest;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        boolean recycleDrawable = true;
        Object obj = this.request.getTarget();
        boolean isCurrentTag = false;
        // The target is held weakly, so a view that has been collected is skipped.
        if (obj != null && (obj instanceof WeakReference)) {
            Object o = ((WeakReference) obj).get();
            if (o instanceof ImageView) {
                ImageView imageView = (ImageView) ((WeakReference) obj).get();
                if (!(imageView == null || this.request.getKey() == null || imageView.getTag() == null)) {
                    // A fast identity check is tried first, then string equality, because tags can
                    // be equal strings that are not the same instance.
                    isCurrentTag = this.request.getKey() == imageView.getTag();
                    if (!isCurrentTag) {
                        isCurrentTag = TextUtils.equals(this.request.getKey(), (String) imageView.getTag());
                    }
                }
                if (isCurrentTag) {
                    // A recycled bitmap drawable is never set on a view.
                    if (!(this.drawable instanceof RecyclingBitmapDrawable)) {
                        imageView.setImageDrawable(this.drawable);
                        recycleDrawable = false;
                    } else if (!((RecyclingBitmapDrawable) this.drawable).isRecycled()) {
                        imageView.setImageDrawable(this.drawable);
                        recycleDrawable = false;
                    }
                }
            }
        }
        // Drawables that were not displayed are marked so, letting the cache recycle their
        // bitmaps.
        if (recycleDrawable && (this.drawable instanceof RecyclingBitmapDrawable)) {
            ((RecyclingBitmapDrawable) this.drawable).setIsDisplayed(false);
        }
    }
}

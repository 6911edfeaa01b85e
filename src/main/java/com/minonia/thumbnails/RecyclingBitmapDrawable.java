package com.minonia.thumbnails;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.minonia.util.Log;

/**
 * A drawable that counts where its bitmap is in use: held by the memory cache (attached) and shown
 * by views (displayed). Once it is neither, a recyclable bitmap goes to the recycler, so a later
 * decode can reuse its memory.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    private final Log log;
    private final BitmapRecyclar recycler;
    private int displayCount;
    private boolean attached;
    private boolean recyclable = true;

    public RecyclingBitmapDrawable(Log log, Resources resources, Bitmap bitmap, BitmapRecyclar recycler) {
        super(resources, bitmap);
        this.log = log;
        this.recycler = recycler;
    }

    /** True while the bitmap is shown (or handed out to be shown); false once a view dropped it. */
    public final void setDisplayed(boolean displayed) {
        synchronized (this) {
            if (displayed) {
                displayCount++;
            } else if (displayCount > 0) {
                displayCount--;
            }
        }
        checkState();
    }

    public final void setCacheTarget(boolean displayed) {
        setDisplayed(displayed);
    }

    public final void setIsDisplayed(boolean displayed) {
        setDisplayed(displayed);
    }

    /** True while the memory cache holds this drawable. */
    public final void setAttached(boolean attached) {
        synchronized (this) {
            this.attached = attached;
        }
        checkState();
    }

    public final synchronized void setRecyclable(boolean recyclable) {
        this.recyclable = recyclable;
    }

    public final boolean isRecycled() {
        Bitmap bitmap = getBitmap();
        return bitmap == null || bitmap.isRecycled();
    }

    private synchronized void checkState() {
        if (!attached && displayCount <= 0 && recyclable && recycler != null && !isRecycled()) {
            recycler.recycle(getBitmap());
            // handed over once: the recycler owns the bitmap now
            recyclable = false;
        }
    }
}

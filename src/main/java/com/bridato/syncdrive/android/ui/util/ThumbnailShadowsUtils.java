/*
 * Loads four thumbnail shadow edge bitmaps and their pixel paddings once, keeps them on this
 * singleton, and passes them to each ShadowDrawable that wraps a thumbnail. initResources must run
 * before createShadowDrawable, because both arrays start out null and createShadowDrawable reads
 * them by index with no check.
 */
package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.minonia.android.ui.widgets.ShadowDrawable;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThumbnailShadowsUtils {

    private final Log log;
    
    private final Context context;
    
    private final ResourcesHelper resourcesHelper;

    /**
     * Slots 0 to 3 hold left, top, right and bottom. shadowPaddings uses the same order, and
     * createShadowDrawable depends on it.
     */
    private Bitmap[] shadowBitmaps = null;

    private int[] shadowPaddings = null;

    @Inject
    public ThumbnailShadowsUtils(final Log log, final Context context, final ResourcesHelper resourcesHelper) {
        this.log = log;
        this.context = context;
        this.resourcesHelper = resourcesHelper;
    }

    public final void initResources() {
        // The null checks make later calls do no work, so each array is filled only once.
        if (shadowBitmaps == null) {
            shadowBitmaps = new Bitmap[4];
            shadowBitmaps[0] = decodeResource(R.drawable.thumbnail_shadow_left);
            shadowBitmaps[1] = decodeResource(R.drawable.thumbnail_shadow_top);
            shadowBitmaps[2] = decodeResource(R.drawable.thumbnail_shadow_right);
            shadowBitmaps[3] = decodeResource(R.drawable.thumbnail_shadow_bottom);
        }
        if (shadowPaddings == null) {
            shadowPaddings = new int[4];
            shadowPaddings[0] = resourcesHelper.getDimensionPixelSize(R.dimen.thumbnail_shadow_left);
            shadowPaddings[1] = resourcesHelper.getDimensionPixelSize(R.dimen.thumbnail_shadow_top);
            shadowPaddings[2] = resourcesHelper.getDimensionPixelSize(R.dimen.thumbnail_shadow_right);
            shadowPaddings[3] = resourcesHelper.getDimensionPixelSize(R.dimen.thumbnail_shadow_bottom);
        }
    }

    /**
     * Swallows any exception thrown while decoding, so one bad resource leaves a null slot instead
     * of stopping initResources partway through.
     */
    private Bitmap decodeResource(int resid) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
        } catch (Exception ex) {
            // a resource that cannot be decoded yields a null bitmap
        }
        return bitmap;
    }

    /**
     * Throws NullPointerException if initResources has not run yet.
     */
    public final ShadowDrawable createShadowDrawable(Drawable thumbDrawable, boolean reorient) {
        return new ShadowDrawable(thumbDrawable, shadowBitmaps[0], shadowBitmaps[1],
                shadowBitmaps[2], shadowBitmaps[3], shadowPaddings[0], shadowPaddings[1],
                shadowPaddings[2], shadowPaddings[3], reorient);
    }
}

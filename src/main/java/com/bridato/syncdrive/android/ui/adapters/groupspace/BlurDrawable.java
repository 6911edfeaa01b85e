/*
 * Builds a blurred bitmap from the target view's drawing cache and stretches it over the whole
 * canvas. The blurred result is cached and rebuilt only on the first draw or after markDirty.
 * Before blurring, the bitmap is scaled down so its longer side is at most 160 px. The
 * RenderScript context is created lazily and released when the target view detaches from its
 * window.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;

import java.lang.ref.WeakReference;

/**
 * Drawable that draws a blurred copy of the drawing cache of a target view.
 * On API 17 and higher it tries RenderScript first; otherwise, or if that fails,
 * it falls back to a Java stack blur.
 */
public class BlurDrawable extends Drawable implements View.OnAttachStateChangeListener {
    /**
     * A weak reference, so this drawable does not keep the view alive. Once the view is collected,
     * draw keeps showing the last blurred bitmap.
     */
    private final WeakReference<View> targetView;
    private Bitmap blurredBitmap;
    private final Paint paint;
    private RenderScript renderScript;
    /**
     * Blur radius in pixels of the possibly scaled bitmap; the constructor always sets it to 10.
     */
    private int radius = 20;
    private boolean dirty = false;
    /**
     * left and top stay 0; draw sets right and bottom to the canvas size.
     */
    private final Rect destRect = new Rect();

    public BlurDrawable(final View targetView) {
        this(targetView, 10);
    }

    private BlurDrawable(final View targetView, final int radius) {
        this.targetView = new WeakReference<View>(targetView);
        this.radius = 10;
        if (blurredBitmap != null) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
        invalidateSelf();
        // The drawing cache must be on, or getDrawingCache in draw returns null.
        targetView.setDrawingCacheEnabled(true);
        targetView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Registers for detach events so onViewDetachedFromWindow can release the RenderScript
        // context.
        targetView.addOnAttachStateChangeListener(this);
    }

    @Override
    public void setAlpha(final int alpha) {

    }

    @Override
    public void setColorFilter(final ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        // dirty is cleared before the rebuild. If the drawing cache is null at that point, this
        // call draws nothing. A bitmap left from before stays cached until markDirty is called
        // again.
        if (blurredBitmap == null || dirty) {
            dirty = false;
            final View view = targetView.get();
            if (null != view) {
                Bitmap bg = view.getDrawingCache(true);
                if (bg == null) {
                    return;
                }
                blurredBitmap = blurBitmap(bg, radius);
            }
        }
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            // The bitmap is drawn from (0,0) to the canvas size, so a 160x106 blur is stretched to
            // fill the whole canvas.
            destRect.right = canvas.getWidth();
            destRect.bottom = canvas.getHeight();
            canvas.drawBitmap(blurredBitmap, null, destRect, paint);
        }

    }

    /**
     * Only sets the flag; nothing is redrawn until something else triggers draw.
     */
    public final void markDirty() {
        dirty = true;
    }

    private Bitmap blurBitmap(Bitmap image, int radius) {
        // On API 17 and later, any Throwable from RenderScript, errors included, falls through to
        // the stack blur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return blurWithRenderScript(image, radius);
            } catch (Throwable ignored) {
            }
        }

        // Either branch gives a bitmap separate from the drawing cache, since createScaledBitmap
        // makes a new, smaller bitmap here.
        if (isTooLarge(image)) {
            image = scaleDown(image);
        } else {
            // copy because the stack blur works in place and the
            // original must be preserved
            image = image.copy(image.getConfig(), true);
        }

        // With the radius set in the constructor this branch is not reached.
        if (radius <= 0) {
            return null;
        }

        // Stack blur. The kernel window is `2 * radius + 1` wide; call it `wh`.

        final int w = image.getWidth();
        final int h = image.getHeight();

        // Pixels are row-major: the pixel at (x, y) is at index y * w + x.
        final int[] rgba = new int[w * h];
        image.getPixels(rgba, 0, w, 0, 0, w, h);

        final int last_x = w - 1;
        final int last_y = h - 1;

        // With radius 10, wh is 21 stack entries.
        final int wh = radius + 1 + radius;

        final int[] r = new int[w * h];
        final int[] g = new int[w * h];
        final int[] b = new int[w * h];

        int sum_r, sum_g, sum_b, sum_in_r, sum_in_g, sum_in_b, sum_out_r, sum_out_g, sum_out_b;

        // vmin[x] = min(x + radius + 1, last_x)
        final int[] vmin = new int[Math.max(w, h)];

        // lookup table that divides a weighted sum by `divsum`
        int divsum = (wh + 1) >> 1;
        divsum *= divsum;
        // divsum is (radius + 1)^2, and the weights 1..radius+1..1 add up to exactly that. With
        // radius 10, divsum is 121 and the table has 30976 entries, so the largest sum, 255 * 121
        // = 30855, stays in range.
        final int[] dv = new int[256 * divsum];
        for (int i = 0; i < 256 * divsum; ++i) {
            dv[i] = i / divsum;
        }

        // A ring buffer holding the rgb of the wh pixels currently under the kernel.
        final int[][] stack = new int[wh][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int p;
        int yi = 0;
        final int r1 = radius + 1;

        int yw = 0;
        int yp;
        int y, x, i;
        for (y = 0; y < h; ++y) {

            sum_in_r = sum_in_g = sum_in_b = sum_out_r = sum_out_g = sum_out_b = sum_r = sum_g = sum_b = 0;

            // -`radius`, ..., 0, ..`radius`
            for (i = -radius; i <= radius; ++i) {
                // Indexes outside the row are clamped: with radius 10, slots i = -10..0 all hold
                // pixel 0, and i = 1..10 hold pixels 1..10.
                p = rgba[yi + Math.min(last_x, Math.max(i, 0))];
                sir = stack[i + radius];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                // A triangle weight: radius + 1 at the centre, falling to 1 at both ends.
                rbs = r1 - Math.abs(i);

                sum_r += sir[0] * rbs;
                sum_g += sir[1] * rbs;
                sum_b += sir[2] * rbs;

                // sum_in holds the pixels right of centre and sum_out the centre and left;
                // together they let the weighted sum move one pixel in constant time.
                if (i > 0) {
                    sum_in_r += sir[0];
                    sum_in_g += sir[1];
                    sum_in_b += sir[2];
                } else {
                    sum_out_r += sir[0];
                    sum_out_g += sir[1];
                    sum_out_b += sir[2];
                }
            }

            stackpointer = radius;

            for (x = 0; x < w; ++x) {
                r[yi] = dv[sum_r];
                g[yi] = dv[sum_g];
                b[yi] = dv[sum_b];

                sum_r -= sum_out_r;
                sum_g -= sum_out_g;
                sum_b -= sum_out_b;

                // Adding wh keeps the index non-negative; the result is the slot of the leftmost
                // pixel, which leaves the window.
                stackstart = stackpointer - radius + wh;
                sir = stack[stackstart % wh];

                sum_out_r -= sir[0];
                sum_out_g -= sir[1];
                sum_out_b -= sir[2];

                if (y == 0) {
                    // vmin is filled on row 0 and reused by every later row.
                    vmin[x] = Math.min(x + radius + 1, last_x);
                }
                // The incoming pixel, at x + radius + 1 clamped to last_x, goes into the slot just
                // freed.
                p = rgba[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                sum_in_r += sir[0];
                sum_in_g += sir[1];
                sum_in_b += sir[2];

                sum_r += sum_in_r;
                sum_g += sum_in_g;
                sum_b += sum_in_b;

                ++stackpointer;
                stackpointer = stackpointer % wh;
                sir = stack[stackpointer % wh];

                sum_out_r += sir[0];
                sum_out_g += sir[1];
                sum_out_b += sir[2];

                sum_in_r -= sir[0];
                sum_in_g -= sir[1];
                sum_in_b -= sir[2];

                ++yi;
            }
            yw += w;
        }

        // The vertical pass reads the horizontal results from r, g and b and writes them back into
        // rgba.
        for (x = 0; x < w; ++x) {
            sum_in_r = sum_in_g = sum_in_b = sum_out_r = sum_out_g = sum_out_b = sum_r = sum_g = sum_b = 0;
            // yp starts radius rows above the column top. Math.max clamps negative offsets to row
            // 0, and yp stops growing once i reaches last_y, so the row used for offset i is
            // clamped to 0..last_y.
            yp = -radius * w;

            for (i = -radius; i <= radius; ++i) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = r1 - Math.abs(i);

                sum_r += r[yi] * rbs;
                sum_g += g[yi] * rbs;
                sum_b += b[yi] * rbs;

                if (i > 0) {
                    sum_in_r += sir[0];
                    sum_in_g += sir[1];
                    sum_in_b += sir[2];
                } else {
                    sum_out_r += sir[0];
                    sum_out_g += sir[1];
                    sum_out_b += sir[2];
                }

                if (i < last_y) {
                    yp += w;
                }
            }

            yi = x;
            stackpointer = radius;
            for (y = 0; y < h; ++y) {
                // The alpha byte is kept from the source pixel; only the colour channels are
                // replaced.
                rgba[yi] = (rgba[yi] & 0xff000000) | (dv[sum_r] << 16) | (dv[sum_g] << 8) | dv[sum_b];

                sum_r -= sum_out_r;
                sum_g -= sum_out_g;
                sum_b -= sum_out_b;

                stackstart = stackpointer - radius + wh;
                sir = stack[stackstart % wh];

                sum_out_r -= sir[0];
                sum_out_g -= sir[1];
                sum_out_b -= sir[2];

                if (x == 0) {
                    // vmin is reused here as row offsets, already multiplied by w; its length of
                    // max(w, h) fits both passes.
                    vmin[y] = Math.min(y + r1, last_y) * w;
                }
                p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                sum_in_r += sir[0];
                sum_in_g += sir[1];
                sum_in_b += sir[2];

                sum_r += sum_in_r;
                sum_g += sum_in_g;
                sum_b += sum_in_b;

                ++stackpointer;
                stackpointer = stackpointer % wh;
                sir = stack[stackpointer];

                sum_out_r += sir[0];
                sum_out_g += sir[1];
                sum_out_b += sir[2];

                sum_in_r -= sir[0];
                sum_in_g -= sir[1];
                sum_in_b -= sir[2];

                yi += w;
            }
        }

        // Writes into the copy or the scaled bitmap, never into the view's drawing cache.
        image.setPixels(rgba, 0, w, 0, 0, w, h);
        return image;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blurWithRenderScript(Bitmap image, int radius) {
        // Scaled down here too, so both paths blur at most 160 px on the longer side.
        if (isTooLarge(image)) {
            image = scaleDown(image);
        }
        if(renderScript == null) {
            // Built once with the application context and reused until the view detaches.
            renderScript = RenderScript.create(SyncDriveApplication.getInstance().getApplicationContext());
        }
        final Bitmap output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // Create the ScriptIntrinsicBlur
        final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        final Allocation allIn = Allocation.createFromBitmap(renderScript, image);
        final Allocation allOut = Allocation.createFromBitmap(renderScript, output);

        // Set the radius of the Blur
        blurScript.setRadius(radius);

        // Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        // Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(output);
        // Output has already been copied, so a failure while destroying the script or the
        // allocations is ignored.
        try{
            blurScript.destroy();
            allIn.destroy();
            allOut.destroy();
        }catch(Exception e){
            //Do nothing
        }
        return output;
    }

    private static boolean isTooLarge(final Bitmap image) {
        return image.getHeight() > 160 || image.getWidth() > 160;
    }

    private static Bitmap scaleDown(final Bitmap image) {
        // Example: 480x320 gives a scale of 160/480, so the result is 160x106 once the float
        // products are cast to int.
        final float scale = 160.0F / Math.max(image.getWidth(), image.getHeight());
        final int width = (int) (image.getWidth() * scale);
        final int height = (int) (image.getHeight() * scale);
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    @Override
    public void onViewAttachedToWindow(final View view) {

    }

    @Override
    public void onViewDetachedFromWindow(final View view) {

        // Setting the field to null lets the next RenderScript blur create a new context.
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }

    }

}

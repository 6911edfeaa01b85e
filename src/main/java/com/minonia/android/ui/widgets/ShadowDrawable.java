/*
 * Draws a content drawable inset by four shadow strips, each a bitmap stretched along one side of
 * the bounds. draw can first fit a box with the content's aspect ratio inside the bounds. It then
 * paints the left, right, top and bottom strips into that box, or into the full bounds, and
 * finally draws the content in the area left between the strips. Shadow bitmaps are held weakly,
 * so a piece whose bitmap has been collected is skipped. srcRect and dstRect are scratch
 * rectangles that are rewritten for each piece.
 */
package com.minonia.android.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * A ShadowDrawable Class showing shadow around the content drawable
 */
public class ShadowDrawable extends Drawable{

    /**
     * A Weak Reference of shadow image piece options
     */
    private final WeakReference<Bitmap> leftShadow, rightShadow, topShadow, bottomShadow;

    /**
     * Widths and heights of the shadow pieces
     */
    final private int leftWidth, rightWidth, topHeight, bottomHeight;

    /**
     * The image required to be shaded
     */
    private final Drawable contentDrawable;

    /**
     * Whether the content keeps its aspect ratio
     */
    private boolean keepAspectRatio = false;

    /**
     * Whether a bitmap content is drawn as a cropped bitmap instead of through the drawable
     */
    private boolean bitmapMode = false;

    /**
     * A src rectangle
     */
    private final Rect srcRect = new Rect();

    /**
     * A dst rectangle
     */
    private final Rect dstRect = new Rect();

    /**
     * Constructor of ShadowDrawable receiving shadow image pieces and settings
     *
     * @param cDrawble
     * @param leftShadow
     * @param rightShadow
     * @param topShadow
     * @param bottomShadow
     * @param leftWidth
     * @param rightWidth
     * @param topHeight
     * @param bottomHeight
     * @param keepAspectRatio
     */
    public ShadowDrawable(Drawable cDrawble,
            Bitmap leftShadow, Bitmap rightShadow, Bitmap topShadow, Bitmap bottomShadow,
            int leftWidth, int rightWidth, int topHeight, int bottomHeight, boolean keepAspectRatio) {

		this.contentDrawable = cDrawble;
        this.leftShadow = new WeakReference<Bitmap>(leftShadow);
        this.rightShadow = new WeakReference<Bitmap>(rightShadow);
        this.topShadow = new WeakReference<Bitmap>(topShadow);
        this.bottomShadow = new WeakReference<Bitmap>(bottomShadow);

        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
        this.topHeight = topHeight;
        this.bottomHeight = bottomHeight;

        this.keepAspectRatio = keepAspectRatio;


	}

	@Override
	public void draw(Canvas canvas) {

        // These four stay 0 unless the aspect fit below runs, and zeros make setBoundsOrCopy fall
        // back to the full bounds; dwidthBound and dheightBound hold right and bottom coordinates.
        int dtopBound = 0;
        int dleftBound = 0;
        int dwidthBound = 0;
        int dheightBound = 0;

        // Reset on every frame because the bitmap-mode crop in the previous draw may have moved
        // srcRect.top.
        srcRect.top = 0;
        srcRect.left = 0;


        if (keepAspectRatio) {
            int cWidth = contentDrawable.getIntrinsicWidth();
            int cHeight = contentDrawable.getIntrinsicHeight();

            if (cWidth > 0 && cHeight > 0) {
                copyBounds(dstRect);
                // scaleX is the bounds' width-to-height ratio and scaleY is the content's; for
                // bounds (0,0,300,100) and 100x100 content, scaleX 3 exceeds scaleY 1, so the box
                // becomes left 100, right 200, top 0, bottom 100, centered horizontally.
                double scaleX = Math.abs(((float)dstRect.width()) / dstRect.height()),
                       scaleY = ((float)cWidth) / cHeight;

                if (scaleX > scaleY) {
                    dleftBound = dstRect.left
                            + ((dstRect.right - dstRect.left) - Math.abs(dstRect.height() * cWidth
                                    / cHeight)) / 2;
                    dwidthBound = dleftBound + Math.abs(dstRect.height() * cWidth / cHeight);

                    dtopBound = dstRect.top;
                    dheightBound = dstRect.bottom;
                }
                else {
                    // When the bounds are narrower than the content ratio, the box is centered
                    // vertically instead and keeps the full width; integer division truncates the
                    // fitted height.
                    dtopBound = dstRect.top
                            + ((dstRect.bottom - dstRect.top) - Math.abs(dstRect.width() * cHeight
                                    / cWidth)) / 2;
                    dheightBound = dtopBound + Math.abs(dstRect.width() * cHeight / cWidth);

                    dleftBound = dstRect.left;
                    dwidthBound = dstRect.right;
                }
            }
        }

        Bitmap leftBitmap = leftShadow.get();
        if (leftBitmap != null) {
            setBoundsOrCopy(dstRect, dleftBound, dtopBound, dwidthBound, dheightBound);

            srcRect.right = leftBitmap.getWidth();
            srcRect.bottom = leftBitmap.getHeight();

            // The left strip spans leftWidth from the box's left edge and runs between the top and
            // bottom strips, so no strip paints the four corners.
            dstRect.top = dstRect.top + topHeight;
            dstRect.right = dstRect.left + leftWidth;
            dstRect.bottom = dstRect.bottom - bottomHeight;

            canvas.drawBitmap(leftBitmap, srcRect, dstRect, null);
        }
        Bitmap rightBitmap = rightShadow.get();
        if (rightBitmap != null) {
            setBoundsOrCopy(dstRect, dleftBound, dtopBound, dwidthBound, dheightBound);

            srcRect.right = rightBitmap.getWidth();
            srcRect.bottom = rightBitmap.getHeight();

            dstRect.left = dstRect.right - rightWidth;
            dstRect.top = dstRect.top + topHeight;
            dstRect.bottom = dstRect.bottom - bottomHeight;

            canvas.drawBitmap(rightBitmap, srcRect, dstRect, null);
        }
        Bitmap topBitmap = topShadow.get();
        if (topBitmap != null) {
            setBoundsOrCopy(dstRect, dleftBound, dtopBound, dwidthBound, dheightBound);

            srcRect.right = topBitmap.getWidth();
            srcRect.bottom = topBitmap.getHeight();

            // Top and bottom strips run between the side strips, covering the box width minus
            // leftWidth and rightWidth.
            dstRect.left = dstRect.left + leftWidth;
            dstRect.right = dstRect.right - rightWidth;
            dstRect.bottom = dstRect.top + topHeight;

            canvas.drawBitmap(topBitmap, srcRect, dstRect, null);
        }
        Bitmap bottomBitmap = bottomShadow.get();
        if (bottomBitmap != null) {
            setBoundsOrCopy(dstRect, dleftBound, dtopBound, dwidthBound, dheightBound);

            srcRect.right = bottomBitmap.getWidth();
            srcRect.bottom = bottomBitmap.getHeight();

            dstRect.left = dstRect.left + leftWidth;
            dstRect.right = dstRect.right - rightWidth;
            dstRect.top = dstRect.bottom - bottomHeight;

            canvas.drawBitmap(bottomBitmap, srcRect, dstRect, null);
        }

        if (contentDrawable != null) {

            setBoundsOrCopy(dstRect, dleftBound, dtopBound, dwidthBound, dheightBound);

            // Bitmap mode applies only when the content is a BitmapDrawable; any other drawable
            // goes through setBounds below even when the mode is enabled.
            if (bitmapMode && contentDrawable instanceof BitmapDrawable) {
                Bitmap  bitmap = ((BitmapDrawable)contentDrawable).getBitmap();

                // The crop keeps the full bitmap width and takes a vertically centered slice
                // matching the box's height-to-width ratio, measured before the shadow insets: a
                // 200x400 bitmap in a 100x50 box gives scale 0.5, a slice height of 100, and
                // source rows 150 to 250.
                double scale = Math.abs(((double) dstRect.height()) / dstRect.width());
                int width = bitmap.getWidth(), height = bitmap.getHeight();
                int requiredHeight = (int)(width * scale);

                // center crop behavior.
                srcRect.top = (height - requiredHeight) >> 1;
                srcRect.left = 0;
                srcRect.right = width;
                srcRect.bottom = srcRect.top + requiredHeight;

                dstRect.left = dstRect.left + leftWidth;
                dstRect.top = dstRect.top + this.topHeight;
                dstRect.right = dstRect.right - rightWidth;
                dstRect.bottom = dstRect.bottom - bottomHeight;

                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }
            else {
                // The content gets exactly the area inside the four strip sizes.
                contentDrawable.setBounds(
                        dstRect.left + leftWidth,
                        dstRect.top + topHeight,
                        dstRect.right - rightWidth,
                        dstRect.bottom - bottomHeight);

                contentDrawable.draw(canvas);
            }
        }
	}

    /**
     * Read only inside draw, so a change shows up on the next draw.
     */
    public final void enableBitmapMode(boolean enable) {
        bitmapMode = enable;
    }

    /**
     * Set up a box after checking the width and height settings
     *
     * @param rect
     * @param left
     * @param top
     * @param width
     * @param height
     */
    private void setBoundsOrCopy(Rect rect, int left, int top, int width, int height) {
        // Width and height are passed on as right and bottom; a non-positive value in either means
        // there is no fitted box, so the whole bounds are copied.
        if (width > 0 && height > 0)
            rect.set(left, top, width, height);
        else
            copyBounds(rect);
    }

    @Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	/**
	 * Returns 0, the value of PixelFormat.UNKNOWN.
	 */
	@Override
	public int getOpacity() {
		return 0;
	}
}

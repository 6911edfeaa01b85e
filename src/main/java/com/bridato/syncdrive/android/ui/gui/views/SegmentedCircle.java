/*
 * Custom View that draws one or two usage rings from a map of totals. The constructor turns photo,
 * music and document counts into arc angles. onDraw sizes everything from the display metrics: it
 * places the ring box for orientation and mode, then draws a label, the arcs and an icon. Dual
 * mode gives each content type its own arc. Single mode splits the ring into a used part and a
 * white rest using "total_percentage".
 */
package com.bridato.syncdrive.android.ui.gui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;

import java.util.Map;

/**
 * Draws segmented usage circles.
 */
public class SegmentedCircle extends View {
    /**
     * Maps keys such as "total_photos" to counts. getTotal treats a missing count key as 0, but
     * single mode reads "total_percentage" directly, so that key must be present.
     */
    private final Map<String, Integer> percentages;
    private final Paint paint;
    private final Context context;
    /**
     * Set from isTabletUi(); it selects the alternative label and icon offsets in onDraw.
     */
    boolean rightToLeft;
    boolean dualMode;
    /**
     * Whole degrees, truncated; all three stay 0 when the grand total is 0.
     */
    private int photosAngle;
    private int musicAngle;
    private int docsAngle;

    public SegmentedCircle(Context context, boolean dualMode,
                           Map<String, Integer> percentages, BaseActivityUtils baseActivityUtils) {
        super(context);
        this.context = context;
        this.dualMode = dualMode;
        this.percentages = percentages;
        paint = new Paint();
        // Call logs and contacts count toward the total but get no arc of their own, so their
        // share goes into the remainder arc. Example: photos 30, music 10, docs 20, call logs 25,
        // contacts 15 give a total of 100 and angles of 108, 36 and 72 degrees.
        int grandTotal = (getTotal("total_photos") + getTotal("total_music")
                + getTotal("total_docs") + getTotal("total_calllogs_mms") + getTotal("total_contacts"));
        if (grandTotal != 0) {
            // 360 times a count stays within int only for counts up to 5,965,232.
            photosAngle = (360 * getTotal("total_photos")) / grandTotal;
            musicAngle = (360 * getTotal("total_music")) / grandTotal;
            docsAngle = (360 * getTotal("total_docs")) / grandTotal;
        }
        rightToLeft = baseActivityUtils.isTabletUi();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Sizes come from the whole display, not from this view's measured bounds.
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        int dimensionToScale = Math.min(widthPixels, heightPixels);
        // Example: on a 1080x1920 display at density 3, size is 1080 minus 60, which gives 1020,
        // and the stroke is 25.5 pixels.
        float size = dimensionToScale - (20 * dm.density); // 10 dp padding on all sides
        paint.setStrokeWidth(size / 40);
        paint.setStyle(Paint.Style.STROKE); // wireframe
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); //anti-alias
        // The box is a square of size/2, and the inset of size/8 on each side leaves a ring
        // diameter of size/4. With size 1020 the ring spans 127.5 to 382.5.
        RectF circleBounds = new RectF(0f, 0f, size / 2, size / 2); // default bounds in portrait
        boolean isLandscape = isLandscape();
        // In landscape the box's right edge sits at two fifths of the screen width, computed in
        // integer division.
        if (isLandscape) {
            // half +/- size in landscape for positioning
            circleBounds = new RectF((widthPixels * 2 / 5) - (size / 2), 0f, (widthPixels * 2 / 5), size / 2);
        }
        if (this.dualMode) {
            if (isLandscape) {
                // Dual mode replaces the landscape box: it starts at eleven twentieths of the
                // width in landscape and takes the second half of size in portrait.
                circleBounds = new RectF(widthPixels * 11 / 20, 0f,
                        (widthPixels * 11 / 20) + (size / 2), size / 2);
            } else {
                circleBounds = new RectF(size / 2, 0f, size, size / 2);
            }
        }

        circleBounds.inset(size / 8, size / 8);

        boolean isTabletOnLandscape = isLandscape();
        String myUsageString = context.getResources().getString(R.string.my_usage);
        String comparedUsageString = context.getResources().getString(
                R.string.compared_usage);

        if (this.dualMode) {
            // In case of dual mode, draw the label of the usage circle
            Paint white = new Paint();
            white.setColor(Color.WHITE);
            white.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.usage_text_size));
            white.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Labels sit at y = size/15; the x offset depends on the landscape and rightToLeft
            // combination.
            if(isTabletOnLandscape && rightToLeft)
                canvas.drawText(myUsageString, (widthPixels * 2 / 5) - (size / 2) + size * 9 / 50, size / 15, white);
            else if(isTabletOnLandscape)
                canvas.drawText(myUsageString, (widthPixels * 2 / 5) - (size / 2) + size / 8, size / 15, white);
            else if(rightToLeft)
                canvas.drawText(myUsageString, size * 9 / 50, size / 15, white);
            else
                canvas.drawText(myUsageString, size / 10, size / 15, white);

        } else {
            Paint white = new Paint();
            white.setColor(Color.WHITE);
            white.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.usage_text_size));
            white.setFlags(Paint.ANTI_ALIAS_FLAG);
            if (isTabletOnLandscape && rightToLeft )
                canvas.drawText(comparedUsageString, (widthPixels * 33 / 50), size / 15, white);
            else if(isTabletOnLandscape)
                canvas.drawText(comparedUsageString, (widthPixels * 5 / 8), size / 15, white);
            else if(rightToLeft)
                canvas.drawText(comparedUsageString, size * 7 / 10f, size / 15, white);
            else
                canvas.drawText(comparedUsageString, (float)(size * 9.5 / 14), size / 15, white);
        }

        if (this.dualMode) {
            // In case of dual mode, draw one segment per content type

            // Draw for photos
            paint.setColor(context.getResources().getColor(
                    R.color.photos_segment));
            // Arcs start at 0 degrees (the 3 o'clock position) and run clockwise back to back:
            // photos, music, docs, then the remainder to 360.
            canvas.drawArc(circleBounds, 0, photosAngle, false, paint);

            // Draw for music
            paint.setColor(context.getResources().getColor(
                    R.color.music_segment));
            canvas.drawArc(circleBounds, photosAngle, musicAngle, false,
                    paint);

            // Draw for docs
            paint.setColor(context.getResources().getColor(
                    R.color.docs_segment));
            canvas.drawArc(circleBounds, photosAngle + musicAngle,
                    docsAngle, false, paint);

            // Draw the remainder of the circle
            paint.setColor(context.getResources().getColor(
                    R.color.other_segment));
            // Truncating the angles makes the remainder take up the lost fractions, so the four
            // arcs always add up to exactly 360.
            canvas.drawArc(circleBounds, photosAngle + musicAngle
                    + docsAngle, 360 - (photosAngle + musicAngle + docsAngle), false, paint);
        } else {
            // In case of single mode, draw the used part and the rest in white
            int angle = Math.round(percentages.get("total_percentage") * 360 / 100f);
            // The used angle computed just above rounds percentage*360/100: 37 gives 133.2, so 133
            // degrees are drawn in the used colour and the white arc covers the other 227.
            paint.setColor(context.getResources().getColor(R.color.used_segment));
            canvas.drawArc(circleBounds, 0, angle, false, paint);
            paint.setColor(Color.WHITE);
            canvas.drawArc(circleBounds, angle, 360 - angle, false, paint);
        }

        // The icon is decoded from resources on every draw.
        Bitmap bitmapIcon = BitmapFactory.decodeResource(this.context
                .getResources(), R.drawable.usage_icon);
        // One icon goes on the left ring in every mode, and dual mode adds a second one offset to
        // the right ring.
        isTabletOnLandscape = isLandscape();
        // Draw for icon on left circle
        if(isTabletOnLandscape && rightToLeft)
            canvas.drawBitmap(bitmapIcon, Math.round(widthPixels / 4),
                    Math.round(size * 23 / 100), paint);
        else if(isTabletOnLandscape)
            canvas.drawBitmap(bitmapIcon, Math.round(((widthPixels * 2 / 5) - (size / 2))+ (17 * size / 80)),
                    Math.round(17 * size / 80), paint);
        else if (rightToLeft)
            canvas.drawBitmap(bitmapIcon, Math.round(6* size / 25), Math.round(size * 23 / 100), paint);
        else
            canvas.drawBitmap(bitmapIcon, Math.round(17 * size / 80), Math.round(17 * size / 80), paint);
        if (this.dualMode) {
            // Draw for icon on right circle
            if(isTabletOnLandscape && rightToLeft)
                canvas.drawBitmap(bitmapIcon, Math.round((widthPixels * 3 / 4) - size / 9),
                        Math.round(size * 23 / 100), paint);
            else if(isTabletOnLandscape)
                canvas.drawBitmap(bitmapIcon, Math.round((widthPixels * 11 / 20) + (17 * size / 80)),
                        Math.round(17 * size / 80), paint);
            else if( rightToLeft)
                canvas.drawBitmap(bitmapIcon,
                        Math.round(size / 2 + 6 * size / 25),
                        Math.round(size * 23 / 100), paint);
            else
                canvas.drawBitmap(bitmapIcon, Math.round(size / 2 + 17 * size / 80),
                    Math.round(17 * size / 80), paint);
        }

        canvas.save();
    }

    // Helper method for orientation checking
    private boolean isLandscape() {
        boolean isTabletOnLandscape = false;
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isTabletOnLandscape = true;
        }
        return isTabletOnLandscape;
    }

    /**
     * Returns 0 for a key missing from the map, so an absent content type gives an empty arc.
     */
    private int getTotal(String resource) {

        int total = (this.percentages.containsKey(resource)) ? this.percentages.get(resource) : 0;
        return total;
    }
}

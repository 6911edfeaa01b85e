/*
 * Draws a ring chart inside the largest centered square of the view. The stroke width and fallback
 * color come from XML attributes. When the adapter has entries, each ContactView becomes an arc
 * sized by its share of the adapter total. With no adapter or an empty one, a full ring is drawn
 * in the fallback color. setAdapter is the only place this view invalidates itself, so data
 * changed inside an existing adapter is not redrawn here.
 */
package com.bridato.syncdrive.android.ui.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;

public class PieChartView extends View {
    /**
     * Default stroke in pixels, used when the strokeWidth attribute is absent.
     */
    private int strokeWidth = 160;
    private int color;
    private ContactViewAdapter adapter;

    public PieChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.PieChartView, 0, 0);
        try {
            strokeWidth = (int) styledAttributes.getDimension(R.styleable.PieChartView_strokeWidth,
                    strokeWidth);
            color = styledAttributes.getColor(R.styleable.PieChartView_color, Color.DKGRAY);
        } finally {
            styledAttributes.recycle();
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        int x = getWidth();
        int y = getHeight();

        // For example, a 400x300 view gives size 300, and the square is shifted 50 px right to
        // center it.
        int size = getWidth() > getHeight() ? getHeight() : getWidth();

        RectF rect = new RectF(0, 0, size, size);
        if(x > size) {
        	rect.offset((x-size)/2, 0);
        } else {
        	rect.offset(0, (y-size)/2);
        }

        // Insetting by half the stroke keeps the stroke inside the square. With size 300 and
        // stroke 160, the arc path runs from 80 to 220.
        rect.inset(strokeWidth / 2, strokeWidth / 2);


        if (adapter != null && !adapter.isEmpty()) {
            drawSegments(canvas, rect);
        } else {
            Paint paint = createPaint(strokeWidth);
            paint.setColor(color);
            canvas.drawArc(rect, 0, 360, false, paint);
        }
    }

    private void drawSegments(final Canvas canvas, final RectF rect) {
        Paint paint = createPaint(strokeWidth);

        float total = adapter.getTotal();
        // A zero total draws nothing, not even the fallback ring.
        if (total > 0) {
            float angleProportion = 360.0f / total;

            // -90 degrees is the top of the circle, and 270 - start always sweeps to 270, the same
            // point one turn later. For counts 1 and 3 (total 4, 90 degrees per unit), the first
            // arc sweeps 360 from -90. The second starts at 0 and sweeps 270, covering three
            // quarters of the first.
            float start = -90;
            for (int i = 0; i < adapter.getCount(); ++i) {
                ContactView v = adapter.getContact(i);
                paint.setColor(v.getColor());

                // Each segment runs to the end of the circle; the following segments draw over the rest.
                canvas.drawArc(rect, start, 270 - start, false, paint);

                start += v.getCount() * angleProportion;
            }
        }
    }

    /**
     * A stroke style makes drawArc produce a ring rather than filled wedges.
     */
    private static Paint createPaint(final int strokeWidth) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        return paint;
    }

    public final void setAdapter(final ContactViewAdapter value) {
        adapter = value;

        invalidate();
    }

    public final ContactViewAdapter getAdapter() {
        return adapter;
    }
}

/*
 * This drawable draws a shape filled with one color, an optional border in a slightly darker tone,
 * and text centered over it. Instances come only from newBuilder, whose Builder starts with
 * defaults and collects settings. buildRound then fixes an oval shape, the color and the text, and
 * passes the builder to the private constructor. The constructor copies the builder's values into
 * final fields and prepares the text and border paints. draw paints the shape through the
 * superclass, then the border, then the text. A width, height or font size of -1 means it is
 * derived from the bounds at draw time.
 */
package com.bridato.syncdrive.android.ui.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final int height;
    private final int width;
	private final int color;
    private final int borderWidth;
    private final float radius;
    private final Paint textPaint;
    private final Paint borderPaint;
    private final int fontSize;
    private final RectShape shape;

    /**
     * Reads the builder only once, so changing the builder afterwards does not affect this
     * drawable.
     */
    private TextDrawable(Builder builder) {
        super(builder.shape);
        // shape properties
        shape = builder.shape;
        height = builder.width;
        width = builder.height;
        radius = builder.radius;
        // text and color
        text = (builder.upperCase ? builder.text.toUpperCase() : builder.text);
        color = builder.color;
        fontSize = builder.fontSize;
        // text paint settings
        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setStyle(Style.FILL);
        textPaint.setTypeface(builder.typeface);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setStrokeWidth(builder.strokeWidth);
        // border paint settings
        borderWidth = builder.strokeWidth;
        borderPaint = new Paint();
        borderPaint.setColor(halfToneColor(color));
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        // drawable paint color
        getPaint().setColor(color);
    }

    /**
     * Each RGB channel is scaled by 0.9 and truncated, and the result is opaque because alpha is
     * not carried over. Example: (200, 100, 50) becomes (180, 90, 45).
     */
    private int halfToneColor(final int color) {
        final float[] HALF_TONE_COEFICIENTS = { 0.9f, 0.9f, 0.9f };
        int halfToneColor = Color.rgb((int) (Color.red(color) * HALF_TONE_COEFICIENTS[0]),
                (int) (Color.green(color) * HALF_TONE_COEFICIENTS[1]),
                (int) (Color.blue(color) * HALF_TONE_COEFICIENTS[2]));
        return halfToneColor;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        final Rect r = getBounds();
        // draw border
        if (borderWidth > 0) {
            final RectF rect = new RectF(getBounds());
            rect.inset(borderWidth/2, borderWidth/2);
            if (shape instanceof OvalShape) {
            	canvas.drawOval(rect, borderPaint);
            } else if(shape instanceof RoundRectShape) {
            	canvas.drawRoundRect(rect, radius, radius, borderPaint);
            } else {
            	canvas.drawRect(rect, borderPaint);
            }
        }
        // draw text
        final int count = canvas.save();
        canvas.translate(r.left, r.top);
        final int w = width < 0 ? r.width() : width;
        final int h = height < 0 ? r.height() : height;
        // Automatic size is half the smaller side. Example: 100 by 60 gives a text size of 30.
        if (fontSize < 0) {
        	textPaint.setTextSize(Math.min(w, h)/2);        	
        } else {
        	textPaint.setTextSize(fontSize);
        }
        // Ascent is negative and descent positive, so subtracting their average centers the glyphs
        // vertically. Example: ascent -30, descent 8 and h of 60 give a baseline of 30 + 11 = 41.
        final float baseline = h/2 - (textPaint.descent() + textPaint.ascent())/2;
        canvas.drawText(text, w/2, baseline, textPaint);
        canvas.restoreToCount(count);
    }

    /**
     * Alpha and the color filter reach only the text paint; the filled shape and the border are
     * unaffected.
     */
    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * When the size was left at -1, this reports -1, which for a Drawable means it has no
     * intrinsic size.
     */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * Exposes only the shape-building interface, so callers reach the config methods through
     * withBorder and return through toShapeBuilder.
     */
    public static IShapeBuilder newBuilder() {
        return new Builder();
    }

    /**
     * A single object implements all three interfaces, so every interface switch returns the same
     * builder and its state.
     */
    public static class Builder implements IConfigBuilder, IShapeBuilder, IBuilder {

        String text;
        int width;
        int height;
        public int textColor;
        public float radius;
        int fontSize;
        int strokeWidth;
        int color;
        RectShape shape;
        Typeface typeface;
        boolean bold;
        boolean upperCase;

        private Builder() {
            text = "";
            color = Color.GRAY;
            textColor = Color.WHITE;
            height = -1;
            width = -1;
            shape = new RectShape();
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            fontSize = -1;
            strokeWidth = 0;
            bold = false;
            upperCase = false;
        }

        @Override
        public final IConfigBuilder setFontSize(final int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        @Override
        public final IConfigBuilder setBold() {
            this.bold = true;
            return this;
        }

        @Override
        public final IConfigBuilder withBorder() {
            return this;
        }

        @Override
        public final IShapeBuilder toShapeBuilder() {
            return this;
        }

        /**
         * The shape is always replaced with an oval, whatever was set before. Each call builds a
         * new drawable from the builder's current state.
         */
        @Override
        public final TextDrawable buildRound(final String text, final int color) {
            this.shape = new OvalShape();
            this.color = color;
            this.text = text;
            return new TextDrawable(this);
        }

    }

    public interface IBuilder {
    }

    public interface IConfigBuilder {
        public IConfigBuilder setFontSize(int textSize);
        public IConfigBuilder setBold();
        public IShapeBuilder toShapeBuilder();
    }

    public interface IShapeBuilder {

        public IConfigBuilder withBorder();

        public TextDrawable buildRound(String text, int color);
    }

}

/*
 * Draws a horizontal capacity bar as one layered drawable: a full-width background layer plus one
 * left-clipped gradient layer per item. Each item layer is clipped to the running total of sizes,
 * so the segments sit end to end. addItem, clearItems and setMaxCapacity change the items, the
 * running total or the capacity, then rebuild the layer stack through refreshItems, which posts a
 * redraw. onSizeChanged keeps the padded bounds that onDraw applies to the stack on every draw.
 */
package com.att.android.digitallocker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A bar that pictorially represents the overall capacity on the device and how much of it is being
 * used by each category of items.
 */
public class CapacityBar extends View {

	private static final String TAG = "CapacityBar";
	
	private static final boolean DEBUG = false;
	
    private static final int DEFAULT_HEIGHT = 40;  // in pixels
    
    private static final float CORNER_RADIUS = 6f;  // in pixels
    
    private static final float START_GRADIENT_ADJUST = 0.4f;
    private static final float END_GRADIENT_ADJUST = 0.16f;
    
    /**
     * Full level of a ClipDrawable; a layer at this level shows across the whole bar.
     */
    private static final int MAX_LEVEL = 10000;
    
    private Rect mBoundsRect = new Rect();
    
    private long mMaxCapacity;
    /**
     * Sum of all item sizes, kept in step by addItem and clearItems; the bar's scale uses the
     * larger of this and mMaxCapacity.
     */
    private long mTotalItemSize;
    
    private List<Item> mItemList = new ArrayList<Item>();
    private Drawable mBackgroundDrawable;
    private Drawable mDrawable;
    
    private Comparator<Item> mItemLabelComparator = new Comparator<Item>() {
    	public int compare(Item i0, Item i1) {    		
    		return i0.mLabel.compareToIgnoreCase(i1.mLabel);
    	}
    };
    
    private Comparator<Item> mItemSizeComparator = new Comparator<Item>() {
    	public int compare(Item i0, Item i1) {
    		// Orders larger sizes first.
    		return (int) (i1.mSize - i0.mSize);
    	}
    };
    
    public CapacityBar(Context context) {
    	super(context);
    	initCapacityView(context);
    }
    
    public CapacityBar(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	initCapacityView(context);
    }
    
    public CapacityBar(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	initCapacityView(context);
    }
    
    public void clearItems() {
    	mItemList.clear();
    	mTotalItemSize = 0L;
    	refreshItems();
    }
    
    /**
     * Adds the item to the capacity bar.
     * 
     * @param label
     * @param color
     * @param size
     */
    public void addItem(String label, int color, long size) {
    	// Negative sizes count as zero, so the running total never shrinks.
    	if (size < 0L) {
    		size = 0L;
    	}
    	mItemList.add(new Item(label, color, size));
    	mTotalItemSize += size;
    	refreshItems();
    }
    
    /**
     * Sets the maximum capacity that the capacity bar will represent.
     * 
     * @param max the maximum capacity in bytes. 
     */
    public void setMaxCapacity(long max) {
    	if (max < 0L) {
    		max = 0L;
    	}
    	// Rebuilds only on a real change, so repeated calls with the same value do nothing.
    	if (max != mMaxCapacity) {
    		mMaxCapacity = max;
        	refreshItems();
    	}
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = measureWidth(widthMeasureSpec);
    	int height = measureHeight(heightMeasureSpec);
    	setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Bounds exclude the padding plus one more pixel on the right and bottom.
    	mBoundsRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight() - 1, h - getPaddingBottom() - 1);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if (mDrawable != null) {
    		Log.d(TAG, "drawing mDrawable");
    		mDrawable.setBounds(mBoundsRect);
    		mDrawable.draw(canvas);
    	}
    }
    
    private void initCapacityView(Context context) {
    	// Background layer at full level, so it spans the whole bar under the item layers.
    	mBackgroundDrawable = createItemDrawable(0xFF5A5D5A, 10000);
    	refreshItems();
    }
    
    /**
     * Rebuilds the layer stack from scratch with cumulative levels. With capacity 1000 and items
     * of 200 then 300, the factor is 10000/1000 = 10. The first layer gets level 2000 (left 20%)
     * and the second gets 5000 (left 50%).
     */
    private void refreshItems() {
    	List<Drawable> layers = new ArrayList<Drawable>();
    	layers.add(mBackgroundDrawable);
    	
    	// When items outgrow the capacity, the total becomes the scale, so the last layer reaches
    	// exactly full level. With both at zero the factor is 0 and every layer has level 0.
    	long max = Math.max(mMaxCapacity, mTotalItemSize);
    	float factor = (max > 0L) ? MAX_LEVEL / (float) max : 0.0f;
    	long cumulativeSize = 0L;
    	for (Item item : mItemList) {
    		cumulativeSize += item.mSize;
    		int level = (int) (cumulativeSize * factor);
    		Log.d(TAG, "  item: " + item + " (level=" + level + ")");
    		// Each item's drawable is built once and afterwards only re-leveled.
    		if (item.mDrawable == null) {
    			item.mDrawable = createItemDrawable(item.mColor, level);
    		} else {
    			item.mDrawable.setLevel(level);
    		}
    		// Inserting at index 1 puts each later, longer layer under the earlier ones, since
    		// LayerDrawable paints higher indices on top. The shorter earlier layers stay visible
    		// as the leading segments.
    		layers.add(1, item.mDrawable);
    	}
    	mDrawable = new LayerDrawable(layers.toArray(new Drawable[layers.size()]));
    	postInvalidate();
    }
    
    private int measureWidth(int measureSpec) {
    	int specMode = MeasureSpec.getMode(measureSpec);
    	int specSize = MeasureSpec.getSize(measureSpec);
    	int result;
    	if (specMode == MeasureSpec.EXACTLY) {
    		result = specSize;
			Log.d(TAG, "measureSpec says width should be EXACTLY " + specSize);
    	} else {
    		// AT_MOST and UNSPECIFIED both take the spec size, so the bar uses all the width
    		// offered; the min below leaves it unchanged.
    		int maxWidth = specSize;
    		Log.d(TAG, "calculating width where specSize is " + specSize);
    		result = maxWidth;
        	if (specMode == MeasureSpec.AT_MOST) {
        		result = Math.min(result, specSize);
        	}
    	}
    	return result;
    }
    
    private int measureHeight(int measureSpec) {
    	int specMode = MeasureSpec.getMode(measureSpec);
    	int specSize = MeasureSpec.getSize(measureSpec);
    	int result;
    	if (specMode == MeasureSpec.EXACTLY) {
    		result = specSize;
    	} else {
    		// Default 40 px plus vertical padding, e.g. padding 4 and 4 gives 48, cut to the limit
    		// under AT_MOST.
    		result = DEFAULT_HEIGHT + getPaddingTop() + getPaddingBottom();
    		if (specMode == MeasureSpec.AT_MOST) {
    			result = Math.min(result, specSize);
    		}
    	}
    	return result;
    }
    
    private Drawable createItemDrawable(int color, int level) {
    	int startColor = getGradientColor(color, START_GRADIENT_ADJUST);
    	int endColor = getGradientColor(color, END_GRADIENT_ADJUST);
    	return createItemDrawable(startColor, color, endColor, level);
    }
    
    private Drawable createItemDrawable(int startColor, int centerColor, int endColor, int level) {
    	// Top-to-bottom gradient: the lightened start color, the item color in the middle, then
    	// the slightly lightened end color.
    	GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {startColor, centerColor, endColor});
    	gradientDrawable.setCornerRadius(CORNER_RADIUS);
    	// Clips horizontally from the left, so the level sets how much of the width shows,
    	// measured from the left edge.
    	ClipDrawable drawable = new ClipDrawable(gradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
    	drawable.setLevel(level);
    	return drawable;
    }
    
    /**
     * Moves a 0–255 channel toward 255 for a positive adjust and toward 0 for a negative one. E.g.
     * 100 with 0.4 gives 100 + (int)(155 × 0.4) = 162, and with 0.16 gives 100 + 24 = 124.
     */
    private static int calculateGradiant(int colorValue, float gradientAdjust) {
    	int result = colorValue;
    	if (gradientAdjust > 0.0f) {
    		result += (int) ((255 - colorValue) * gradientAdjust);
    	} else if (gradientAdjust < 0.0f) {
    		result += (int) (colorValue * gradientAdjust);
    	}
    	return result;
    }
    
    private static int getGradientColor(int color, float gradientAdjust) {
    	// Alpha is kept; only red, green and blue are shifted.
    	return Color.argb(Color.alpha(color),
    			          calculateGradiant(Color.red(color), gradientAdjust),
    			          calculateGradiant(Color.green(color), gradientAdjust),
    			          calculateGradiant(Color.blue(color), gradientAdjust));
    }
    
    /**
     * Per-item record; mDrawable caches the clip layer that refreshItems builds and re-levels.
     */
    private static class Item {
    	
    	String mLabel;
    	int mColor;
    	long mSize;
    	Drawable mDrawable;
    	
    	Item(String label, int color, long size) {
    		mLabel = label;
    		mColor = color;
    		mSize = size;
    	}
    	
    	public String toString() {
    		StringBuilder sb = new StringBuilder();
    		sb.append(getClass().getName())
    		  .append(" [mLabel=").append(mLabel)
    		  .append(",mColor=").append(mColor)
    		  .append(",mSize=").append(mSize)
    		  .append("]");
    		return sb.toString();
    	}
    	    	
    }
    
}

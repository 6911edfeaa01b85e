/*
 * Draws one dot per page in a centered row, with the current page filled in the active paint. When
 * the row is wider than the view, it shrinks to as many dots as fit and the current page is mapped
 * proportionally. setPageCount and setCurrentPage only store values for the next draw.
 */
package com.att.android.digitallocker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager control that displays a series of circles (just like the iPhone).
 */
public class PageView extends View {
	
	private static final String TAG = "DigitalLocker.PageView";
	
	public static final float DOT_DIAMETER = 12f;
	public static final float DOT_OUTLINE = 1f;
	public static final float DOT_DISTANCE = 28f;
	
	/**
	 * Static, so every PageView shares these three paints.
	 */
	private static final Paint outlinePaint = new Paint();
	private static final Paint nonActivePaint = new Paint();
	private static final Paint activePaint = new Paint();

	static {
		outlinePaint.setColor(0xFF000000);
		nonActivePaint.setColor(0xFF555555);
		activePaint.setColor(0xFFFFFFFF);
	}
	
	private int pageCount;
	private int currentPage;
	
	public PageView(Context context) {
		super(context);
	}

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public int getPageCount() {
		return pageCount;
	}
	
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override protected void onDraw(Canvas canvas) {
		
		int localPageCount = pageCount;
		int localCurrentPage = currentPage;
		float localWidth = getWidth();
		
		float specifiedWidth = (localPageCount - 1) * DOT_DISTANCE + DOT_DIAMETER;
		
		// Too many dots to fit: show fewer and scale the active one accordingly
		if (specifiedWidth > localWidth) {
			
			// E.g. width 100 and 10 pages: the row needs 9×28+12 = 264, so (100−12)/28+1 = 4.14
			// gives 4 dots, and page 5 maps to round(4/10×5) = 2.
			int newPageCount = (int)((localWidth - DOT_DIAMETER)/DOT_DISTANCE + 1);
			
			int newCurrentPage = Math.min(Math.round((float)newPageCount / localPageCount * localCurrentPage), newPageCount - 1);
			
			localPageCount = newPageCount;
			localCurrentPage = newCurrentPage;
			specifiedWidth = localWidth;
		}

		int xstart = 0;

		// Centers the row and moves to the first dot's center; in the example above, 50 − 50 + 6 =
		// 6.
		xstart = (int)localWidth / 2 - (int)specifiedWidth / 2 + (int)(DOT_DIAMETER / 2);
		for (int i = 0; i < localPageCount; i++) {
			Paint fillPaint = null;
			if (i == localCurrentPage) {
				fillPaint = activePaint;
			} else {
				fillPaint = nonActivePaint;
			}
			// Outline circle of diameter 12, then a fill with a radius 1 pixel smaller on top of
			// it, both centered at y = 7.
			canvas.drawCircle(xstart, 7, DOT_DIAMETER / 2, outlinePaint);
			canvas.drawCircle(xstart, 7, DOT_DIAMETER / 2 - DOT_OUTLINE, fillPaint);
			xstart = (int)(xstart + DOT_DISTANCE);
		}
	}
	
}

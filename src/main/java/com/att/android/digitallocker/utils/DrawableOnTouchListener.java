/*
 * Lets a TextView react to taps on its right-hand compound drawable. The constructor captures that
 * drawable once, and onTouch hands ACTION_DOWN events landing near it to the subclass's
 * onDrawableTouch.
 */
package com.att.android.digitallocker.utils;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DrawableOnTouchListener implements View.OnTouchListener {

	Drawable mDrawable;

	// Make touch target for Drawable larger
	private int deltaY = 20;
	private int deltaX = 30;

	public DrawableOnTouchListener(TextView v) {
		final Drawable[] compoundDrawables = v.getCompoundDrawables();
		// Compound drawables are ordered left, top, right, bottom, so index 2 is the right one.
		if (compoundDrawables != null && compoundDrawables.length == 4)
			mDrawable = compoundDrawables[2];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && mDrawable != null) {
			final int xPos = (int) event.getX();
			final int yPos = (int) event.getY();
			final Rect bounds = mDrawable.getBounds();
			// The hit area widens the drawable by 30 pixels sideways and 20 vertically; any other
			// touch returns false unconsumed.
			if (xPos >= (v.getWidth() - bounds.width() - deltaX)
					&& xPos <= (v.getWidth() - v.getPaddingRight() + deltaX)
					&& yPos >= (v.getPaddingTop() - deltaY)
					&& yPos <= (v.getHeight() - v.getPaddingBottom() + deltaY)) {
				return onDrawableTouch(event);
			}
		}
		return false;
	}

	public abstract boolean onDrawableTouch(MotionEvent event);

}

/*
 * Checkbox that hides its standard button and, after the normal drawing, paints a custom drawable
 * in the current drawable state. The drawable sits one intrinsic width in from the left edge.
 */
package com.att.android.digitallocker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.att.android.digitallocker.R;

public class GroupCheckbox extends CheckBox {

	private final Drawable button;
	
	public GroupCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		button = getResources().getDrawable(R.drawable.custom_check_box);
		// Hide the default button; the custom one is drawn in onDraw
		try {
			// Failures here are ignored; the custom drawable is still drawn.
			setButtonDrawable(android.R.color.transparent);
		} catch (Exception e) {
		}
	}
	
    @Override protected void onDraw(Canvas canvas) {	
    	
        super.onDraw(canvas);
        
        if (button != null) {
            button.setState(getDrawableState());
        	
        	int lWidth = button.getIntrinsicHeight();
        	int lHeight = button.getIntrinsicWidth();
        	// Offset right by one intrinsic width and down by an eighth of the intrinsic height;
        	// e.g. 32×32 gives (32, 4, 64, 36).
        	button.setBounds(lHeight, lWidth / 8, lHeight * 2, lWidth / 8 + lWidth);
            button.draw(canvas);
        }	    	
    	
    }

}

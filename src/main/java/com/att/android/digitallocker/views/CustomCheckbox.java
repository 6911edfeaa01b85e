/*
 * Checkbox whose onDraw paints only a fixed custom drawable in the current drawable state, without
 * the superclass drawing. The drawable sits at the left edge, shifted down by half its intrinsic
 * height.
 */
package com.att.android.digitallocker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.att.android.digitallocker.R;

public class CustomCheckbox extends CheckBox {

	private final Drawable button;
	
	public CustomCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		button = getResources().getDrawable(R.drawable.custom_check_box);
	}
	
    @Override protected void onDraw(Canvas canvas) {
    	
        if (button != null) {
            button.setState(getDrawableState());
        	
        	// E.g. a 32×32 drawable gets bounds (0, 16, 32, 48).
        	int lWidth = button.getIntrinsicHeight();
        	int lHeight = button.getIntrinsicWidth();
        	button.setBounds(0, lWidth / 2, lHeight, lWidth / 2 + lWidth);
            button.draw(canvas);
        }	    	
    	
    }

}

/*
 * An ImageView whose measured height follows its width times aspectRatio when that ratio is
 * positive; otherwise normal ImageView measuring applies. The ratio starts at 0.0, which selects
 * the default path.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DynamicHeightImageView extends ImageView 
{
	private double aspectRatio;
	
	public DynamicHeightImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public DynamicHeightImageView(Context context) 
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		if (aspectRatio > 0.0) 
		{
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// A width of 400 with a ratio of 0.75 gives a height of 300; the cast drops any
			// fraction.
			int height = (int) (width * aspectRatio);
			setMeasuredDimension(width, height);
		} 
		else 
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}

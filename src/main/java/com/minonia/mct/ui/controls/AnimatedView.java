/*
 * An ImageView subclass that adds no behaviour of its own. Its three constructors mirror
 * ImageView's, so it can be built in code or inflated from layout XML, with or without a default
 * style attribute.
 */
package com.minonia.mct.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A discrete image view
 */
public class AnimatedView extends ImageView {

	public AnimatedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedView(Context context) {
		super(context);
	}
	
}

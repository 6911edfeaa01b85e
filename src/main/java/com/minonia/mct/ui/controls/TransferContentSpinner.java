/*
 * A Spinner subclass that adds no behaviour of its own. Its three constructors mirror Spinner's,
 * so it can be created in code or inflated from layout XML, with or without a default style
 * attribute.
 */
package com.minonia.mct.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner based off the Spinner control. 
 */
public class TransferContentSpinner extends Spinner {

	public TransferContentSpinner(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This two-argument form is the one the layout inflater calls when the view is declared in
	 * XML.
	 */
	public TransferContentSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransferContentSpinner(Context context) {
		super(context);
	}


}

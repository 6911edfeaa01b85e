/*
 * Image view that draws its image rotated 30 degrees about the view's top-left origin.
 */
package com.att.android.digitallocker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;

public class MediaItemView extends  ImageView {

	private Matrix mMatrix;

	public MediaItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public MediaItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public MediaItemView(Context context) {
		super(context);
		initialize();
	}

	private void initialize() {
		Log.i("INITIALIZE-", ""+mMatrix);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMatrix = new Matrix();
		mMatrix.setRotate(30f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Save and restore confine the rotation to this view's own drawing, so later drawing on
		// the same canvas is not rotated.
		canvas.save();
		canvas.rotate(30f);
		super.onDraw(canvas);
		canvas.restore();
	}

}

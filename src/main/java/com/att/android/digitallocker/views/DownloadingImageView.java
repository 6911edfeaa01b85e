/*
 * Frame layout that creates one ImageView filling it and centered within it. The inner view takes
 * its scale type from a styled attribute, and the image getters and setters forward to it.
 */
package com.att.android.digitallocker.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;

/**
 * Provides a view that wraps a centered image view and displays an image in it.
 */
public class DownloadingImageView extends FrameLayout {

    private static final String TAG = "DigitalLockerApplication.DownloadingImageView";

    private ImageView mImageView;
    
    public DownloadingImageView(Context context) {
    	super(context);
        init(context, null);
    }
    
    public DownloadingImageView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	// Reads the attribute with no namespace only to log it; this constructor needs non-null
    	// attrs.
    	String defaultImage = attrs.getAttributeValue(null, "defaultImage");
    	Log.i(TAG, "defaultImage = " + defaultImage);
        init(context, attrs);
    }
        
    public void showProgress() {
    }
    
    public void hideProgress() {
    }
    
    public Drawable getDrawable() {
    	return mImageView.getDrawable();
    }
    
    public void setImageBitmap(Bitmap bitmap) {
    	// Size logging happens only when the application's DEBUG flag is set.
    	if (DigitalLockerApplication.DEBUG) {
			Log.d(TAG, "setting image bitmap [" + bitmap + "]");
    		Log.d(TAG, "  image view size = " + mImageView.getWidth() + "x" + mImageView.getHeight());  
	    	if (bitmap != null) {
	    		Log.d(TAG, "  bitmap size = " + bitmap.getWidth() + "x" + bitmap.getHeight());
	    	}
    	}
    	mImageView.setImageBitmap(bitmap);
    }
    
    public void setImageDrawable(Drawable drawable) {
    	mImageView.setImageDrawable(drawable);
    }
    
    public void setImageResource(int resId) {
    	mImageView.setImageResource(resId);
    }
    
    public void setImageUri(Uri uri) {
    	mImageView.setImageURI(uri);
    }
    
    private void init(Context context, AttributeSet as) {
    	// Fill-parent with center gravity, so the image view covers the whole frame.
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	params.gravity = Gravity.CENTER;
		mImageView = new ImageView(context);
    	mImageView.setLayoutParams(params);
    	// With null attrs, as from the one-argument constructor, the array holds defaults and
    	// index 0 reads as 0.
    	TypedArray a = context.obtainStyledAttributes(as, R.styleable.DownloadingImageView);
    	int scaleTypeInt = a.getInt(0, 0);
    	// Recycled right after reading, since only the one int is needed.
    	a.recycle();
    	// The int is an ordinal into ScaleType.values(). The default 0 picks the first constant,
    	// and a value past the last one throws ArrayIndexOutOfBoundsException.
    	ImageView.ScaleType scaleType = ImageView.ScaleType.values()[scaleTypeInt];
    	mImageView.setScaleType(scaleType);
    	addView(mImageView);
    }
    
}

package com.att.android.digitallocker.utils;

import android.graphics.BitmapFactory;

/**
 * Decode options that keep the memory of decoded bitmaps low. Each call returns a new Options
 * object, so callers may change it (for example its inSampleSize) freely.
 */
public class BitmapOptimizer {

	/**
	 * Purgeable, input-shareable options at full size.
	 */
	@SuppressWarnings("deprecation")
	public static BitmapFactory.Options getDLBitmapOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

	/**
	 * The same options, decoding at 1/sampleSize of the width and height (a sample size below 1
	 * decodes at full size).
	 */
	public static BitmapFactory.Options getDLScaledBitmapOptions(int sampleSize) {
		BitmapFactory.Options options = getDLBitmapOptions();
		options.inSampleSize = Math.max(1, sampleSize);
		return options;
	}
}

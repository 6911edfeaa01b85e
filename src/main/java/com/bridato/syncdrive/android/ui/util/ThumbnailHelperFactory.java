package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Makes the helper that loads one item's thumbnail into an image view.
 */
public interface ThumbnailHelperFactory {
    ThumbnailHelper create(Activity activity, ImageView imageView);
}

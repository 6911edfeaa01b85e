package com.att.android.digitallocker.async;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.att.android.digitallocker.activities.tabs.HomeActivity;
import com.att.android.digitallocker.views.ZoomImageView;

import java.lang.ref.WeakReference;

/**
 * Listener that shows a downloaded image in an ImageView.
 * 
 */
public class ImageDownloadListener implements ImageRetrievalManager.DownloadListener
{
	private WeakReference<ImageView> mImageViewReference = null;

	HomeActivity.ImageAdapter imageAdapter = null;

	// A weak reference lets the view be garbage collected once it is released
	public ImageDownloadListener(ImageView imageView, int defaultResource, String imageUrl)
	{
		mImageViewReference = new WeakReference<ImageView>(imageView);
		// The tag records the URL this view currently waits for; a reused view gets a new tag, so
		// late results for an old URL are ignored.
		imageView.setTag(imageUrl);
		// Zero or less keeps whatever image the view already shows.
		if (defaultResource > 0)
		{
			imageView.setImageResource(defaultResource);
		}
	}

	public void onDownloadStart(String imageUrl)
	{
	}

	public void onDownloadComplete(String imageUrl, Bitmap image)
	{
		if (mImageViewReference != null)
		{
			ImageView imageView = mImageViewReference.get();
			if (imageView != null)
			{
				String tagUrl = (String) imageView.getTag();
				// Drops results for a URL this view no longer shows.
				if (imageUrl.equals(tagUrl))
				{
					if (image != null)
					{
						Bitmap finalImage = image;

						// original size (no adjustments)
						if (imageView instanceof ZoomImageView)
						{
							// MATRIX keeps the bitmap at its own size instead of fitting it to the
							// view.
							imageView.setScaleType(ImageView.ScaleType.MATRIX);
						}

						imageView.setImageBitmap(finalImage);

					}
				}
			}
		}
	}

	public static final int MAX_CACHED_IMAGE_BYTES = 600000;

	/**
	 * @param iv
	 * @param defaultResource
	 * @param imageUrl
	 * @param imageAdapter
	 */
	public ImageDownloadListener(ImageView iv, int defaultResource, String imageUrl, HomeActivity.ImageAdapter imageAdapter)
	{
		this(iv, defaultResource, imageUrl);
		this.imageAdapter = imageAdapter;
	}
}

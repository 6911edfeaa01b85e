package com.minonia.cloudsdk.api.pdsync;

import android.graphics.Bitmap;

/**
 * Display hints for a container; any value may be missing, shown as a null name or image, or color
 * 0.
 */
public interface IPDContainerDisplayAttributes
{
	/**
	 * Returns the name to be displayed on the device (may be null if not available).
	 * It is not necessarily the account name, it could be another user-friendly name (ex: Exchange)
	 * 
	 * @return The name or null
	 */
	public String getDisplayName();
	
	/**
	 * Returns the color associated to this account to be displayed on the device (may be 0 if not available)
	 * 
	 * @return The color or 0 if not available
	 */
	public int getColor();
	
	/**
	 * Returns an image associated to this account to be displayed on the device (may be null if not available)
	 * 
	 * @return The image or null if not available
	 */
	public Bitmap getImage();
}

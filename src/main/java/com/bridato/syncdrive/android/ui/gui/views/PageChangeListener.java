package com.bridato.syncdrive.android.ui.gui.views;

import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * Registers and unregisters ViewPager page change listeners.
 */
public interface PageChangeListener {
	/**
	 * Adds a page change listener.
	 */
	public void addOnPageChangeListener(OnPageChangeListener listener);
	
	/**
	 * Removes a page change listener.
	 */
	public void removeOnPageChangeListener(OnPageChangeListener listener);
	
}

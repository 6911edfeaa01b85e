/*
 * Caches one NewContentSelectAdapter row's child views so getView finds them once, at inflation,
 * and reuses them through the view tag.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public  class NewContentSelectAdapter$ViewHolder {

	final NewContentSelectAdapter outerAdapter;
	
	public NewContentSelectAdapter$ViewHolder(NewContentSelectAdapter newContentSelectAdapter) {
		this.outerAdapter = newContentSelectAdapter;
	}

	public ImageView iconView;

	public TextView titleView;

	public TextView subtitleView;

	public ImageView secondaryIconView;
}

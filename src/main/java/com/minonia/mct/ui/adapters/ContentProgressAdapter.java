/*
 * A BaseAdapter for the transfer progress screen whose overrides report a count of -1, no item
 * objects, an item id of -1 and no row views. A list bound to it gets its answers only from these
 * four methods.
 */
package com.minonia.mct.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter for the Transfer Progress Screen.
 */
public class ContentProgressAdapter extends BaseAdapter{

	@Override
	public int getCount() {
		return -1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}

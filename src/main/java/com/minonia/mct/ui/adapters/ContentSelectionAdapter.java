/*
 * An ArrayAdapter of MctSelection rows for the content selection list. Its constructor hands
 * ArrayAdapter a row resource id of 0, and its getView returns no view.
 */
package com.minonia.mct.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Adapter for the content selection list
 */
public class ContentSelectionAdapter extends ArrayAdapter<MctSelection> {

	public ContentSelectionAdapter(Context context, int nullViewResourceId) {
		// The nullViewResourceId argument is not passed on; ArrayAdapter receives 0 as its
		// resource id.
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}

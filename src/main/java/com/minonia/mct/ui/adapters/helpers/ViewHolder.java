package com.minonia.mct.ui.adapters.helpers;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one content selection row, looked up once when the row is inflated. */
public class ViewHolder {

	public TextView title;

	public TextView description;

	public ImageView icon;

	public CheckBox checkbox;
}

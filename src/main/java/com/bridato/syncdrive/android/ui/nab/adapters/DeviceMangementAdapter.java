/*
 * Binds two parallel string lists to list rows. devices supplies each row's title and
 * devicesSubtitle its subtitle at the same position. Recycled rows reuse their cached text views
 * from the row tag. The row count comes from devices, the list given to ArrayAdapter.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;


import java.util.ArrayList;

public class DeviceMangementAdapter extends ArrayAdapter<String> {
	private final int layoutResourceId;
	ArrayList<String> devices;
	ArrayList<String> devicesSubtitle;
	private final LayoutInflater inflater;

	public  DeviceMangementAdapter(Context context, int layoutResourceId,
			ArrayList<String> devices ,ArrayList<String> devicesSubtitle ) {
		super(context, layoutResourceId, devices);

		this.layoutResourceId = layoutResourceId;
		// The context must be an Activity for this cast to succeed.
		inflater = ((Activity) context).getLayoutInflater();
		this.devices = devices;
		this.devicesSubtitle=devicesSubtitle;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		DeviceMangementRowHolder holder = null;
		if (itemView == null) {
			itemView = inflater.inflate(layoutResourceId, parent, false);
			holder = new DeviceMangementRowHolder();
			holder.title = (TextView) itemView.findViewById(R.id.oB);
			holder.subtitle = (TextView) itemView.findViewById(R.id.oz);
			itemView.setTag(holder);
		} else {
			holder = (DeviceMangementRowHolder) itemView.getTag();
		}	
		holder.title.setText(devices.get(position));
		// devicesSubtitle needs at least as many entries as devices, or this get throws
		// IndexOutOfBoundsException.
		holder.subtitle.setText(devicesSubtitle.get(position));

		return itemView;
	}

	/**
	 * Stored as the row's tag so a recycled row finds its two text views without another lookup.
	 */
	static class DeviceMangementRowHolder {
		TextView title;
		TextView subtitle;
	}
}

/*
 * Adapts a list of ContactView entries for a list widget. Each row shows a color swatch, an
 * optional icon and a "count label" text. getTotal sums the counts, which PieChartView uses to
 * size its segments from this same adapter.
 */
package com.bridato.syncdrive.android.ui.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

import java.util.List;

public class ContactViewAdapter extends BaseAdapter {

	private final List<ContactView> contacts;
	private final LayoutInflater inflater;

	public ContactViewAdapter(
	    Context context,
	    List<ContactView> contacts
	    ) {
		this.inflater = LayoutInflater.from(context);
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change when the list order changes.
		return position;
	}

	public final ContactView getContact(int position) {
		return contacts.get(position);
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, which is why the
		// ViewHolder lint warning is suppressed.
		convertView = inflater.inflate(R.layout.contact_view_item, null);
		ContactView contact = getContact(position);

		// Color Square
		View colorSquare = convertView.findViewById(R.id.color_square);
		Drawable drawable = colorSquare.getBackground();
		// Only these three background types are recolored; any other background keeps its layout
		// color.
		if (drawable instanceof ShapeDrawable) {
			((ShapeDrawable)drawable).getPaint().setColor(contact.getColor());
		} else if (drawable instanceof GradientDrawable) {
			((GradientDrawable)drawable).setColor(contact.getColor());
		} else if (drawable instanceof ColorDrawable) {
			((ColorDrawable)drawable).setColor(contact.getColor());
		}

		// Image
		if (contact.getIcon() != null) {
			// With a null icon the image view is left as the layout defines it.
			ImageView imageView = (ImageView)convertView.findViewById(R.id.contact_icon);
			imageView.setImageDrawable(contact.getIcon());
		}

		// Txt
		TextView txt = (TextView)convertView.findViewById(R.id.contact_text);
		// For example, a count of 3 and label "Friends" render as "3 Friends".
		txt.setText(String.format("%d %s", contact.getCount(), contact.getLabel()));

		return convertView;
	}


	/**
	 * Counts 2, 3 and 5 give 10. An empty list gives 0, which makes PieChartView draw nothing.
	 */
	public final int getTotal() {
		int total = 0;
		for (ContactView v : contacts) {
			total += v.getCount();
		}
		return total;
	}

}

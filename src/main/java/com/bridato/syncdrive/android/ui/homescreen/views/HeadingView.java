/*
 * Shows a section heading whose text depends on the Heading's time interval.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

import com.bridato.syncdrive.android.ui.R;
import android.view.View;

import com.bridato.syncdrive.android.model.homescreen.containers.Heading;
import com.bridato.syncdrive.android.ui.homescreen.GenericViewHolder;

public class HeadingView extends GenericViewHolder {

	private Heading heading = null;

	public HeadingView(View itemView) {
		this(itemView, null);
	}

	/**
	 * The heading argument is ignored, so the field stays null until setHeading is called.
	 */
	private HeadingView(View itemView, Heading heading) {
		super(itemView);
	}

	public final void setHeading(Heading heading) {
		this.heading = heading;
	}

	public final Heading getHeading() {
		return heading;
	}

	/**
	 * setHeading must run first, because a null heading fails on getTimeInterval. Day, week and
	 * month map to strings, and any other interval returns "".
	 */
	public final String getHeadingText() {
		String text = "";
		switch (heading.getTimeInterval()) {
			case day:
				text = itemView.getContext().getString(R.string.uH);
				break;

			case week:
				text = itemView.getContext().getString(R.string.kg);
				break;

			case month:
				text = itemView.getContext().getString(R.string.kh);
				break;
		}
		return text;
	}

}

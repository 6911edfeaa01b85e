/*
 * Holds the views of one data-class row, so SelectDataClassesAdapter can rebind a recycled row
 * from its tag without repeating view lookups.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class SelectDataClassesAdapter$DataClasseHolder {
	public TextView txtTitle;
	public CheckBox cbxSelected;

	TextView txtSize;
	View contactSyncExplanation;
	public ImageView googleImag;
}

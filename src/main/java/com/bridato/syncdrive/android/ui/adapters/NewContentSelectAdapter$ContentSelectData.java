package com.bridato.syncdrive.android.ui.adapters;

import com.minonia.mct.ui.adapters.MctSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of selections with a fixed type, which the adapter maps to an icon and title for 1 to 3,
 * plus a display name.
 */
public class NewContentSelectAdapter$ContentSelectData {
	private final int type;
	
	private List<MctSelection> selections = new ArrayList<MctSelection>();

	private String name;

	public NewContentSelectAdapter$ContentSelectData(int type) {
		this.type = type;
	}

	public final List<MctSelection> getSelections() {
		return selections;
	}

	public final void addSelection(MctSelection selection) {
		this.selections.add(selection);
	}

	public final void setSelections(List<MctSelection> selections) {
		// The caller's list is copied here, but getSelections returns the internal list, so
		// changes made through it apply directly.
		this.selections = new ArrayList<MctSelection>(selections);
	}

	public final long getSelectionTotal() {
		long ret = 0;
		for (MctSelection selection : selections) {
		}
		return ret;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getType() {
		return type;
	}

	public final String getName() {
		return name;
	}
}

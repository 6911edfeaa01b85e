/*
 * Callback reporting changed data along with the current selectable item count.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

public interface FragmentDataSetObserver {
	void onDataChanged(int selectableItemCount);
}

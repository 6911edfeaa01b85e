/*
 * Keeps a row's checkbox in step with a shared set of selected item ids. modify reads the item id
 * from the adapter's cursor at its current row and tags the checkbox with it. It then checks the
 * box only when the set contains that id.
 */
package com.att.android.digitallocker.viewmodifiers;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;

import java.util.HashSet;

public class WhiteIndexedCheckBoxItemViewModifier implements ViewModifier {

	private SimpleCursorAdapter adapter;
	/**
	 * Held by reference, so changes made elsewhere to the same set show on the next modify call.
	 */
	HashSet<String> selectedItemIds;

	public WhiteIndexedCheckBoxItemViewModifier(SimpleCursorAdapter adapter,
			HashSet<String> selectedIds) {

		this.adapter = adapter;
		selectedItemIds = selectedIds;

	}

	public void modify(View view, int position) {

		// Get the adapter's cursor to get the items metadata
		// just a paranoid null check
		if (adapter != null) {
			Cursor cursor = adapter.getCursor();

			if (cursor != null) {
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.itemCheckbox);
				// Neither focusable nor clickable, so the row rather than the checkbox gets the
				// touches.
				checkBox.setFocusable(false);
				checkBox.setClickable(false);

				// Reads the cursor's current row, not position, so the cursor must already sit on
				// this row; the cast requires a BscaCursor.
				String id = ((BscaCursor) cursor).getCurrentObject().getId();

				checkBox.setTag(id);

				if (selectedItemIds.contains(id)) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}

			}
		}

	}

	public void setSelectedIds(HashSet<String> selectedItemIds) {
		this.selectedItemIds = selectedItemIds;
	}

}

/*
 * Picks a white cell background for each row's parent by position (single, first, last or middle),
 * then returns false so the adapter still binds the value.
 */
package com.att.android.digitallocker.viewbinders;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.att.android.digitallocker.R;

public class WhiteListCellViewBinder implements SimpleCursorAdapter.ViewBinder {

	public boolean setViewValue(View view, Cursor cursor, int columnIndex) 
	{
		View parentView = (View)view.getParent();
		
		// Checked first, since a single row is also at position 0 and would otherwise get the top
		// cell.
		if (cursor.getCount() == 1) 
		{
			parentView.setBackgroundResource(R.drawable.white_only_list_cell);
		} 
		else if (cursor.getPosition() == 0) 
		{
			parentView.setBackgroundResource(R.drawable.white_top_list_cell);
		} 
		else if (cursor.getPosition() >= cursor.getCount() - 1) 
		{
			parentView.setBackgroundResource(R.drawable.white_bottom_list_cell);
		} 
		else 
		{
			parentView.setBackgroundResource(R.drawable.white_middle_list_cell);
		}
		return false;
	}
	
}

/*
 * Sets the background of each row's parent view: the last row, a single row included, gets the
 * white bottom cell and every other row the middle cell. Returns false so the adapter still binds
 * the column value.
 */
package com.att.android.digitallocker.viewbinders;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.att.android.digitallocker.R;

public class WhiteIndexedListCellViewBinder implements SimpleCursorAdapter.ViewBinder {

	public boolean setViewValue(View view, Cursor cursor, int columnIndex) 
	{
		View parentView = (View)view.getParent();
		
		if (cursor.getCount() == 1) 
		{
			parentView.setBackgroundResource(R.drawable.white_bottom_list_cell);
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

/*
 * Picks a row background from the adapter's cursor. The last row, or a lone row, gets the bottom
 * cell drawable, and every other row gets the middle cell drawable. The view is left untouched
 * when there is no adapter or cursor.
 */
package com.att.android.digitallocker.viewmodifiers;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.att.android.digitallocker.R;

public class WhiteIndexedListCellViewModifier implements ViewModifier {
	
	
	private SimpleCursorAdapter adapter;
	
	public WhiteIndexedListCellViewModifier(SimpleCursorAdapter adapter) {
		this.adapter = adapter;	
	}
	

	public void modify(View view, int position) {
		
    	// Get the adapter's cursor to get the items metadata
    	// just a paranoid null check
    	if( adapter != null ) {
    		Cursor cursor = adapter.getCursor();
    		if( cursor != null
    		    &&
    		    cursor.getCount() == 1) {
    			//if there is only one item
    			view.setBackgroundResource(R.drawable.white_bottom_list_cell);
    		}
    		else if( cursor != null
    			&&
    		    cursor.getPosition() >= cursor.getCount() - 1	
    		) {
    			// The current row is the last one; e.g. count 5 at position 4 gives 4 >= 4, while
    			// position 2 falls through to the middle cell.
    			view.setBackgroundResource(R.drawable.white_bottom_list_cell);
    		}
    		else if( cursor != null ) {
    			view.setBackgroundResource(R.drawable.white_middle_list_cell);
    		}
    	}

	}
	
}

/*
 * Contract for adjusting a list row's view for the row at a given position.
 */
package com.att.android.digitallocker.viewmodifiers;

import android.view.View;

public interface ViewModifier {
	public void modify(View view, int position); 
}

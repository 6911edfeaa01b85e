/*
 * Callback interface with a single no-argument method, onSwitchView.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

public interface OnSwitchViewListener {
	
	void onSwitchView();

}

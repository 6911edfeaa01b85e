/*
 * A support-library Fragment for the Wi-Fi selection screen that registers as its own view click,
 * item click and item long-click listener. onCreateView supplies no view, the click and item-click
 * handlers take no action, and the long-click handler reports the press as not consumed.
 */
package com.minonia.mct.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Handles the Select Wifi Screen.
 */
public class SelectWiFiNetworkFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	public interface SelectWiFiNetworkFragmentInterface {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning null from onCreateView leaves the fragment with no view of its own in the
		// hierarchy.
		return null;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterType, View parent,
			int position, long id) {
		
	}
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false tells the AdapterView that this listener did not consume the long press.
		return false;
	}
	
}

/*
 * Shows a clickable help panel that opens HelpActivity, gated by a host activity that implements
 * HelpFragment.Callback. onAttach stores such a host as the callback and onDetach clears it. Both
 * onCreateView and onClick ask launchHelp, so the answer can differ between creation and each
 * click.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.HelpActivity;

/**
 * Clickable help panel. A host activity that implements HelpFragment.Callback decides whether help
 * can be launched.
 */
public class HelpFragment extends Fragment implements View.OnClickListener {


	private HelpFragment.Callback callback = null;
	
	public HelpFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bg, container, false);
		view.setOnClickListener(this);

		// With no callback the panel stays visible; it is hidden only when a host callback exists
		// and refuses help.
		if (callback != null && !callback.launchHelp()) {
			view.setVisibility(View.GONE);
		}		
		
		return view;
	}
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (activity instanceof HelpFragment.Callback) {
			callback = (HelpFragment.Callback)(activity);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}
	
	public void onClick(View v) {
		// A click does nothing without a callback or when launchHelp returns false at that moment.
		if (callback != null && callback.launchHelp()) {
			Activity act = this.getActivity();		
			
			// getActivity is null once the fragment is detached, and then the click is ignored.
			if (act != null) {
				Intent intent = new Intent(act, HelpActivity.class);
				intent.putExtra(HelpActivity.enableSlidingMenuKey, false);
				act.startActivity(intent);
			}
		}
	}
	

    public interface Callback {
    	boolean launchHelp();
    }
}

/*
 * Shows a screen for one Incompatibility: its icon and message fill the inflated layout, and the
 * action button runs its performAction through ActionClickListener. setIncompatibility must be
 * called before onAttach and onCreateView. onAttach hands it the host activity as
 * Incompatibility.Callback, and onCreateView fills the view only when it is set. onDestroy
 * releases it before the fragment is destroyed.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.util.incompatibility.Incompatibility;
import com.bridato.syncdrive.android.ui.R;

public class IncompatibleAppFragment extends AbstractBaseFragment {

	Button actionButton;
	TextView messageView;
	ImageView iconView;
	
	Incompatibility incompatibility;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bP, container, false);
		iconView = (ImageView) view.findViewById(R.id.hD);
		messageView = (TextView) view.findViewById(R.id.hE);
		actionButton = (Button) view.findViewById(R.id.hF);
		// Each part is optional. A missing view, a null icon or an empty message leaves the
		// layout's own content in place. Without an incompatibility the button gets no listener at
		// all.
		if (incompatibility != null) {
			if (iconView != null && incompatibility.getIcon() != null) {
				iconView.setImageDrawable(incompatibility.getIcon());
			}
			if (messageView != null && !TextUtils.isEmpty(incompatibility.getMessage())) {
				messageView.setText(incompatibility.getMessage());
			}
			if (actionButton != null) {
				actionButton.setOnClickListener(new ActionClickListener(this));
			}
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host is checked before super.onAttach, so a host that does not implement
		// Incompatibility.Callback fails at once.
		if (!(activity instanceof Incompatibility.Callback)) {
			throw new IllegalArgumentException("Activity must implement "
					+ Incompatibility.Callback.class.getCanonicalName());
		}
		super.onAttach(activity);
		if (incompatibility != null) {
			incompatibility.setCallback((Incompatibility.Callback) activity);
		}
	}
	
	@Override
	public void onDestroy() {
		if (incompatibility != null) {
			incompatibility.release();
		}
		super.onDestroy();
	}

	/**
	 * Setting it after onAttach skips setCallback, and setting it after onCreateView leaves the
	 * shown icon and message unchanged. A button listener already installed reads the new value on
	 * its next click.
	 */
	public final void setIncompatibility(Incompatibility incompatibility) {
		this.incompatibility = incompatibility;
	}
}

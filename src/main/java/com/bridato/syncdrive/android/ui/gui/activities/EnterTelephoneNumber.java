/*
 * Shows a label built from the carrier details' Icc value and a number input, and closes with
 * whatever OK or canceled result a child activity returns.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.minonia.configs.carrier.CarrierDetails;

public class EnterTelephoneNumber extends NabBaseActivity implements View.OnKeyListener {

	CarrierDetails carrierDetails;
	TextView numberView;

	EditText numberInput;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.Q);

		carrierDetails = mApiConfigManager.getCarrierDetails();

		numberView = (TextView) findViewById(R.id.dM);

		String newText = "";

		// Keeps only the first character of the label's layout text and appends the Icc value, so
		// layout text "Ab" and Icc "12" give "A12". An empty label throws
		// StringIndexOutOfBoundsException.
		if (carrierDetails.getIcc() != null) {
			newText = numberView.getText().toString().substring(0, 1)
					+ carrierDetails.getIcc();
		} else {
			newText = numberView.getText().toString();
		}

		numberView.setText(newText);

	}

	/**
	 * Relays OK or canceled from any child activity as this screen's own result and then closes.
	 * Other result codes leave the screen open.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void initView() {

		numberInput = (EditText)findViewById(R.id.eP);

		// Returning false leaves every editor action to the default handling.
		numberInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

				return false;
			}
		});
	}

	/**
	 * Reports Enter as consumed for any key action and lets all other keys through.
	 */
	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_ENTER;
	}
}

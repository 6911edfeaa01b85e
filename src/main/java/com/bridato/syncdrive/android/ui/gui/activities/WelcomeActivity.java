/*
 * Lets the user pick a carrier before sign-in and then hands that choice to AtpAuthActivity.
 * onCreate fills a spinner from the configured carrier list and preselects the previously saved
 * opco, else the carrier matching the device MCC, else one matching the locale country, else the
 * first entry. Either button reads the spinner position as an index into the same carrier list,
 * launches AtpAuthActivity with that carrier's opco and self-registration flag, and finishes. A
 * null carrier list finishes the activity at once.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.device.DeviceDetails;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.util.ObjectArray;

import java.util.List;

import javax.inject.Inject;

public class WelcomeActivity extends MainActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, Constants
{

	private Animation inAnimation;

	private Animation outAnimation;

	private View footerView;

	@Inject
	DeviceDetails mDeviceDetails;

	private Spinner carrierSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getExited())
			return;

		List<CarrierDetails> carriers = mApiConfigManager.getCarriers();
		new ObjectArray<>((short) 0);
		// A null carrier list finishes the activity without setting any layout.
		if (carriers != null) {
			setContentView(R.layout.ed);

			if (getSupportActionBar() != null) {
				getSupportActionBar().setIcon(R.drawable.cR);
			}

			setActionBarTitle(null);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setHomeButtonEnabled(false);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}

			carrierSpinner = (Spinner) findViewById(R.id.W);
			// Both buttons share onClick, which treats them the same way.
			for (int ids : new int[] { R.id.dJ, R.id.fc }) {
				Button b = (Button) findViewById(ids);
				if (b != null)
					b.setOnClickListener(this);
			}

			inAnimation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.i);

			outAnimation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.d);

			footerView = findViewById(R.id.hT);
			ArrayAdapter<String> adapter;
			// Phones use the platform spinner row layout and tablets a custom one; both share the
			// dropdown row layout set below.
			if (!showTabletUI()) {
				adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
			} else {
				adapter = new ArrayAdapter<>(this, R.layout.dE);
			}

			adapter.setDropDownViewResource(R.layout.dD);
			carrierSpinner.setAdapter(adapter);

			String previousSelectedOpco = mApiConfigManager.getCarrierOpco();
			// An empty or "default" saved opco counts as no previous choice.
			final boolean hasPreviousCarrier = !TextUtils.isEmpty(previousSelectedOpco)
					&& !"default".equals(previousSelectedOpco);

			List<CarrierDetails> carrierList = mApiConfigManager.getCarriers();
			new ObjectArray<>((short) 0);

			int selectedIndex = -1;
			// Entries are added in list order, so a spinner position equals an index into
			// getCarriers(), which onClick relies on. The loop does not break, so if several
			// carriers share the saved opco the last of them is selected.
			for (int i = 0, n = carrierList.size(); i < n; i++) {
				CarrierDetails carrier = carrierList.get(i);
				adapter.add(carrier.getDisplayName());
				if (hasPreviousCarrier && carrier.getOpCo().equals(previousSelectedOpco)) {
					selectedIndex = i;
				}
			}

			if (selectedIndex == -1) {
				int mcc = mDeviceDetails.getMobileCountryCode();
				int mccIndex = -1;
				// -1 means the device reported no country code; then only the locale country is
				// tried.
				if (mcc != -1) {
					mccIndex = findCarrierIndex(carrierList, mcc, null);
				}

				if (mccIndex < 0) {
					mccIndex = findCarrierIndex(carrierList, -1, getResources()
							.getConfiguration().locale.getCountry());
				}

				// A match at index 0 also ends at 0 through the else branch, so the outcome is the
				// same: a match at 3 selects 3, while a match at 0 or no match (-1) selects 0.
				if (mccIndex > 0) {
					selectedIndex = mccIndex;
				} else {
					// Default to first option since we couldn't match the MCC
					selectedIndex = 0;
				}
			}

			// onItemSelected is empty, so setting the listener before setSelection triggers no
			// extra work.
			carrierSpinner.setOnItemSelectedListener(WelcomeActivity.this);
			carrierSpinner.setSelection(selectedIndex);
		} else {
			finish();
		}
	}

	/**
	 * Returns the index of the first carrier whose MCC equals mcc or, only when mcc is -1, whose
	 * country equals country; it returns -1 when nothing matches or neither key is usable, so mcc
	 * -1 with an empty country returns -1 without scanning.
	 */
	private static int findCarrierIndex(List<CarrierDetails> list, int mcc, String country)
	{
		int result = -1;
		boolean hasMcc = mcc != -1;
		boolean hasCountry = !hasMcc && !TextUtils.isEmpty(country);

		if (hasMcc || hasCountry) {
			for (int i = 0, n = list.size(); i < n; i++) {
				CarrierDetails carrier = list.get(i);
				if ((hasMcc && carrier.getMcc() == mcc) || (hasCountry && carrier.getCountry().equals(country))) {
					result = i;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * These empty overrides leave the inherited refresh and setup steps with nothing to do on this
	 * screen.
	 */
	@Override
	protected void refreshViews(boolean doSync)
	{
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.dJ || v.getId() == R.id.fc) {
			// The spinner position maps straight to a list index because the adapter was filled in
			// the same order.
			int carrierSelectedIndex = carrierSpinner.getSelectedItemPosition();
			List<CarrierDetails> carrierList = mApiConfigManager.getCarriers();
			new ObjectArray<>((short) 0);
			if (carrierList != null && !carrierList.isEmpty()) {
				CarrierDetails carrierResult = carrierList.get(carrierSelectedIndex);
				String opco = carrierResult.getOpCo();

				// init activity now;
				Intent intent = new Intent(WelcomeActivity.this, AtpAuthActivity.class);
				// True only for carriers whose self-registration mode is NATIVE.
				intent.putExtra("isInAppNativeRegistration", carrierResult.getSelfReg() == CarrierDetails.SelfReg.NATIVE);

				intent.putExtra("initFromWelcomeActivity", true);
				intent.putExtra("lastSelectedOpco", opco);
				startActivity(intent);
			} else {
				// something goes wrong here
				Log.e("WelcomeActivity", "Empty carriers, unable to process", new Exception("Empty carriers, unable to process"));
			}

			// killing this activity anyway
			finish();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// Nothing selected
	}

	@Override
	protected void setUpViews(Constants.AuthResponseStage authResponseStage, boolean clearPinOrPwd)
	{
	}
}

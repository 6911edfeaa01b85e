/*
 * Hosts a WebViewFragment that shows the URL and title passed in the launching intent, styles the
 * action bar differently for tablet and phone, and lets the fragment handle key presses before the
 * activity does.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;

public class WebViewActivity extends BaseActivity
{
	private WebViewFragment fragment;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Stop when the base class has already chosen to exit, before any layout is set.
		if (getExited())
			return;

		setContentView(R.layout.k);

		// The tablet flag also becomes the fragment's use_dialog_theme argument.
		boolean useDialogTheme = showTabletUI();
		if (useDialogTheme) {
			if( getSupportActionBar()!= null) {
				getSupportActionBar().setIcon(R.drawable.cn);
			}
		} else {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeAsUpIndicator(R.drawable.aB);
				actionBar.setLogo(R.drawable.A);
			}
		}

		Intent intent = getIntent();
		setActionBarTitle(intent.getStringExtra(WebViewFragment.ARG_TITLE));

		// Only re - create the fragment as needed
		if (findViewById(R.id.ft) != null) {
			// On recreation the fragment manager restores the fragment itself, so it is only
			// looked up here to keep the reference that onKeyDown uses.
			if (savedInstanceState == null) {
				Bundle args = new Bundle();
				args.putBoolean("use_dialog_theme", useDialogTheme);
				args.putString(WebViewFragment.ARG_URL, intent.getStringExtra(WebViewFragment.ARG_URL));

				fragment = new WebViewFragment();
				fragment.setArguments(args);

				// Add the fragment to its container
				getSupportFragmentManager().beginTransaction().replace(R.id.ft, fragment).commit();
			} else {
				fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.ft);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// If the fragment is missing or does not consume the key, tablets finish the activity and
		// report the key as handled, while phones fall back to default key handling.
		if (fragment == null || !fragment.handleBackKey(keyCode)) {
			if (showTabletUI())
				finish();
			else
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void addStorageMeterBar()
	{
		// This activity doesnt need storage indicator.
	}
}

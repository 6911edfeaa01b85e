/*
 * Shows the privacy policy in a WebViewFragment, with the URL taken from the API config manager.
 * Tablets get an action bar icon and a dialog-themed fragment. Phones get a sliding menu unless an
 * intent extra turns it off, and they also get a title and locked navigation. Key presses go to
 * the web view first. The extra "close_activity_on_back_pressed" makes back finish the activity,
 * and opening the sliding menu hides the soft keyboard.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.slidingmenu.lib.SlidingMenu;

public class PrivacyActivity extends BaseActivity implements
		SlidingMenu.OnOpenedListener {

	/**
	 * Intent extra key. When the extra is absent, it is read as true and the sliding menu is
	 * enabled.
	 */
	public static String enableSlidingMenuKey = "enable_smenu";
	private WebViewFragment webViewFragment;
	private View rootView;

	private boolean closeOnBackPressed = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getExited()) {
			this.setContentView(R.layout.k);

			rootView = findViewById(R.id.hX);

			boolean isTablet = showTabletUI();
			if (isTablet) {
				if (this.getSupportActionBar() != null) {
					this.getSupportActionBar().setIcon(R.drawable.cn);
				}
			} else {
				if (getIntent().getBooleanExtra(enableSlidingMenuKey, true)) {
					this.enableSlidingMenu(-1);
					// If no sliding menu is available, the action bar shows an up indicator and
					// logo instead.
					if (getSlidingMenu() != null) {
						getSlidingMenu().a(false);
					} else {
						ActionBar actionBar = this.getSupportActionBar();
						if (actionBar != null) {
							actionBar.setDisplayHomeAsUpEnabled(true);
							actionBar
									.setHomeAsUpIndicator(R.drawable.aB);
							actionBar.setLogo(R.drawable.A);
						}
					}
				}
			}

			// Defaults to false when the extra is absent.
			closeOnBackPressed = getIntent().getBooleanExtra(
					"close_activity_on_back_pressed", closeOnBackPressed);
			if (!isTablet) {
				// Title
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				setActionBarTitle(R.string.pt);
				getSupportActionBar().setHomeAsUpIndicator(null);

				// Lock navigation for small devices
				lockNavigationMenu();
			}
			
			// Registers only an opened listener. The closed listener is null.
			this.setOnOpenedOnClosedSlidingMenuListeners(this, null);
			
			// The fragment is added only if the layout has its container.
			if (findViewById(R.id.ft) != null) {
                // After recreation the fragment manager has already restored the fragment, so it
                // is looked up instead of being added twice.
                if (savedInstanceState == null) {
                	//first instance of the fragment
                	Bundle arguments = new Bundle();
                	arguments.putBoolean("use_dialog_theme", isTablet);  
                	arguments.putString(WebViewFragment.ARG_TITLE, getString(R.string.pt));
                	arguments.putString(WebViewFragment.ARG_URL, mApiConfigManager.getPrivacyPolicyUrl());
                	
                	webViewFragment = new WebViewFragment();
                	webViewFragment.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().replace(R.id.ft, webViewFragment)
                    .commit();
                } else {
                	webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.ft);
                }
            }
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// When set, back finishes this activity directly instead of using the base back handling.
		if (closeOnBackPressed) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void addStorageMeterBar() {
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The web view gets the key first. If it does not consume it, tablets finish the activity
		// for the back key, while other keys and phones fall through to the base handling.
		if (webViewFragment == null || !webViewFragment.handleBackKey(keyCode)) {
			if (showTabletUI() && keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	@Override
	public final void onOpened() {
		// Hides the soft keyboard when the sliding menu opens, using the root view's window token.
		// Nothing happens before the root view is found.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (rootView != null) {
			IBinder windowToken = rootView.getApplicationWindowToken();
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	@Override
	public boolean launchHelp() {
		// Returns false, so this screen offers no help launch.
		return false;
	}
}

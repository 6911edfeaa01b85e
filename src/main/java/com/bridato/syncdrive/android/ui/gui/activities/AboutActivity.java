/*
 * Hosts the about pages in one fragment container. The "name" extra chooses the fragment (web
 * view, app version or the default about page) and also sets the action bar title. It is also used
 * as the fragment tag. Opening a sub-page through replaceFragment swaps it in with an animation,
 * adds the change to the back stack and saves the new extras through the state handler. The back
 * key and the Up button both call popFragment. From a sub-page this shows the default about page
 * again. From the about page it finishes the activity, first starting NabSettingsActivity if this
 * activity is the task root.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.AboutFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.AppVersionFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;

import javax.inject.Inject;

public class AboutActivity extends BaseActivity implements Constants,
		FragmentsReplaceableInterface {

	/**
	 * The fragment now shown; popFragment decides by its type whether Back leaves the screen.
	 */
	protected Fragment currentFragment;

	@Inject
    protected IntentActivityManager mIntentActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (!getExited()) {
    		setContentView(R.layout.about_activity);
    
    		Intent intent = getIntent();
    		String fragmentTitle = intent.getStringExtra("name");
    		// A missing or empty name falls back to about_title, and the same value then serves as
    		// the fragment tag.
    		if (TextUtils.isEmpty(fragmentTitle)) {
    			fragmentTitle = getString(R.string.about_title);
    		}
    		ActionBar actionbar = getSupportActionBar();
    		if (actionbar != null) {
    			actionbar.setDisplayHomeAsUpEnabled(true);
    			actionbar.setHomeAsUpIndicator(null);
    			actionbar.setLogo(R.drawable.action_bar_logo);
    			actionbar.setTitle(fragmentTitle);
    		}
			if (findViewById(R.id.fragment_container) != null) {
				// On restore the fragment manager has already re-created the fragment, so the
				// reference is recovered by its title tag. If no fragment has that tag,
				// currentFragment stays null, and popFragment then treats Back as leaving a
				// sub-page.
				if (savedInstanceState == null) {
	    			// Create a new Fragment to be placed in the activity layout
					FragmentManager fragmentManager = getSupportFragmentManager();
					currentFragment = createFragment(intent.getExtras());
					fragmentManager.beginTransaction().replace(R.id.fragment_container, currentFragment, fragmentTitle).commit();
	    		} else {
    			    FragmentManager fm = getSupportFragmentManager();
                    currentFragment = fm.findFragmentByTag(fragmentTitle);
    			}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed, either by going back to the about page or by
			// leaving the screen.
			if (!popFragment()) {
				returnToSettings();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			if (!popFragment()) {
				returnToSettings();
			}
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void returnToSettings() {
		if (isTaskRoot()) {
			// we are task root, so return to settings activity
			Intent intent = new Intent(this, NabSettingsActivity.class);
			startActivity(intent);
		}
		finish();
	}

	private boolean popFragment() {
		boolean poped;
		if (currentFragment instanceof AboutFragment) {
			poped = false;
		} else {
			// A null bundle makes replaceFragment show the default AboutFragment under the
			// about_title.
			replaceFragment(null);
			poped = true;
		}
		return poped;
	}

	@Override
	public final void replaceFragment(Bundle bundle) {
		// Passing null clears the intent's extras, so the state saved below matches the page now
		// shown.
		getIntent().replaceExtras(bundle);
		String fragmentTitle = getString(R.string.about_title);
		if (bundle != null) {
			// A bundle without a name gives an empty title, not about_title, unlike the
			// null-bundle case.
			fragmentTitle = bundle.getString("name");
			if (TextUtils.isEmpty(fragmentTitle)) {
				fragmentTitle = "";
			}
		}
		setActionBarTitle(fragmentTitle);
		
		// Create new fragment and transaction
		Fragment newFragment = createFragment(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack
		transaction.replace(R.id.fragment_container, newFragment, fragmentTitle);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
		// The previous fragment is detached in a second transaction after the replace has been
		// committed.
		if (currentFragment != null) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.detach(currentFragment);
			transaction.commit();
		}
		currentFragment = newFragment;
		// State is saved only when a handler exists and getActionTag is not empty; the value saved
		// is the extras just set on the intent.
		if (mActivityStateHandler != null && !"".equals(getActionTag())) {
			mActivityStateHandler.saveState(getActionTag(), getIntent().getExtras());
		}
	}
	
	private Fragment createFragment(Bundle extras) {
		Fragment fragment = null;
		if (extras != null) {
			String fragmentTitle = extras.getString("name");
			// Matching uses exact localized strings, and both web view titles open a
			// WebViewFragment. Any other name, or no extras at all, gives an AboutFragment.
			if (getString(R.string.about_webview_title).equals(fragmentTitle) ||
					getString(R.string.about_webview_title_secondary).equals(fragmentTitle)) {
				fragment = new WebViewFragment();
			} else if (getString(R.string.about_app_version_title).equals(fragmentTitle)) {
				fragment = new AppVersionFragment();
			}
		}
		if (fragment == null) {
			fragment = new AboutFragment();
		}
		// The extras, which may be null, become the fragment's arguments as they are.
		fragment.setArguments(extras);
		return fragment;
	}

    @Override
    public String getActionTag() {
        return mIntentActivityManager.getAboutAction();
    }

}

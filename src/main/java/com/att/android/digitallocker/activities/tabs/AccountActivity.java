/*
 * Shows the account tab as a list menu: onCreate builds an AccountMenuAdapter from the signed-in
 * customer's usage, and each row position opens a screen or asks for sign-out confirmation. Each
 * resume checks again that the application still holds a customer, and if not, finishes and signs
 * out. Back moves the shared tab host to its first tab instead of leaving.
 */
package com.att.android.digitallocker.activities.tabs;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.AboutActivity;
import com.att.android.digitallocker.activities.AccountAutoUpload;
import com.att.android.digitallocker.activities.AccountInfoActivity;
import com.att.android.digitallocker.activities.FeedbackActivity;
import com.att.android.digitallocker.activities.HelpActivity;
import com.att.android.digitallocker.activities.MainActivity;
import com.att.android.digitallocker.activities.UsageDetailsActivity;
import com.att.android.digitallocker.activities.account.ManageSocialNetworksActivity;
import com.att.android.digitallocker.adapters.AccountMenuAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Usage;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;

/**
 * User profile main screen.
 *
 */
public class AccountActivity extends ListActivity {

	private static final String TAG = "DigitalLocker.AccountActivity";

	private DigitalLockerApplication mApplication;
	/**
	 * Stays null when onCreate returns early because there is no customer.
	 */
	private AccountMenuAdapter adapter;

	/**
	 * Builds the menu from the customer's usage. With no customer set, the menu is not built and
	 * onResume signs the user out.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		mApplication = (DigitalLockerApplication) getApplication();
		setContentView(R.layout.account);

		// The layout is already set at this point, so an early return leaves an empty screen that
		// the following onResume closes.
		if (!isCustomerValid()) {
			return;
		}
		Usage usage = mApplication.getCustomer().getUsage();

		adapter = new AccountMenuAdapter(this, usage);

		final ListView lv = getListView();
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isCustomerValid()) {
			finishWithSessionExpiredNotice();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow the row order of AccountMenuAdapter; a position outside 0 to 7 does
		// nothing.
		switch (position) {
		case 0: // signOut
			showDialog(DLConstants.DIALOG_SIGNOUT);
			break;
		case 1: // Usage Details
			startActivity(new Intent(this, UsageDetailsActivity.class));
			break;
		case 2: // Account Info
			startActivity(new Intent(this, AccountInfoActivity.class));
			break;
		case 3: //Manage Connected Accounts
			startActivity(new Intent(this, ManageSocialNetworksActivity.class));
			break;
		case 4: // Auto Upload
			
			 // While BSCAAdapter reports actions blocked, tapping this row does nothing.
			 if(!BSCAAdapter.areActionsBeingBlocked())	 
			startActivity(new Intent(this, AccountAutoUpload.class));
			break;
		case 5: // About the Locker
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case 6: // Help
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case 7: // Feedback
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Super is not called, so the activity is not finished; back only moves the tab host to
		// tab 0.
		MainActivity.mTabHost.setCurrentTab(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// dialog id 7 is the sign-out confirmation
		if (id == 7) {
			DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
			// The application builds the confirmation dialog; any other id falls to the default,
			// which returns null for ids it does not know.
			dialog = app.createConfirmSignoutDialog(this, true);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Return true if the Customer object is valid.
	 */
	protected boolean isCustomerValid() {
		boolean validSession = false;
		// Both the application reference and its customer must be non-null; mApplication is set in
		// onCreate, so a call before that returns false.
		if ((mApplication != null) && (mApplication.getCustomer() != null)) {
			validSession = true;
		}
		Log.d(TAG, "isCustomerValid:" + validSession);
		return validSession;
	}

	/**
	 * Finishes this screen and signs the user out.
	 */
	protected void finishWithSessionExpiredNotice() {
		Log.d(TAG, "finishWithSessionExpiredNotice()");
		// Finishes first, then asks the application to sign out with this activity as context.
		finish();
		mApplication.signOut(this);
	}
}

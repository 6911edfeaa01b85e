package com.att.android.digitallocker.activities.account;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.VerifyEmailActivity;
import com.att.android.digitallocker.adapters.ManageSocialNetworksAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.account.DeleteSNSAccount;
import com.att.eds.digitallocker.bsca.actions.account.GetSNSAccounts;
import com.att.eds.digitallocker.bsca.actions.registration.GetUserProfile;
import com.att.eds.digitallocker.bsca.model.Profile;
import com.att.eds.digitallocker.bsca.model.Recipient;
import com.att.eds.digitallocker.bsca.model.SNSAccount;
import com.att.eds.digitallocker.bsca.model.SNSApplication;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Displays list of SNS App ID's that have been added by the user and allows
 * them to be removed.
 */
public class ManageSocialNetworksActivity extends ListActivity {

	private final static String TAG = "ManageSocialNetworksActivity";
	
	/**
	 * DIALOG_ERROR_ID and VERIFY_EMAIL_ADDRESS share the value 0, but one is a dialog id and the
	 * other a request code, so they never meet.
	 */
	private final static int DIALOG_ERROR_ID 			= 0;

	private static final int VERIFY_EMAIL_ADDRESS = 0;
	/**
	 * Request codes must stay distinct for onActivityResult to tell the results apart.
	 */
	private final static int ADD_SNS_ACCOUNT 			= 1;
	
	/** Number of OnActionComplete's that are still pending for actions that have been kicked off. */
	private int mBscaCount = 0;

	/** Error message displayed in the error dialog. */
	private String mErrorMessage;

	/** Set of accounts that the customer has registered. */
	private List<SNSAccount> mSnsAccounts;

	/** Set of SNS applications we're willing to create accounts for. */
	private List<SNSApplication> mSnsApplications;

	/** The SNS account that is targeted for sign-out. */
	private SNSAccount mSnsAccountToSignOut;
	
	/**
	 * Holds the application the user picked, so the add flow can resume after the profile fetch or
	 * email verification returns.
	 */
	private SNSApplication sns;

	/** Called when the activity is first created, before onResume */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_share_method);
        
        createListeners();
        kickOffGetSnsAccounts();
	}

	
	/**
	 * Callbacks for the views on this screen.
	 */
	private View.OnClickListener mOnSignOutClickListener;
	private AdapterView.OnItemClickListener mOnAppClickListener;
	private void createListeners() {
		
		mOnSignOutClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null && v.getTag() instanceof SNSAccount) {
					SNSAccount snsAccount = (SNSAccount)v.getTag();
					signOut(snsAccount);
				}
			}
		};
		
		mOnAppClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only application rows start the add flow. Account rows act through their
				// sign-out buttons.
				int viewType = parent.getAdapter().getItemViewType(position);
				if (viewType == ManageSocialNetworksAdapter.ItemType.ITEM_TYPE_SNS_APPLICATION.ordinal()) {
					sns = (SNSApplication)parent.getAdapter().getItem(position);
																											
					Customer customer = ((DigitalLockerApplication)getApplication()).getCustomer();
					
				    // If there is no customer, a click does nothing. A missing profile, missing
				    // address or unvalidated address triggers a fresh profile fetch before
				    // deciding.
				    if (getApplication() != null && customer != null) {
				    	Profile customerProfile = customer.getUserProfile();
				    	if (customerProfile!=null && customerProfile.getPreferredEmailAddress()!=null && customerProfile.getPreferredEmailAddress().getIsValidated()) {
				    		startAddSnsActivity(sns);
				    	} else {
				    		kickOffGetUserProfile();
				    	}
				    }
						
				}
			}
		};
	}


	/**
	 * Called when the user wishes to sign out of the SNS.
	 * 
	 * @param snsAccount
	 */
	protected void signOut(SNSAccount snsAccount) {
		mSnsAccountToSignOut = snsAccount;
		createConfirmUnblockDialog().show();
	}

	/**
	 * Launches Facebook or SNS activity for adding account information.
	 * 
	 * @param sns the SNS application (e.g. the one with the flickr SNS App ID, FL)
	 */
	protected void startAddSnsActivity(SNSApplication sns) {

		Intent intent;
		// Facebook uses the web OAuth screen. Every other network uses the credential form, which
		// needs the app ID extra to pick its labels.
		if(sns.getId().equalsIgnoreCase(Recipient.Type.FB.getTagName())) {
			intent = new Intent(this, FacebookLoginActivity.class);
		} else {
			intent = new Intent(this, SocialNetworkLoginActivity.class);
			intent.putExtra(SocialNetworkLoginActivity.SNS_APP_ID, sns.getId());
		}
		startActivityForResult(intent, ADD_SNS_ACCOUNT);
	}

	/**
	 * Kick off a BSCA action to get the list of linked SNS accounts.
	 */
	private void kickOffGetSnsAccounts() {
		BSCAAdapter bsca = new BSCAAdapter(this);
		bsca.setOnActionListener(new BSCAAdapter.OnActionListener() {
			@Override
			public void onActionComplete(Action action) {
				// The count is released before the success check, so a failed fetch still lets a
				// later list build run.
				mBscaCount--;
				if(action.isSuccessful() && action instanceof GetSNSAccounts) {
					GetSNSAccounts.Response response = ((GetSNSAccounts) action).getResponse();
					loadSnsAccounts(response.getSnsAccounts());
				}
			}
		});
		
		// Kick it off!
		mBscaCount++;
		bsca.getSNSAccounts();
	}

	/**
	 * Loads a local list of SNS applications that we're supporting and their SNSAccount data, if any.
	 * Updates the UI once this list has been built.
	 * 
	 * @param snsAccounts the list of SNS accounts linked to the customer profile.
	 */
	protected void loadSnsAccounts(List<SNSAccount> snsAccounts)
	{
		mSnsAccounts = snsAccounts;
		// MySpace accounts are dropped before the supported set is built. MySpace is therefore not
		// removed from that set and reappears as an application if it is supported.
		removeMySpace(); // remove Myspace account from list of connected accounts.
		
		initDefaultSnsApplications();
		// The adapter is always set on the UI thread, whatever thread delivers the result.
		runOnUiThread(new Runnable() {
			public void run() { makeSnsAdapter(); }
		});
	}
	
	/**
	 * Remove Myspace accounts from list of connected accounts.
	 */
	private void removeMySpace(){
		int i = 0;
		if(mSnsAccounts!=null){
			// Only the first MySpace account is removed. The break is required because removing
			// from the list while iterating it would typically throw
			// ConcurrentModificationException on the next step.
			for(SNSAccount sns:mSnsAccounts){
				if(sns.getSnsAppId().toString().equalsIgnoreCase(Recipient.Type.MS.toString())){
					mSnsAccounts.remove(i);
					Log.d(TAG,"removed account:"+sns.getSnsAppId());
					break;
				}
				i++;
			}
		}
	}
	
	/**
	 * Builds our default set of SNSApplication types (fb, tw, etc.) and sets
	 * the mSnsApplications set.
	 * 
	 * Any account for a given SNS app already exists in the mSnsAccounts set
	 * for that SNS app is removed.
	 */
	private void initDefaultSnsApplications() {
		
		//
		// Q: Why is this necessary?
		// A: Because this user interface is going to display a list of UNPROVISIONED
		//    SNS applications so that the user can then provision those applications.
		//    We will only display applications we're willing to support so we can't take
		//    it for granted that any application for which we get data is one that we
		//    support. Also, we could pretty much auto-populate the provisioned set
		//    of apps but this ensures absolution consistency.
		//
		
		// Let's populate the set of SNS applications that we support. We'll
		// create the request data objects from this, later.

		// create the set of SNS apps from our supported list
		mSnsApplications = new ArrayList<SNSApplication>();
		// This copies the shared supported set so the removals below do not alter it.
		Set<Recipient.Type> snsTypes = EnumSet.copyOf(DigitalLockerApplication.SUPPORTED_SNS_TYPES);

		// remove ones already registered from list
		if (mSnsAccounts != null) {
			for (SNSAccount snsAccount : mSnsAccounts) {
				// valueOf is case-sensitive. It throws IllegalArgumentException for an app ID that
				// is not exactly a constant name.
				Recipient.Type snsType = Recipient.Type.valueOf(snsAccount.getSnsAppId());
				snsTypes.remove(snsType);
			}
		}

		// Rows follow EnumSet iteration, which is the declaration order of Recipient.Type.
		for (Recipient.Type snsType : snsTypes) {
			SNSApplication sns = new SNSApplication();
			sns.setId(snsType.getTagName());
			mSnsApplications.add(sns);
		}
	}

	/**
	 * Creates the adapter and displays it.
	 * 
	 * To use, mSnsApplications and mSnsAccount must be populated first.
	 */
	private void makeSnsAdapter() {

		// we need to display the full SNS list.
		if (mBscaCount <= 0) {
			// The list is built only when no fetch is pending, so the last completing request is
			// the one that displays it.
			ManageSocialNetworksAdapter adapter = new ManageSocialNetworksAdapter(
					this, 
					mSnsAccounts, 
					mSnsApplications, 
					mOnSignOutClickListener);
			setListAdapter(adapter);
			getListView().setOnItemClickListener(mOnAppClickListener);
		}

	}

	/**
	 * Creates the various dialogs for the activity.
	 */
	protected Dialog onCreateDialog(int id) {

		// confirm removal dialogs (dialog id 6)
		if(id == 6 && mSnsAccountToSignOut != null) {
			// Without a pending account, id 6 falls through to the default handling.
			return createConfirmUnblockDialog();
		}
		// error dialog
		else if(id == ManageSocialNetworksActivity.DIALOG_ERROR_ID) {
			// mErrorMessage must be set before showDialog is called with this id.
			return ((DigitalLockerApplication)getApplication()).createInformationDialog(this, mErrorMessage);
		}

		// not handled by this activity
		else {
			return super.onCreateDialog(id);
		}
	}

	/**
	 * @return a constructed Dialog object which prompts for Confirmation
	 */
	private Dialog createConfirmUnblockDialog()
	{
		Dialog alert;

		String confirmationPrompt =
			DigitalLockerFormatter.formatString(getResources(),
					R.string.confirm_sns_sign_out_dialog_prompt,
					mSnsAccountToSignOut.getSnsAppId());

		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessage(confirmationPrompt)
		.setCancelable(true)
		.setPositiveButton(
				R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// completeSignOut reads mSnsAccountToSignOut, so it must run before
						// anything clears that field.
						completeSignOut();
						dialog.cancel();
					}
				})
				.setNegativeButton(
						R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								cancelSignOut();
								dialog.cancel();
							}
						})
						.setType(DialogBuilder.Type.CONFIRMATION_MODAL);
		alert = builder.create();

		return alert;
	}

	/**
	 * Kicks off the BSCA action to sign Customer out of a particular SNS.
	 */
	protected void completeSignOut() {

		DeleteSNSAccount.Request request = new DeleteSNSAccount.Request();
		request.setSnsAccount(mSnsAccountToSignOut);

		BSCAAdapter bsca = new BSCAAdapter(this);
		bsca.setOnActionListener(new BSCAAdapter.OnActionListener() {

			@Override
			public void onActionComplete(Action action) {
				if(action instanceof DeleteSNSAccount) {
					// The pending account is cleared whether or not the delete succeeded. The list
					// is refetched only on success.
					mSnsAccountToSignOut = null;
					if(action.isSuccessful()) {
						kickOffGetSnsAccounts();
					}
				}
			}
		});
		bsca.deleteSnsAccount(request);
	}

	/**
	 * Notifies the UI that the Customner does not want to sign out.
	 */
	protected void cancelSignOut() {
		mSnsAccountToSignOut = null;
	}

	/**
	 * Receives results from other activities (e.g. SNS login activity)
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FacebookLoginActivity returns RESULT_OK even on Back, so returning from it always
		// refetches.
		if(requestCode == ADD_SNS_ACCOUNT) {
			// result ok means an account was added.
			if(resultCode == RESULT_OK) {
				kickOffGetSnsAccounts();
			}
		} else if (requestCode == VERIFY_EMAIL_ADDRESS) {
			handleEmailVerificationResponse(resultCode);
		}

	}
	
	private void verifyEmail(String emailAddres) {
		Intent intent = new Intent(this, VerifyEmailActivity.class);
		intent.putExtra("EMAIL_ADDRESS", emailAddres);
		intent.putExtra("EMAIL_VERIFY", DLConstants.EMAIL_CALLED_FROM_MANAGE_SOCIAL_NETWORKS);
		startActivityForResult(intent, VERIFY_EMAIL_ADDRESS);
	}
	
	private void kickOffGetUserProfile() {
		BSCAAdapter bsca = new BSCAAdapter(this);
		bsca.setOnActionListener(new BSCAAdapter.OnActionListener() {
			@Override
			public void onActionComplete(Action action) {
				if (action instanceof GetUserProfile) {
					// success or failure on getting user profile
					if (action.isSuccessful()) {
						// update the Customer with the fetched profile
						Profile profile = ((GetUserProfile)action).getResponse().getProfile();
						Customer customer = ((DigitalLockerApplication)getApplication()).getCustomer();
						customer.setUserProfile(profile);
							
							// A validated address goes straight to the add flow. Otherwise the
							// user is sent to verify the preferred address first, or, with no
							// address to verify, told that it must be verified.
							if (profile!=null && profile.getPreferredEmailAddress()!=null &&  profile.getPreferredEmailAddress().getIsValidated()) {
								startAddSnsActivity(sns);
							} else if (profile!=null && profile.getPreferredEmailAddress()!=null) {
								verifyEmail(profile.getPreferredEmailAddress().getEmailAddress());
							} else {
								mErrorMessage = getString(R.string.your_email_address_still_must_be_validated);
								showDialog(ManageSocialNetworksActivity.DIALOG_ERROR_ID);
							}

							

					} else if (action.getError() != null) {
						// A failure without an error object shows nothing.
						mErrorMessage = "Error: " + action.getError();
						showDialog(ManageSocialNetworksActivity.DIALOG_ERROR_ID);
					}
				}
			}
		});

		// kick off the profile request
		bsca.getUserProfile();
	}

	private void handleEmailVerificationResponse(final int resultCode) {
		switch(resultCode) {
		// RESULT_OK itself does not resume the add flow. Only result code 2 continues with the
		// stored selection.
		case ManageSocialNetworksActivity.RESULT_OK:
			break;
		case DLConstants.CHOOSE_EMAIL_VERIFIED: // e-mail address verified
			startAddSnsActivity(sns);
			break;
		default:
			break;
		}
	}

}

package com.att.android.digitallocker.activities.sharing;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.DLBaseListActivity;
import com.att.android.digitallocker.activities.VerifyEmailActivity;
import com.att.android.digitallocker.activities.account.FacebookLoginActivity;
import com.att.android.digitallocker.activities.account.SocialNetworkLoginActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.account.GetSNSAccounts;
import com.att.eds.digitallocker.bsca.actions.registration.GetUserProfile;
import com.att.eds.digitallocker.bsca.model.Profile;
import com.att.eds.digitallocker.bsca.model.Recipient;
import com.att.eds.digitallocker.bsca.model.SNSAccount;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Displays a list of available share methods from which to choose
 *
 */
public class SelectShareMethodActivity extends DLBaseListActivity {
	private static final String TAG = "Locker.ShareMethod";
	
	private static final int DIALOG_ERROR_ID = 0x00;
	protected static final String MODEL_OBJECT = "modelObject";
	protected static final String TYPE = "type";
	protected static final String DRAWABLE = "drawable";
	protected static final String DESCRIPTION = "description";
	protected static final String USER_ID = "userId";

	private List<Map<String, Object>> mShareMethods;
	private Map<String, Object> lastClickedShareMethod = null;
	private String mErrorMessage;

	/**
	 * Request code for email verification. It must differ from 1 (share finished) and 2 (SNS
	 * account added) used in onActivityResult.
	 */
	public static final int VERIFY_EMAIL_ADDRESS_SHARE = 0;
	
	private String mGroupId = null;
	private String mGroupTitle = null;
	
	private int mShareType;
	
	private boolean shareContinuationNeeded = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get data from the intent that created this activity
		mShareType = getShareType();

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
	          mGroupId = extras.getString("groupId");
	          mGroupTitle = extras.getString("groupTitle");
	    }

		// Fast-track some share types that don't provide any method choices
		// (multiple files, single file, single folder, multiple folders)
		if ((mShareType == DLConstants.SHARE_TYPE_FILES)
		||	(mShareType == DLConstants.SHARE_TYPE_FILE)
		||	(mShareType == DLConstants.SHARE_TYPE_FOLDER)
		||	(mShareType == DLConstants.SHARE_TYPE_FOLDERS))
		{
			lastClickedShareMethod = new HashMap<String, Object>();
			lastClickedShareMethod.put(TYPE, Recipient.Type.EMAIL);
			startEmailShare();
			
		}
		else {
			// Only the chooser path inflates the list layout. The fast-track path shows no list.
			setContentView(R.layout.select_share_method);
			kickOffGetSnsAccounts();
			
			configureTitle();
		}
	}
	
	/**
	 * Pull the share type in from the extras of the incoming intent, and return it for use as a global variable.
	 * 
	 */
	protected int getShareType() {
		
		int retval = DLConstants.SHARE_TYPE_UNKNOWN;

		// Get data from the intent that created this activity
		ArrayList<String> albums = getIntent().getStringArrayListExtra("albumId");
		ArrayList<String> folders = getIntent().getStringArrayListExtra("folderId");
		ArrayList<String> mediaIds = getIntent().getStringArrayListExtra("mediaIds");
		ArrayList<String> fileIds = getIntent().getStringArrayListExtra("fileIds");

		// 1/7: album(s), 4/8: folder(s), 2/3: item(s), 5/6: file(s), 0: nothing to share
		if ((albums != null) && (albums.size() > 0)) {
			if (albums.size() == 1)
				retval = DLConstants.SHARE_TYPE_ALBUM;
			else
				retval = DLConstants.SHARE_TYPE_ALBUMS;
		}
		else if ((folders != null) && (folders.size() > 0)) {
			if (folders.size() == 1)
				retval = DLConstants.SHARE_TYPE_FOLDER;
			else
				retval = DLConstants.SHARE_TYPE_FOLDERS;
		}
		else if ((mediaIds != null) && (mediaIds.size() > 0)) {
			if (mediaIds.size() == 1)
				retval = DLConstants.SHARE_TYPE_MEDIA_ITEM;
			else
				retval = DLConstants.SHARE_TYPE_MEDIA_ITEMS;
		}
		else if ((fileIds != null) && (fileIds.size() > 0)) {
			if (fileIds.size() == 1)
				retval = DLConstants.SHARE_TYPE_FILE;
			else
				retval = DLConstants.SHARE_TYPE_FILES;
		}
		
		return retval;
	}
	
	/**
	 * Configure the title depending on the type of share being conducted
	 * 
	 */
	protected void configureTitle() {
		
		int titleId = R.string.select_share_method_share_item;

		// Types 0, 7 and 8 have no case and keep the single-item title.
		switch (mShareType) {
		case DLConstants.SHARE_TYPE_ALBUM:
			titleId = R.string.select_share_method_share_album;
			break;
		case DLConstants.SHARE_TYPE_FOLDER:
			titleId = R.string.select_share_method_share_folder;
			break;
		case DLConstants.SHARE_TYPE_MEDIA_ITEMS:
			titleId = R.string.select_share_method_share_items;
			break;
		case DLConstants.SHARE_TYPE_FILES:
			titleId = R.string.select_share_method_share_files;
			break;
		case DLConstants.SHARE_TYPE_MEDIA_ITEM:
			titleId = R.string.select_share_method_share_item;
			break;
		case DLConstants.SHARE_TYPE_FILE:
			titleId = R.string.select_share_method_share_file;
			break;
		}

		setTitle(titleId);
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		lastClickedShareMethod = (Map<String, Object>) l.getItemAtPosition(position);
		Recipient.Type snsType = (Recipient.Type) lastClickedShareMethod.get(TYPE);
		SNSAccount snsAccount = (SNSAccount) lastClickedShareMethod.get(MODEL_OBJECT);
		String userId = null;
		if (snsAccount != null) {
			userId = snsAccount.getSnsUserId();
		}
		// Determine can we share - Based on Verification Status

		if (this.getApplication() != null
				&& ((DigitalLockerApplication) this.getApplication()).getCustomer() != null) {
			Profile userProfile = ((DigitalLockerApplication) this.getApplication())
					.getCustomer().getUserProfile();
			if (userProfile != null
					&& userProfile.getPreferredEmailAddress() != null
					&& userProfile.getPreferredEmailAddress().getIsValidated()) {
				// Email never needs a linked account. Any other type counts as linked only with a
				// non-blank SNS user id. Otherwise the user is sent to sign in to that network
				// first.
				if (snsType == Recipient.Type.EMAIL || (userId != null && !userId.trim().equals(""))) {
					startShareActivity(snsType, userId);
				} else {
					startAddSnsActivity(snsType);
				}
			} else {
				// Without a validated preferred email, the profile is re-fetched. Its callback
				// repeats this same decision using lastClickedShareMethod.
				kickOffGetUserProfile();
			}

		}
	
	}
	
	/**
	 * Start an email share, or request the user profile if the email address is not yet verified.
	 */
	protected void startEmailShare() {
		// Determine can we share - Based on Verification Status
		
		Customer customer = ((DigitalLockerApplication) this.getApplication())
				.getCustomer();
		if (this.getApplication() != null && customer != null) {
			Profile userProfile = customer.getUserProfile();
			if (userProfile != null
					&& userProfile.getPreferredEmailAddress() != null
					&& userProfile.getPreferredEmailAddress().getIsValidated()) {
				startShareActivity(Recipient.Type.EMAIL, null);
			} else {
				kickOffGetUserProfile();
			}

		}		
	}

	/**
	 * Launches an activity for sharing to the specified network
	 * 
	 * @param snsType
	 * @param userId
	 */
	protected void startShareActivity(Recipient.Type snsType, String userId) {
		Intent intent = createShareIntent(snsType, userId);
		if (intent != null) {
			startActivityForResult(intent, DLConstants.REQUEST_PERFORM_SHARE);
		}
	}

	/**
	 * Creates the appropriate intent for the given Recipient.Type
	 * 
	 * @param snsType
	 * @param userId
	 * @return Intent
	 */
	protected Intent createShareIntent(Recipient.Type snsType, String userId) {
		Class<?> shareActivityClass = ShareViaEmailActivity.class;
		switch (snsType) {
		case EMAIL:
			shareActivityClass = ShareViaEmailActivity.class;
			break;
		case TW:
		case FB:
			shareActivityClass = ShareViaSnsActivity.class;
			break;
		case LI:
		case FL:
			// LI and FL have no share screen. The null intent makes startShareActivity launch
			// nothing. Types not listed in the switch keep the email activity.
			return null;
		}

		Intent intent = new Intent(this, shareActivityClass);
		
		// Make a copy of all of the input extras
		addPassThroughList(getIntent(), intent, "url");
		addPassThroughList(getIntent(), intent, "albumId");
		addPassThroughList(getIntent(), intent, "playlistId");
		addPassThroughList(getIntent(), intent, "folderId");
		addPassThroughList(getIntent(), intent, "mediaIds");
		addPassThroughList(getIntent(), intent, "trackIds");
		addPassThroughList(getIntent(), intent, "fileIds");
		intent.putExtra("count", getIntent().getLongExtra("count", 0L));
		intent.putExtra("totalItemCount", getIntent().getLongExtra("totalItemCount", 0L));
		intent.putExtra("SHARE_TYPE", mShareType);

		long size = getIntent().getLongExtra("size", 0L);
		// Forwarded only when positive, so the receiver sees no size rather than 0. Counts, by
		// contrast, are always sent, defaulting to 0.
		if (size > 0L)
			intent.putExtra("size", size);
		
		if (mGroupId != null) {
			intent.putExtra("groupId", mGroupId);
		}
		if (mGroupTitle != null) {
			intent.putExtra("groupTitle", mGroupTitle);
		}
		
		// The app id is sent only together with a user id. An email share carries neither.
		if (userId != null) {
			intent.putExtra("SNS_USER_ID", userId);
			intent.putExtra("SNS_APP_ID", snsType.getTagName());
		}
		
		return intent;
	}
	
	private void addPassThroughList(Intent old, Intent fresh, String key) {
		// The key is always written to the new intent, with a null value when the source list is
		// absent.
		fresh.putExtra(key, old.getStringArrayListExtra(key));
	}

	/**
	 * Add a new SNS account
	 * 
	 * @param snsType
	 */
	protected void startAddSnsActivity(Recipient.Type snsType) {

		Intent intent;
		if (snsType == Recipient.Type.FB) {
			intent = new Intent(this, FacebookLoginActivity.class);
		} else {
			intent = new Intent(this, SocialNetworkLoginActivity.class);
			intent.putExtra("SNS_APP_ID", snsType.getTagName());
		}
		startActivityForResult(intent, DLConstants.REQUEST_ADD_SNS_ACCOUNT);
	}

	/**
	 * Handle completion of any launched activities.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case VERIFY_EMAIL_ADDRESS_SHARE:
			// For Verification Status we get the intent from the email API
			// activity
			handleEmailVerificationResponse(resultCode);
			break;
		case DLConstants.REQUEST_PERFORM_SHARE:
			// Share finished

			Intent intent = new Intent();
			String successfulSnsMethod = "";
			if (lastClickedShareMethod != null) {
				SNSAccount snsAccount = (SNSAccount) lastClickedShareMethod.get("modelObject");
				if (snsAccount != null) {
					successfulSnsMethod = snsAccount.getSnsAppId();
				}
			}
			// The result carries the app id of the clicked account. It is an empty string for
			// email, placeholders and the fast-track path.
			intent.putExtra(SNS_SHARE_TYPE, successfulSnsMethod);
			setResult(resultCode, intent);
			finish();
			break;
			
		case DLConstants.REQUEST_ADD_SNS_ACCOUNT:
			// SNS account added
			if (resultCode == Activity.RESULT_OK && data != null) {
				
				// A login activity that returns data supplies the app id and the user name, so the
				// share can start at once.
				String snsAppId = data.getStringExtra("SNS_APP_ID");
				String userId = data.getStringExtra("USERNAME");
				Recipient.Type snsType =  Recipient.Type.fromString(snsAppId);
												
				startShareActivity(snsType, userId);
			}
			else if (resultCode == Activity.RESULT_OK) {
				// If we returned with an OK but no data, it means that the sharing activity took place
				// on the Add activity (Facebook), so we'll need to refresh the sns Accounts to get 
				// the one that was just added.
				shareContinuationNeeded = true;
				kickOffGetSnsAccounts();
			}
			break;
		}
	}

	/**
	 * Make a share method entry (Email, a connected SNS account, or a placeholder for adding an account)
	 */
	private Map<String, Object> makeShareMethod(Recipient.Type type, SNSAccount account) {

		// Constructs a string from resources based on type.
		int nameId = DigitalLockerFormatter.getRecipientTypeString(type);
		String description = getString(nameId);
		int drawableId = DigitalLockerFormatter.getRecipientTypeIcon(type);
		String snsUserId = "";

		if (account != null) {
		    if (type == Recipient.Type.FB) {
		    	snsUserId = "Signed In";
		    }
		    else {
    			snsUserId = account.getSnsUserId();
		    }
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(DESCRIPTION, description);
		map.put(DRAWABLE, drawableId);
		map.put(TYPE, type);
		// USER_ID holds display text. FB shows the fixed label, not the account id. Placeholders
		// hold "", which routes them to the add-account flow when the id is read back from this
		// key.
		map.put(USER_ID, snsUserId);
		map.put(MODEL_OBJECT, account);
		return map;
	}

	/**
	 * Make a request to get user profile.
	 */
	private void kickOffGetUserProfile() {
		BSCAAdapter adapter = new BSCAAdapter(this);
		adapter.setOnActionListener(new BSCAAdapter.OnActionListener() {

			/**
			 * @see com.att.android.digitallocker.remote.BSCAAdapter.OnActionListener#onActionComplete(
			 *        com.att.eds.digitallocker.bsca.actions.Action)
			 */
			@Override
			public void onActionComplete(Action action) {
				if (action instanceof GetUserProfile) {
					if (action.isSuccessful()) {
						Recipient.Type snsType = (Recipient.Type) lastClickedShareMethod.get(TYPE);
						SNSAccount snsAccount = (SNSAccount) lastClickedShareMethod.get(MODEL_OBJECT);
						String userId = null;
						if (snsAccount != null) {
							userId = snsAccount.getSnsUserId();
						}
						GetUserProfile.Response response = ((GetUserProfile) action)
								.getResponse();
						Profile userProfile = response.getProfile();
						Customer customer = ((DigitalLockerApplication) getApplication()).getCustomer();
						// Stores the fresh profile on the customer, so later clicks can see the
						// validated status without another fetch.
						customer.setUserProfile(userProfile);

						// Determine how to handle user profile response 
                        if (userProfile != null && userProfile.getPreferredEmailAddress() != null
                                && userProfile.getPreferredEmailAddress().getIsValidated()) {
                            if (snsType == Recipient.Type.EMAIL || (userId != null && !userId.trim().equals(""))) {
                                startShareActivity(snsType, userId);
                            } else {
                                startAddSnsActivity(snsType);
                            }
                        } else if (userProfile != null && userProfile.getPreferredEmailAddress() != null) {
                            verifyUserName(userProfile.getPreferredEmailAddress()
                                    .getEmailAddress());
                        } else {
                            // With no address to verify, the user is told that it must be verified.
                            mErrorMessage = getString(R.string.your_email_address_still_must_be_validated);
                            showDialog(DIALOG_ERROR_ID);
                        }	
						
					}

					else if (action.getError() != null) {
						// Set before showDialog because onCreateDialog builds the dialog from
						// mErrorMessage.
						mErrorMessage = "Error: " + action.getError();
						showDialog(DIALOG_ERROR_ID);
					}
				}
			}
		});
		adapter.getUserProfile();
	}
	
	/**
	 * Make a request to get the SNS accounts for the current user.
	 */
	private void kickOffGetSnsAccounts() {
		BSCAAdapter adapter = new BSCAAdapter(this);
		adapter.setOnActionListener(new BSCAAdapter.OnActionListener() {

			/**
			 * @see com.att.android.digitallocker.remote.BSCAAdapter.OnActionListener#onActionComplete(
			 *        com.att.eds.digitallocker.bsca.actions.Action)
			 */
			@Override
			public void onActionComplete(Action action) {
				if (action instanceof GetSNSAccounts) {
					GetSNSAccounts.Response response = ((GetSNSAccounts) action).getResponse();
					loadSnsAccounts(response.getSnsAccounts());
					// Set only when the add-account activity returned OK without data. The share
					// then continues with the refreshed account whose app id equals the clicked
					// type's name. If several accounts match, the last one wins. If none matches,
					// nothing is launched.
					if (shareContinuationNeeded && (lastClickedShareMethod != null)) {
						Recipient.Type snsType = (Recipient.Type) lastClickedShareMethod.get(TYPE);
						String userId = null;
						if (response.getSnsAccounts() != null) {
							for (SNSAccount snsAccount : response.getSnsAccounts()) {
								if (snsType.toString().equals(snsAccount.getSnsAppId())) {
									userId = snsAccount.getSnsUserId();
								}
							}
						}
						if (userId != null) {
							startShareActivity(snsType, userId);
						}
					}
					// Cleared after every accounts response, so a later refresh never starts a
					// share on its own.
					shareContinuationNeeded = false;
				}
			}
		});
		
		adapter.getSNSAccounts();
	}

	/**
	 * Load a list with the names and images of the sns accounts found.
	 */
	protected void loadSnsAccounts(List<SNSAccount> accounts) {
		// Seeded with EMAIL and UNKNOWN so the placeholder loop below never adds a row for either.
		// Email is added once, always as the first row.
		Set<Recipient.Type> snsTypes = EnumSet.of(Recipient.Type.EMAIL, Recipient.Type.UNKNOWN);
		
		mShareMethods = new ArrayList<Map<String, Object>>();
		
		// Add email
		mShareMethods.add(makeShareMethod(Recipient.Type.EMAIL, null));
		
		// Don't select the externals if files or folders are being shared
		boolean isFileShare = ((mShareType == DLConstants.SHARE_TYPE_FILE)
						||	(mShareType == DLConstants.SHARE_TYPE_FILES)
						||	(mShareType == DLConstants.SHARE_TYPE_FOLDERS)
						||	(mShareType == DLConstants.SHARE_TYPE_FOLDER));
		
		if (!isFileShare) {
			// Add the accounts for which the user is signed in
			if (accounts != null) {
				for (SNSAccount account : accounts) {

					// Make sure the users sns account is one of the allowed types. EXCEPT Microsoft, which is disabled.
					Recipient.Type type = Recipient.Type.fromString(account.getSnsAppId());
					// Types that fromString cannot map, and MS accounts, get no row. Two accounts
					// of the same type each get a row.
					if (type != null && !(type.toString().equalsIgnoreCase(Recipient.Type.MS.toString()))) {
						Log.d(TAG, "Adding an account for snsType:" + type + ", snsUserId:"
								+ account.getSnsUserId());
						mShareMethods.add(makeShareMethod(type, account));
						snsTypes.add(type);
					}
				}
			}

			// Accounts for which the user is not signed in.
			for (Recipient.Type snsType : DigitalLockerApplication.SUPPORTED_SNS_TYPES) {
				if (!snsTypes.contains(snsType)) {
					Log.d(TAG, "Adding an account placeholder for snsType:" + snsType + ", snsUserId:null");
					mShareMethods.add(makeShareMethod(snsType, null));
				}
			}
		}
		
		// Paired by index: each key's value is bound to the view id at the same position in the
		// row layout.
		String[] from = { DESCRIPTION, DRAWABLE, USER_ID };
		int[] to = { R.id.shareMethodTextView, R.id.thumbnail, R.id.snsUserId };

		SimpleAdapter accountsAdapter = new SimpleAdapter(this, mShareMethods, R.layout.share_method_row, from, to);
		setListAdapter(accountsAdapter);
	}

	/**
	 * Launch the email verification activity
	 * 
	 * @param emailAddress
	 */

	protected void verifyUserName(String emailAddress) {
		Intent intent = new Intent(this, VerifyEmailActivity.class);
		intent.putExtra("EMAIL_ADDRESS", emailAddress);
		// The verify mode value passed to VerifyEmailActivity. This activity treats result code 2
		// as "verified".
		intent.putExtra("EMAIL_VERIFY", DLConstants.EMAIL_CALLED_FROM_SHARE);

		startActivityForResult(intent, VERIFY_EMAIL_ADDRESS_SHARE);

	}

	/**
	 * Receiving email address verification response
	 * 
	 */
	private void handleEmailVerificationResponse(int resultCode) {
		switch (resultCode) {
		// Only result code 2 continues the share. Any other result leaves the user on this screen.
		case DLConstants.CHOOSE_EMAIL_VERIFIED:
			// Email address verified
			Recipient.Type snsType = (Recipient.Type) lastClickedShareMethod.get(TYPE);
			String userId = (String) lastClickedShareMethod.get(USER_ID);

			if (snsType == Recipient.Type.EMAIL || (userId != null && !userId.trim().equals(""))) {
				startShareActivity(snsType, userId);
			} else {
				startAddSnsActivity(snsType);
			}
			break;
		}

	}
	
	/**
	 * Built generic information dialog
	 */

	private Dialog createInformationDialog(String errorMessage) {
		DialogBuilder builder = new DialogBuilder(
				SelectShareMethodActivity.this);
		builder.setMessage(errorMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		return builder.create();
	}
	
	@Override
	protected Dialog onCreateDialog(final int dialogId) {
		Dialog dialog;
		switch (dialogId) {
		case DIALOG_ERROR_ID:
			dialog = createInformationDialog(mErrorMessage);
			break;
		default:
			// Any id other than DIALOG_ERROR_ID replaces the message with the generic
			// unexpected-error text.
			mErrorMessage = getString(R.string.unexpected_error);
			dialog = createInformationDialog(mErrorMessage);
		}
		return dialog;
	}
	
	/**
	 * Result extra key holding the app id of the account used for the finished share.
	 */
	public static final String SNS_SHARE_TYPE = "sns";
}

package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.ConfigurationManager;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.InputValidator;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.registration.GetUserProfile;
import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserPrimaryEmail;
import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserProfile;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.bsca.model.Profile;
import com.att.eds.digitallocker.bsca.model.ProfileEmailAddress;

import java.util.Iterator;

public class AccountInfoActivity extends DLBaseActivity {
  	private final static String TAG = "DigitalLocker.AccountInfoActivity";
  	
  	////// Request codes
  	public static final int VERIFY_EMAIL_ADDRESS_ACC_INFO = 1;
  	
  	private View.OnClickListener mCancelButtonListener;
    private Button mCancelButton;
    
    private View.OnClickListener mSaveButtonListener;
    private Button mSaveButton;
    
    private EditText mFirstNameTextField;
    private EditText mLastNameTextField;
    
    private EditText mEmailAddressTextField;
    private TextView mEmailError;
    private TextView mAccessId;
    
    // A boolean that indicates if we need to save the profile after the get user profile request
    private boolean doSave;
    
    // A boolean that indicates if all fields in the account info page changed or not
    private boolean allFieldsChanged;
    
    // Hold the error message 
    private String mErrorMessage;
    
    private ProfileEmailAddress mEmailAddress;
    private View mEmailVerified;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate()");
    	super.onCreate(savedInstanceState);
     	 // The layout and all view fields are set up only on a normal start with a valid customer.
     	 // Otherwise no content view is set and the fields stay unassigned.
     	 if (mApplication.hasAppStartedNormally()) {
    		// Make sure the customer is valid.  If not, a session expired message will 
	        // be shown and we'll return false.
	        if (isCustomerValid() == false) {
				// make sure use is logged in
	            finishWithSessionExpiredNotice();
	        } else {
				setContentView(R.layout.account_info);
	
				// create listeners for buttons and text boxes.
				createListeners();
	
				// reference all controls in the layout.
				referenceControls();
			
				// doSave must be false before the first profile fetch so that the fetch fills the
				// text fields.
				doSave = false;
				allFieldsChanged = false;
			
				// Set listeners for the cancel and save buttons.
				initializeControls();
				
				kickOffGetUserProfile();
				
				mAccessId.setText(mApplication.getUserID());
			}
    	}
    }
    
    /**
     * Creates listeners for button clicks and any other needed listeners.
     */
    private void createListeners() {
    	////////////////////////////////////////////////////////////////////////
		// 	Cancel button
    	mCancelButtonListener = new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// User hit cancel... return to last activity
				finish();
			}
		};
		
		///////////////////////////////////////////////////////////////////////
		// Save button
		mSaveButtonListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Set before validation, so any later profile fetch leaves the typed values in
				// place and goes on to save or verify.
				doSave = true;
				DigitalLockerApplication application = (DigitalLockerApplication) getApplication();
				Customer customer = application.getCustomer();
	        	
				if(validateInput() == true){
					// A missing email or name on the customer compares as "", so any non-empty
					// entry counts as a change.
					String emailAddress = customer.getEmailAddress() == null ? "" : customer.getEmailAddress();
					String firstName = customer.getFirstName() == null ? "" : customer.getFirstName();
					String lastName = customer.getLastName() == null ? "" : customer.getLastName();
					
					// Email and a name both changed: the profile is updated first, and its success
					// handler chains to saveEmail. Email only: only saveEmail runs. Nothing
					// changed: the screen closes. A name only: only the profile is updated.
					if(!emailAddress.equals(mEmailAddressTextField.getText().toString()) &&
					   (!firstName.equals(mFirstNameTextField.getText().toString()) || !lastName.equals(mLastNameTextField.getText().toString()))){
						allFieldsChanged = true;
						updateProfile();
					}
					else if(!emailAddress.equals(mEmailAddressTextField.getText().toString())) {
						allFieldsChanged = false;
						saveEmail();
					}
					else if(firstName.equals(mFirstNameTextField.getText().toString()) && lastName.equals(mLastNameTextField.getText().toString())) {
						finish();
					}
					else { 
						updateProfile();
					}
	        	}
			}
		};
		
    }
    
    /**
     * Saves the profile if the preferred email address is validated,
     * otherwise fetches the user profile first.
     */
    private void updateProfile() {
    	DigitalLockerApplication application = (DigitalLockerApplication) getApplication();
    	Profile profile = application.getCustomer().getUserProfile();
    	
    	// Saves directly only when the preferred address is validated. Otherwise it refetches the
    	// profile, and that callback saves or starts verification.
    	if(profile != null && profile.getPreferredEmailAddress() != null && profile.getPreferredEmailAddress().getIsValidated()) {
    		saveProfile();
    	}
    	else {
    		kickOffGetUserProfile();
    	}
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Only the email verification request code is handled here; all other results are ignored.
        case VERIFY_EMAIL_ADDRESS_ACC_INFO:
            handleEmailVerificationResponse(resultCode);
            break;
        }
    }
    
    /**
     *  Link all controls in the layout to this activity.
     */
    private void referenceControls() {
		// Reference "cancel" and "save" buttons
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		mSaveButton = (Button) findViewById(R.id.saveButton);
		
		mFirstNameTextField = (EditText) findViewById(R.id.firstNameField);
		mLastNameTextField = (EditText) findViewById(R.id.lastNameField);
		mEmailError = (TextView) findViewById(R.id.emailError);
		mEmailAddressTextField = (EditText) findViewById(R.id.emailField);
		mEmailVerified = findViewById(R.id.emailVerified);
		mAccessId = (TextView) findViewById(R.id.accessId);
	}
    
    /**
     * Assign click handlers to the buttons.
     */
    private void initializeControls() {
		// Set handler for "Cancel" button
		mCancelButton.setOnClickListener(mCancelButtonListener);
		
		// Set handler for "Save" button
		mSaveButton.setOnClickListener(mSaveButtonListener);				
	}
    
    ////////////////////////////////////////////////////////////////////
    // Getting user profile
    
    /**
     * Starts an asynchronous request to obtain the user's profile.
     */
    private void kickOffGetUserProfile() 
    {
        // Hide the email error message if it's being shown as a result of a previous action.
    	mEmailError.setVisibility(View.GONE);
    	
    	// Setup the listener so we'll receive a call back when our asynchronous 
        // request has completed.
    	 
        BSCAAdapter bscaAdapter = new BSCAAdapter(this);
        
    	bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {				
			@Override
			public void onActionComplete(Action action) {
				if(action instanceof GetUserProfile){
					if (action.isSuccessful()) {
						Profile profile = ((GetUserProfile)action).getResponse().getProfile();
						loadProfile(profile);
						
						if(doSave == true){
							// While saving, a validated preferred address saves at once. Otherwise
							// the user is sent to verify that address, and a verified result saves
							// from handleEmailVerificationResponse. With no address to verify, the
							// save fails.
							if(profile != null && profile.getPreferredEmailAddress() != null && profile.getPreferredEmailAddress().getIsValidated()){
								saveProfile();
							}
							else if(profile != null && profile.getPreferredEmailAddress() != null) {
								verifyEmail(profile.getPreferredEmailAddress().getEmailAddress());
							}
							else {
								showDialog(R.string.user_profile_update_failure);
							}
						}
					} 
					else {
						// A failed fetch with no error object shows nothing to the user.
						if(action.getError() != null)
						{
							showUserProfileError(action);
						}
					}
				}
			}
		});
    	
    	bscaAdapter.getRestrictedUserProfile();
    }
    
    /**
	 * Responsible to display errors based on the error code
	 * @param action
	 */
	private void showUserProfileError(Action action) {
	    	 // Dialog id 2 is the no-session dialog and 39 the general error dialog;
	    	 // onCreateDialog handles both.
	    	 int errorCode = action.getError().getErrorCode();
    		 Log.d(TAG, "Error in GetUserProfile [errorCode: " + errorCode + "]");
		 
    		 switch(errorCode){
			 // Session expired
				case BscaError.SESSION_ERROR:
             		showDialog(2);    
             		break;
             		
             	default:
             		// mErrorMessage must be set before showDialog(DLConstants.DIALOG_ERROR_ID), because onCreateDialog
             		// reads it for that id.
             		mErrorMessage =  action.getError().toString();
            		showDialog(DLConstants.DIALOG_ERROR_ID);
         	}
    }
    
    /**
	 * The bsca returns a profile, then load the first name, last name, email address for
	 * display on the page
	 * @param profile
	 */
    protected void loadProfile(Profile profile){
      if(profile != null)
      {
    	  DigitalLockerApplication application = (DigitalLockerApplication) getApplication();
    	  Customer customer = application.getCustomer();
    	  
    	  // Names are copied only when both first and last are present. The middle name goes with
    	  // them, even if it is null.
    	  if(profile.getFirstName() != null && profile.getLastName() != null) 
    	  {
	    	  customer.setFirstName(profile.getFirstName());
	    	  customer.setMiddleName(profile.getMiddleName());
	    	  customer.setLastName(profile.getLastName());
    	  }
    	  
    	  customer.setUserProfile(profile);  
          mEmailAddress = getEmailAddress(profile);
    	  
          // With no email address in the profile, the customer's email and the verified badge are
          // left unchanged.
          if(mEmailAddress != null)
          {
        	  customer.setEmailAddress(mEmailAddress.getEmailAddress());
        	  
	          if(mEmailAddress.getIsValidated())
	          {
	        	  mEmailVerified.setVisibility(View.VISIBLE);
	          }
	          else
	          {
	        	  mEmailVerified.setVisibility(View.GONE);
	          }
          }
    	  
          // Skipped while saving, so a fetch started by Save does not overwrite what the user
          // typed.
          if(doSave == false) {
        	  // Fill in the values on the user interface with what we acquired from the backend server
        	  mFirstNameTextField.setText(customer.getFirstName());    	     	                
        	  mLastNameTextField.setText(customer.getLastName());
        	  mEmailAddressTextField.setText(customer.getEmailAddress());
          }
      }
    }
        
    /**
	 * Profile returns a list of emailaddresses. Iterate through the emailAddresses to see which 
	 * one is preferred and return that Email Address, otherwise the first one
	 * @param profile
	 * @return
	 */
    private ProfileEmailAddress getEmailAddress(Profile profile){
    	// Returns the first address marked preferred, else the first in the list. Returns null for
    	// a null profile, a null list or an empty list.
    	if(profile != null && profile.getEmailAddresses() != null && !profile.getEmailAddresses().isEmpty())
        {
         Iterator<ProfileEmailAddress> iterator = profile.getEmailAddresses().iterator();
         while(iterator.hasNext()){
        	 ProfileEmailAddress profileEmailAddress = iterator.next();
        	 if(profileEmailAddress.getIsPreferred() == true) {
        		 return profileEmailAddress;
        	 }
         }
         
         return profile.getEmailAddresses().get(0);
        }
    	else {
          return null;
        }
    }
      	
    /**
     * Check if input field are valid
     * @return true if the email address is valid, false otherwise
     */
    protected boolean validateInput(){
 		boolean validInput = false;
 		String emailAddress = mEmailAddressTextField.getText().toString();
 		
 		switch(InputValidator.validateEmailAddress(emailAddress)){
		case VALID:
			validInput = true;
			mEmailError.setVisibility(View.GONE);
			break;
		case EMPTY:
			mEmailError.setVisibility(View.VISIBLE);
			mEmailError.setText(R.string.create_id_page_email_required);
			break;
		case TOO_LONG:
			mEmailError.setVisibility(View.VISIBLE);
			String errorFormat = getString(R.string.create_id_page_email_too_long);
			// This value only fills the message text; InputValidator decides what counts as too
			// long.
			int maxLength = 61;
			mEmailError.setText(String.format(errorFormat, maxLength));
			break;
		case INVALID:
			mEmailError.setVisibility(View.VISIBLE);
			mEmailError.setText(R.string.create_id_page_email_invalid);
			break;
		default:
			break;
		}
 		
 		if (!validInput) {
 			mEmailAddressTextField.requestFocus();
 		}
 		
 		return validInput;
	}
    
    /**
     * Save the validated information to users profile
     */
    protected void saveProfile(){
    	// Validates again because this is also reached from asynchronous callbacks after the
    	// fields may have changed.
    	if(validateInput() == true){
    		String firstName = mFirstNameTextField.getText().toString();
        	String lastName = mLastNameTextField.getText().toString();
        	
    		//Check if we already have a profile or not
        	DigitalLockerApplication application = (DigitalLockerApplication) getApplication();
		    Profile profile = application.getCustomer().getUserProfile();
		    
		    // A new profile is stored on the customer so later reads of getUserProfile see the
		    // same object.
		    if(profile == null)
		    {	
		    	//If not create a new one
		    	profile = new Profile();
		    	application.getCustomer().setUserProfile(profile);
		    }
		    
		    //Set new values to the profile and send it back for saving
	    	profile.setFirstName(firstName);
	    	profile.setLastName(lastName);
	    	   	
	    	UpdateUserProfile.Request updateUserProfileRequest = new UpdateUserProfile.Request();
	    	updateUserProfileRequest.setProfile(profile.getBaseProfile());
	    	
	    	BSCAAdapter.OnActionListener listener = new BSCAAdapter.OnActionListener() {
				
				@Override
				public void onActionComplete(Action action) {
					if(action instanceof UpdateUserProfile && action.isSuccessful()) {
						DigitalLockerApplication application = (DigitalLockerApplication) getApplication();
						Customer customer = application.getCustomer();
						
						// The customer's names change only after the server reports success.
						customer.setFirstName(mFirstNameTextField.getText().toString());
						customer.setLastName(mLastNameTextField.getText().toString());
						
						// When both email and a name changed, saveEmail runs next. It shows the
						// combined success dialog and clears the flag.
						if(allFieldsChanged == false) {
							showDialog(R.string.user_profile_update_success);
						}
						else {
							Log.d(TAG, "All fields changed..profile updated succesfully..saving email");
							saveEmail();
						}
					}
					else {
						showDialog(R.string.user_profile_update_failure);
					}
				}
			};
			
			UpdateUserProfile updateAction = new UpdateUserProfile();
			updateAction.setRequest(updateUserProfileRequest);
			
			// Require re-authentication if the last successful login is too old
			double reauthMinutes = ConfigurationManager.getUserProfileUpdateReauthMinutes();
			// A value of 0.0 turns the re-authentication check off. Example: with 15 configured
			// and 20 minutes since the last login, the login screen opens.
			boolean shouldEnforceReauth = reauthMinutes != 0.0;
			
			if(shouldEnforceReauth && mApplication.getMinutesSinceLastSuccessfulAuth() > reauthMinutes) {
				Intent reauthIntent = new Intent(this, AccountAuthenticationActivity.class);
				reauthIntent.putExtra("REMEMBER_ME", application.getRememberMeOption());
				reauthIntent.putExtra("IS_INVALID_CREDENTIALS", true);
				// On the re-authentication path the request is not sent here; the action and its
				// listener are handed to the application instead.
				application.addResponseParams(updateAction, listener);
				startActivity(reauthIntent);
			}
			else {
				BSCAAdapter adapter = new BSCAAdapter(this, true);
				adapter.setOnActionListener(listener);
			    adapter.updateUserProfile(updateUserProfileRequest);
			}
		  
    	}
     }
    
    /**
     * Save the email entered to the related object. 
     */
    protected void saveEmail() {
    	DigitalLockerApplication application = (DigitalLockerApplication) getApplication();
    	String emailAddress = mEmailAddressTextField.getText().toString();
    	
    	// Keeps the type of the currently loaded address, and uses "HOME" when none was loaded.
    	String emailAddressType = mEmailAddress == null ? "HOME" : mEmailAddress.getType();
	
    	// Create the user's email address.
    	UpdateUserPrimaryEmail.Request request = new UpdateUserPrimaryEmail.Request();	
    	request.setEmailAddress(emailAddress);
    	request.setEmailAddressType(emailAddressType);
    	request.setRequestType(UpdateUserPrimaryEmail.Request.RequestType.UPDATE);
    		    	
    	BSCAAdapter.OnActionListener listener = new BSCAAdapter.OnActionListener() {
			
			@Override
			public void onActionComplete(Action action) {
				if(action instanceof UpdateUserPrimaryEmail && action.isSuccessful()) {
					DigitalLockerApplication application = (DigitalLockerApplication) getApplication();
					Customer customer = application.getCustomer();
					application.getCustomer().setEmailAddress(mEmailAddressTextField.getText().toString());
					
					// Marking the preferred address unvalidated makes the next profile save go
					// through a fetch and verification first.
					if(customer.getUserProfile() != null && customer.getUserProfile().getPreferredEmailAddress() != null) {
						customer.getUserProfile().getPreferredEmailAddress().setIsValidated(false);
					}
					
					if(allFieldsChanged == true) {
						showDialog(R.string.user_profile_update_success);
						// Cleared so a later email-only change shows the email-specific message.
						allFieldsChanged = false;
					}
					else {
						showDialog(R.string.user_email_update_success);
					}
				}
				else {
					showDialog(R.string.user_email_update_failure);
				}
			}
		};
		
		UpdateUserPrimaryEmail updateAction = new UpdateUserPrimaryEmail();
		updateAction.setRequest(request);
		
		// Require re-authentication if the last successful login is too old
		double reauthMinutes = ConfigurationManager.getUserProfileUpdateReauthMinutes();
		boolean shouldEnforceReauth = reauthMinutes != 0.0;
		
		if(shouldEnforceReauth && mApplication.getMinutesSinceLastSuccessfulAuth() > reauthMinutes) {
			Intent reauthIntent = new Intent(this, AccountAuthenticationActivity.class);
			reauthIntent.putExtra("REMEMBER_ME", application.getRememberMeOption());
			reauthIntent.putExtra("IS_INVALID_CREDENTIALS", true);
			application.addResponseParams(updateAction, listener);
			startActivity(reauthIntent);
		}
		else {
			BSCAAdapter adapter = new BSCAAdapter(this, true);
			adapter.setOnActionListener(listener);
	    	adapter.updateUserPrimaryEmail(request);
		}
     }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        // Get a reference to the application object for this app.  
        DigitalLockerApplication application = (DigitalLockerApplication) this.getApplication();
        
        switch (id) {
        // No session
        case 2:
        	dialog = createNoSessionDialog(this);
            break;
        
        // Error message
        case DLConstants.DIALOG_ERROR_ID:
        	dialog = application.createInformationDialog(this, mErrorMessage);
        	break;
        
        // These string resource ids double as dialog ids, and createInformationDialog receives the
        // same id.
        case R.string.user_profile_update_success:
        case R.string.user_profile_update_failure:
        case R.string.user_email_update_success:
        case R.string.user_email_update_failure:
        	dialog = application.createInformationDialog(this, id);
        	break;
        	
        default:
        	dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    /**
     * Opens the Verify Email Activity, which performs the actual verification.
     */
    protected void verifyEmail(String emailAddress) {
        Intent intent = new Intent(this, VerifyEmailActivity.class);
        intent.putExtra("EMAIL_ADDRESS", emailAddress);
        intent.putExtra("EMAIL_VERIFY", DLConstants.EMAIL_CALLED_FROM_ACC_INFO);
        startActivityForResult(intent, VERIFY_EMAIL_ADDRESS_ACC_INFO);
    }
    
    /**
     * Receives result code from verify email activity and
     * act on result code accordingly.
     * 
     * @param resultCode
     */
    private void handleEmailVerificationResponse(int resultCode) {
        switch (resultCode) {
        // Email was not verified.
        case DLConstants.CHOOSE_EMAIL_VERIFY_CANCEL:
            mEmailVerified.setVisibility(View.GONE);
            break;
        // Email was verified.
        case DLConstants.CHOOSE_EMAIL_VERIFIED:
            mEmailVerified.setVisibility(View.VISIBLE);
            // Only a verified result continues the save; any other result code does nothing
            // further.
            saveProfile();
            break;
            
        }
    }
}

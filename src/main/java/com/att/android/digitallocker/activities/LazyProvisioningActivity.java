package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.session.BaseSessionInitActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.InputValidator;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserRequiredInfo;
import com.att.eds.digitallocker.bsca.model.BscaError;

/**
 * LazyProvisioningActivity Class - Facilitates the user to update required 'Email' Field during signin time.  
 * Design flow:
 * 1. Validates the user entered information for Email field.
 * 2. Calls <code>BSCAAdapter.updateUserRequiredInfo()</code> to save the email address.
 * 3. On success, starts the updated 'Terms And Conditions' screen.
 */
public class LazyProvisioningActivity extends BaseSessionInitActivity  {

    
	private static final String TAG = "DigitalLocker.LazyProvisioningActivity";
    
   // User entered email address variable.
	private String mEmailAddress;
    
     // Cancel button control variable.
    private Button mCancelButton;
    
    // Sign In button control variable.
    private Button mSignInButton;
    
    // OK button control variable.
    private Button mOKButton;
    
    // contact Email Edit text control variable.
    private EditText mContactEmailEditText;
    
    // Login incorrect Textview control variable.
    private TextView mLoginIncorrectText;
    
    // contact email text variable
    private TextView mcontactEmailText;
    
    // Cancel button listener variable.
    private View.OnClickListener mCancelButtonListener;
 
    //sign in button listener variable.
    private View.OnClickListener mSignInButtonListener;
    
    // on click listener to emailEdit Text variable.
    private View.OnClickListener mContactEmailOrDOBEditTextListener;
    
    // OK button listener variable.
    private View.OnClickListener mOKButtonListener;
  
    
    /**
     * Creates lazy provisioning activity view.
     * 
     * @param savedInstanceState  application saved state.
     *            
     */    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // Order matters: listeners are created before initializeControls attaches them, and
        // controls are looked up before they are used. If the app did not start normally, no
        // layout is set and every control field stays null.
        super.onCreate(savedInstanceState);
        // Only set up the view if the application has
        // started normally.
        if (mApplication.hasAppStartedNormally()) 
        {
            // Set lazy registration light layout.
        	setContentView(R.layout.lp_registration_light);
            
            // Create listeners
        	createListeners();
           
            // Reference controls.
        	referenceControls();
        	
            // Initialize controls.
        	initializeControls();
        }
    }
    
    /**
     * Uses the default back button handling.
     */
    @Override
    public void onBackPressed() 
    {
    	super.onBackPressed();
    }
    
   
    /**
     * Initializes control values.
     * 
     */
    private void initializeControls() 
    {
        // Register for mCancel button click 
    	mCancelButton.setOnClickListener(mCancelButtonListener);
        
    	mSignInButton.setOnClickListener(mSignInButtonListener);
    	
    	mOKButton.setOnClickListener(mOKButtonListener);
    	 

    	mContactEmailEditText.setOnClickListener(mContactEmailOrDOBEditTextListener);
  
    	// Any edit hides the error text, so a validation message stays only until the user types
    	// again.
    	mContactEmailEditText.addTextChangedListener(new TextWatcher() {
            // Hide error message when the email is changed again
        	public void afterTextChanged(Editable s) {
        		mLoginIncorrectText.setVisibility(View.GONE);
                
            }
            // Do nothing - required by interface.
            public void beforeTextChanged(CharSequence s, 
            								int start, 
            								int count, 
            								int after) {
                // deliberately blank
            }
            // Do nothing - required by interface.
            public void onTextChanged(CharSequence s, 
            							int start, 
            							int before, 
            							int count) {
                // deliberately blank
            }
        });
 
    	
    }

    /**
     * Read controls from layout xml.
     * 
     */
    private void referenceControls() 
    {
    	// Reference login incorrect text control.
    	mLoginIncorrectText = (TextView) findViewById(R.id.loginIncorrect);
    	
        // Reference contact email edittext control.
        mContactEmailEditText = (EditText) findViewById(R.id.contactEmail);
        
        // Reference cancel button control.   
        mCancelButton = (Button) findViewById(R.id.cancelButton);
        
        // Reference sign in button control.
        mSignInButton = (Button) findViewById(R.id.signInButton);
        
        // Reference OK button control.
        mOKButton = (Button) findViewById(R.id.okButton);
        
        mcontactEmailText = (TextView) findViewById(R.id.contactEmailTextViewID);
        
    }
   
    /**
     * Creates click listeners for user interactions.
     * 
     */
    private void createListeners() {
        // Assign mCancel button click handler 
    	mCancelButtonListener = new View.OnClickListener() 
    	
    								{
									public void onClick(View v) 
									{
										// exit activity.
							    		finish();							    		
									}
    								};
    
  								 
    	
    								mSignInButtonListener = new View.OnClickListener() 
    														{
    															public void onClick(View v) {
    																
    																doLazyProvision();
    															}
    														};
    														
    
    
    
    
    	mOKButtonListener = new View.OnClickListener(){
    				public void onClick(View v){
    														
    														startHomeActivity();
    				}
    
    														
												};
		
				mContactEmailOrDOBEditTextListener = new View.OnClickListener(){
					public void onClick(View v) {
				   Log.i(TAG, "EditText Clicked");
					// The edit text becomes focusable only after it has been clicked once.
					mContactEmailEditText.setFocusable(true);
												
					}
    															
				};

	}
    /**
     * Method for Lazy Provisioning User during signIn time.
     */
    protected void doLazyProvision() {

    	 //Get application context variable.
		DigitalLockerApplication app = 
        						(DigitalLockerApplication) getApplication();
        
		//Get customer information from application context.
		Customer customer = app.getCustomer();

		// rq1.
		UpdateUserRequiredInfo.Request request = null;
        
		// Get email address text from text view.
       mEmailAddress = mContactEmailEditText.getText().toString();
        
       //validate the entered email and update the email if email validation  is successful
	  
       if (isValidEmail() && customer != null)  
       {
    	   // A request is built only when the email passes validation and a customer is present.
    	   // Otherwise nothing is sent. With a valid email but no customer, nothing visible
    	   // happens.
    	   request = new UpdateUserRequiredInfo.Request();
    	   // The cached customer's user id and password go with the request.
    	   request.setUser(customer.getUserId());
    	   request.setPassword(customer.getPassword());
    	   request.setEmailRequestType(UpdateUserRequiredInfo.Request.RequestType.INSERT);
    	   request.setEmailAddress(mEmailAddress);
    	   request.setEmailAddressType("HOME");
    	   
       }
    		  
       //Saving user profile with rq1.
       if (request != null)
    	   saveProfile(request);
	
    }
    
    /**
     * Validates the user entered email address and shows an error message if it is not valid.
     * return true if Email is valid,else false
     */
    
    private boolean isValidEmail() {
    	 
		// Besides returning the result, every rejection makes the error text visible with a
		// matching message.
		boolean isOk = true;
		
		// check to see if the email is not null or blank.
		if (mEmailAddress == null || mEmailAddress.trim().equals("")) 
		{
			isOk = false;
		}
		
		// check to make sure email is a valid add.
		if (!isOk) 
		{
			mLoginIncorrectText.setVisibility(View.VISIBLE);
	        mLoginIncorrectText.setText(R.string.create_id_page_email_required);
		} 
		else 
		{
			// Blank input never reaches the validator, because it was rejected above. The default
			// branch leaves isOk true, so any result not listed counts as valid.
			switch (InputValidator.validateEmailAddress(mEmailAddress)) 
			{
				case VALID:
					break;
				case EMPTY:
					isOk = false;
					mLoginIncorrectText.setVisibility(View.VISIBLE);
					mLoginIncorrectText.setText(R.string.create_id_page_email_required);
					break;
				case TOO_LONG:
					isOk = false;
					mLoginIncorrectText.setVisibility(View.VISIBLE);
					// This number is substituted into the format placeholder of the too-long
					// message.
					int maxPlusOne = 61;
					String message = getString(R.string.create_id_page_email_too_long);
					mLoginIncorrectText.setText(String.format(message, maxPlusOne));
					break;
				case INVALID:
					isOk = false;
					mLoginIncorrectText.setVisibility(View.VISIBLE);
					mLoginIncorrectText.setText(R.string.create_id_page_email_invalid);
					break;
				default:
					break;
			}
		}
	
		return isOk;
	}
    
   
    /**
     * Called by Android operating system to create a dialog.
     * @param id  type of dialog to create. 
     * @return  dialog dialog that was created.
     */
    protected Dialog onCreateDialog(int id) 
    {
    	DigitalLockerApplication app = 
    							(DigitalLockerApplication) getApplication();
        
		Dialog dialog;
        
        // Dialog ids are string resource ids, and the same id is the dialog's text. Any other id
        // yields null.
        switch (id) 
        {
        	case R.string.user_profile_update_failure :
        		dialog = app.createInformationDialog(this, id);
        		break;
			case R.string.user_email_update_failure:
				dialog = app.createInformationDialog(this, id);
				break;
            default : 
                dialog = null;
        }
        
        return dialog;
    }
    
    /**
     * Starts the sign in activity.
     */
    protected void startHomeActivity() {
    	
        // Despite the method name, this opens SignInActivity and closes this screen.
        Intent mainIntent = new Intent(this, SignInActivity.class);
        startActivity(mainIntent);
        finish();
    }
    
    
    /**
     *   Saving Updated User Profile.
     *   Saves the user's email address and on success starts the updated Terms and conditions screen.
     */
    protected void saveProfile( UpdateUserRequiredInfo.Request request ) {
    	
        
        BSCAAdapter bscaAdapter = new BSCAAdapter(this);
    	
        bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener(){

			@SuppressWarnings("deprecation")
			public void onActionComplete(Action action) {
				// Success needs both an UpdateUserRequiredInfo action and isSuccessful(). Anything
				// else takes the failure path.
				if (action instanceof UpdateUserRequiredInfo && action.isSuccessful()) {
	                Log.i("LP_TEST", "SUCCESS-------->");
	                // The terms screen is started without finishing this activity, so Back returns
	                // here.
	                acceptUpdatedTC();
	            }
	            else {
	                
	            	            		
	            	// Session errors go only to the shared handler, and nothing more is shown
	            	// here. The log line is written only when the handler reports it handled the
	            	// error.
	            	if (action.getResponse().getSessionError() != null)
					{
						boolean sessionError = sessionErrorHandler
								.handleSessionError(action);
						if (sessionError)
						{
							Log.d(TAG, "session error handled by sessionErrorHandler");
						}
					}
					else
					{
	                
		                // The code stays 0 when the action carries no BscaError, and it is only
		                // logged. The user always sees the profile update failure dialog, whatever
		                // the code.
		                int errCd = 0;
		                
		                //Get bsca error code.
		                BscaError error = action.getError();
		                
		                if (error != null) {
		                        errCd = error.getErrorCode();
		                }
		                
		                Log.i("LP_TEST", "FAILED-------->" + errCd);
		                //Show failure dialog.
		                showDialog(R.string.user_profile_update_failure);
	                }
	            }
				
			}
			
        });
        // The listener is attached before the request is issued, so the completion reaches it.
        bscaAdapter.updateUserRequiredInfo(request);
    }
    
    /**
     * Accepts the Updated Terms and Conditions
     */
    protected void acceptUpdatedTC()
    {
    	 
    	Intent termsAndConditionsIntent = new Intent(this, UpdatedTermsAndConditionsActivity.class);
    	// The extra is added only for a non-empty address, so the receiving screen must cope with
    	// its absence.
    	if(null != mEmailAddress && mEmailAddress.length() > 0){
    		termsAndConditionsIntent.putExtra("EMAIL_ADDRESS", mEmailAddress);
    	}
    	
		startActivity(termsAndConditionsIntent);
		
		
    }
    
    
	
}

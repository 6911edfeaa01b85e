/*
 * Shows updated terms and conditions in a WebView and lets the signed-in user accept them or back
 * out. onCreate fetches the English terms through a BSCAAdapter; when that reply succeeds the HTML
 * is loaded, its terms ID kept and the agree button enabled. Accepting sends a RegisterUser
 * request with the session token, that ID and TCAction.ACCEPT; success opens MainActivity, and a
 * failure goes first to the inherited session error handler, otherwise to an error dialog.
 * Declining acts like the back key, and a result from VerifyEmailActivity either signs out and
 * restarts at the splash or opens MainActivity.
 */
package com.att.android.digitallocker.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.session.BaseSessionInitActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.registration.GetTermsAndConditions;
import com.att.eds.digitallocker.bsca.actions.registration.RegisterUser;
import com.att.eds.digitallocker.bsca.model.SessionError;
import com.att.eds.digitallocker.bsca.model.TCAction;

/**
 * The Updated Terms and Conditions Activity. 
 */
public class UpdatedTermsAndConditionsActivity extends BaseSessionInitActivity {

	/** The error message. */
	private String mErrorMessage;
	
	/** The terms and conditions web view. */
	private WebView mTermsAndConditionsWebView;
	
	/** The decline button. */
	private Button mDeclineButton;
	
	/** The decline button listener. */
	private View.OnClickListener mDeclineButtonListener;
	
	/** The accept button. */
	private Button mAcceptButton;
	
	/** The accept button listener. */
	private View.OnClickListener mAcceptButtonListener;
	
	/** The BSCA Adapter. */
	private BSCAAdapter mBscaAdapter;
	
	/** The Constant DIALOG_ERROR_ID. */
	private static final int DIALOG_ERROR_ID = 0;
	
	/** The email address. */
	private String mEmailAddress;
	
	/** The Verify Email Address value. */
	private static final int VERIFY_EMAIL_ADDRESS = 0;

	/** The mTcId. */
	private String mTcId=null;
	
	/** The Constant TAG. */
	private static final String TAG =  "DigitalLocker.UpdatedTermsAndConditionsActivity";
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		// Default dialog text, so DIALOG_ERROR_ID always has a message; only the
		// invalid-credentials case replaces it.
		mErrorMessage = getString(R.string.unexpected_error);	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updated_terms);
		// Listeners are created before initializeControls attaches them; in the other order the
		// buttons would get null listeners.
		createListeners();
		mTermsAndConditionsWebView = (WebView)findViewById(R.id.termsAndConditionsWebView);
		mDeclineButton = (Button)findViewById(R.id.declineButton);
		mAcceptButton = (Button)findViewById(R.id.agreeButton);
		// Stays disabled until GetTermsAndConditions succeeds, so accepting cannot send a null
		// mTcId.
		mAcceptButton.setEnabled(false);
	   mTermsAndConditionsWebView.setBackgroundColor(Color.TRANSPARENT);
		disableHWAcc();
		initializeControls();
		initBscaAdapter();
		// Requested last, after initBscaAdapter has installed the listener that handles the reply.
		startGetTermsAndConditions();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableHWAcc(){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		}
	}
	/**
	 * Controls data initialization.
	 */
	private void initializeControls() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The address is read only by verifyEmail, which passes it to VerifyEmailActivity.
			mEmailAddress = bundle.getString("EMAIL_ADDRESS");
		}
		
		mDeclineButton.setOnClickListener(mDeclineButtonListener);
		mAcceptButton.setOnClickListener(mAcceptButtonListener);
	}

	/**
	 * Creates the listeners.
	 */
	private void createListeners(){
		mDeclineButtonListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Decline behaves exactly like the back key.
				onBackPressed();				
			}
		};
		
		mAcceptButtonListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startAcceptTermsAndConditions();	
			}
		};
	}
	
	/**
	 * Controls loading of main activity on api call.
	 */
	@Override
    protected void startMainActivity() {
        // Starts MainActivity without calling finish on this screen.
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
    } 
	
	/**
	 * Controls loading of splash activity on api call.
	 */
	@Override
	protected void startSplashActivity() {
		// Starts the splash again; the sign-out path in onActivityResult finishes this screen
		// before calling it.
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
	}
    
	/**
	 * Controls on clicking accept.
	 */
    protected void startAcceptTermsAndConditions() {
		
		DigitalLockerApplication app = ((DigitalLockerApplication)getApplication());
		String sessionToken = app.getSessionToken();

		RegisterUser.Request registerRequest = new RegisterUser.Request();
		// Only the session token, terms ID and ACCEPT are set; device and user info are sent as
		// null.
		registerRequest.setDeviceInfo(null);
		registerRequest.setSessionToken(sessionToken);
		// mTcId comes from the last successful GetTermsAndConditions reply.
		registerRequest.setTcId(mTcId);
		registerRequest.setTcAction(TCAction.ACCEPT);
		registerRequest.setUserInfo(null);
		mBscaAdapter.registerUser(registerRequest);
		
	}

    /**
     * Requests the terms and conditions.
     */
    protected void startGetTermsAndConditions() {
		// Always asks for the "en" terms, whatever the device locale.
		mBscaAdapter.getTermsAndConditions("en");
	}
	
    /**
     * Creates the BSCA adapter and its action listener.
     */
	private void initBscaAdapter() {
		mBscaAdapter = new BSCAAdapter(this, true);
		BSCAAdapter.OnActionListener listener = new BSCAAdapter.OnActionListener() {
			
			@Override
			public void onActionComplete(Action action) {
				if (action instanceof RegisterUser) {
					RegisterUser registerAction = (RegisterUser)action;
					if(registerAction.isSuccessful()){
						startMainActivity();
					} else{
						SessionError sessionError = action.getResponse().getSessionError();
						// handleSessionError is consulted only when a session error exists; when
						// it returns true no dialog is shown.
						if ((sessionError != null) && sessionErrorHandler.handleSessionError(action)) {
							Log.d(TAG, "session error handled by sessionErrorHandler");
						} else {
							if ((sessionError != null) && (sessionError.getType() == SessionError.Type.INVALID_CREDENTIALS)) {
								// Set before showDialog, and never reset, so later error dialogs
								// keep this text.
								mErrorMessage = getString(R.string.sign_in_page_login_incorrect);
							}

							showDialog(DIALOG_ERROR_ID);
						}					
					}
				}
				else if (action instanceof GetTermsAndConditions) {
					
					GetTermsAndConditions gtac = (GetTermsAndConditions)action;
					if (action.isSuccessful()) {
						String terms =  gtac.getResponse().getContent();
						mTcId = gtac.getResponse().getTcId();
						// Loaded as UTF-8 HTML with a null base URL; a failed fetch leaves the
						// page blank and Accept disabled, with no error shown.
						mTermsAndConditionsWebView.loadDataWithBaseURL(null, terms, "text/html", "utf-8", null);
						mAcceptButton.setEnabled(true);
					}
				}
			}
		};
		mBscaAdapter.setOnActionListener(listener);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		DigitalLockerApplication app = ((DigitalLockerApplication)getApplication());
		
		switch (id) {
		case DIALOG_ERROR_ID:
			// Builds the error dialog from the current mErrorMessage; any other id goes to the
			// base implementation.
			dialog = app.createInformationDialog(this, mErrorMessage);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Verify email.
	 */
	private void verifyEmail() {
		Intent verifyEmailIntent = new Intent(this, VerifyEmailActivity.class);
		verifyEmailIntent.putExtra("EMAIL_ADDRESS", mEmailAddress);
		// Tells VerifyEmailActivity it was opened from this screen; its result comes back under
		// VERIFY_EMAIL_ADDRESS.
		verifyEmailIntent.putExtra("EMAIL_VERIFY",DLConstants.EMAIL_CALLED_FROM_UPDATE_TERMS);
		startActivityForResult(verifyEmailIntent, VERIFY_EMAIL_ADDRESS);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == VERIFY_EMAIL_ADDRESS) {
			// result from VerifyEmailActivity
			switch (resultCode) {
			// Cancel means sign out: the session is ended, this screen finished and the splash
			// started anew.
			case DLConstants.CHOOSE_EMAIL_VERIFY_CANCEL:
				// user has clicked the Sign Out button
				signOutUser();
				finish(); 
				startSplashActivity();
				break;
			case DLConstants.CHOOSE_EMAIL_VERIFIED:
				// user has clicked the Continue to Account button
				startMainActivity();
				
				break;
			// Any other result code leaves this screen open.
			default:
				break;
			}
		} 
	}
	
	/**
	 * Sign out user.
	 */
	@Override
	protected void signOutUser() {
		DigitalLockerApplication app = ((DigitalLockerApplication)getApplication());
		app.signOut(this, true, false);
	}
}

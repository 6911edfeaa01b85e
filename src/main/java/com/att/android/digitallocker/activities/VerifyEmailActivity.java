/*
 * Runs the screen that asks the user to confirm their email address. It reads the address and a
 * caller code from the intent extras, then picks the message text and buttons for that caller.
 * Remote calls go through a BSCAAdapter whose single listener sorts each finished action by its
 * type. Resend sends the validation email again. Done either registers the user with accepted
 * terms or fetches the profile to check the preferred address, and Later or Back cancels. Every
 * outcome goes back to the caller as CHOOSE_EMAIL_VERIFIED or CHOOSE_EMAIL_VERIFY_CANCEL through
 * setResult.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.registration.GetUserProfile;
import com.att.eds.digitallocker.bsca.actions.registration.RegisterUser;
import com.att.eds.digitallocker.bsca.actions.registration.SendValidationEmail;
import com.att.eds.digitallocker.bsca.actions.registration.ValidateEmail;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.bsca.model.SessionError;
import com.att.eds.digitallocker.bsca.model.TCAction;

public class VerifyEmailActivity extends Activity {

	private static final String TAG = "DigitalLocker.VerifyUserNameActivity";
	public static final String PREFS = "DigitalLockerPreferences";
	private static final int DIALOG_ERROR_ID = 0;
	private String mErrorMessage;
	private BSCAAdapter mBscaAdapter;
	private int mCallingActivity;

	private TextView verify_email_msg;
	private Button resendEmailButton;
	private Button laterEmailButton;
	private Button doneEmailButton;

	private String verifyText;

	private String emailAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_user_name);
		// initialize must run first: createListeners needs the button fields, and the check below
		// needs mCallingActivity; initBscaAdapter must run before any click uses mBscaAdapter.
		initialize();
		createListeners();
		initBscaAdapter();
		// Send the verification email automatically unless the caller is 1
		if(mCallingActivity != DLConstants.EMAIL_CALLED_FROM_CREATE_ID)
			autoSendEmail();
	}

	private void autoSendEmail(){

			Log.v(TAG, "Calling auto send verification email.");
			// A separate adapter with an empty listener keeps the automatic send silent, while
			// sends from the Resend button go through mBscaAdapter, whose listener shows a dialog
			// for success or failure.
			BSCAAdapter bscaAdapter = new BSCAAdapter(this, true);
			bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
				@Override
				public void onActionComplete(Action action) {
					// The result of the automatic send is ignored
				}
			});
			executeSendValidationEmailCall(bscaAdapter);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// setContentView replaces every view, so the view fields, click listeners and adapter are
		// all rebuilt; the automatic email is not sent again here.
		setContentView(R.layout.verify_user_name);
		initialize();
		createListeners();
		initBscaAdapter();
		super.onConfigurationChanged(newConfig);
	}

	private void initialize() {
		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 when EMAIL_VERIFY is absent, so that caller code then drives
		// every caller-specific branch.
		emailAddress = extras.getString("EMAIL_ADDRESS");
		mCallingActivity = extras.getInt("EMAIL_VERIFY");
		
		verify_email_msg = (TextView) findViewById(R.id.verify_email_msg);
		resendEmailButton = (Button) findViewById(R.id.verify_resend_email);
		laterEmailButton = (Button) findViewById(R.id.verify_later_email);
		doneEmailButton = (Button) findViewById(R.id.verify_done_email);

		// Called last because it needs the caller code, the email address and the views found just
		// above.
		setupButtonsView();

	}

	private void createListeners() {

		resendEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				executeSendValidationEmailCall(mBscaAdapter);
			}
		});

		laterEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				executeCancelEmailVerification();
			}
		});

		doneEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Callers from sign-in, account creation and terms update finish by registering
				// the user; every other caller instead checks the validation state in the user's
				// profile.
				if (mCallingActivity == DLConstants.EMAIL_CALLED_FROM_CREATE_ID || mCallingActivity == DLConstants.EMAIL_CALLED_FROM_SIGN_IN
						|| mCallingActivity == DLConstants.EMAIL_CALLED_FROM_UPDATE_TERMS) {
					startInitiateSession();
					
				} else {
					executeGetUserProfile();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// If we close this, we're canceling the verification process.
		setResult(DLConstants.CHOOSE_EMAIL_VERIFY_CANCEL);
		finish();
	}

	private void executeCancelEmailVerification() {
		// Gives the same result as the Back key, so the caller cannot tell the two apart.
		setResult(DLConstants.CHOOSE_EMAIL_VERIFY_CANCEL);
		finish();
	}

	private void executeSendValidationEmailCall(
			final BSCAAdapter bscaAdapter) {

		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		// The session token is held by the application object, and this request cannot be built
		// without it; the reply arrives later at whatever listener the given adapter carries.
		String sessionToken = app.getSessionToken();
		SendValidationEmail.Request sendValidationEmailRequest = new SendValidationEmail.Request();
		sendValidationEmailRequest.setSessionToken(sessionToken);
		Log.v(TAG, "emailAddress = " + emailAddress);
		sendValidationEmailRequest.setEmailAddress(emailAddress);
		bscaAdapter.sendValidationEmail(sendValidationEmailRequest);
	}
	
	protected void startInitiateSession(){
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		String sessionToken = app.getSessionToken();
		RegisterUser.Request registerUserRequest = new RegisterUser.Request();
		// Only the token and the accepted terms are sent; on success the listener finishes with
		// CHOOSE_EMAIL_VERIFIED, otherwise showErrorDialog decides between the not-validated
		// dialog and a generic error.
		registerUserRequest.setDeviceInfo(null);
		registerUserRequest.setSessionToken(sessionToken);
		registerUserRequest.setTcAction(TCAction.ACCEPT);
		registerUserRequest.setUserInfo(null);

		mBscaAdapter.registerUser(registerUserRequest);
	}
	
	protected void executeGetUserProfile(){
	mBscaAdapter.getUserProfile();
	}

	private void initBscaAdapter() {
		mBscaAdapter = new BSCAAdapter(this, true);
		BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {
			@Override
			public void onActionComplete(Action action) {
				// A ValidateEmail success ends the screen as verified, and a failure with an error
				// object goes to showValidateError; a failure with no error object shows nothing.
				if (action instanceof ValidateEmail) {
					ValidateEmail validateEmail = (ValidateEmail) action;
					if (validateEmail.isSuccessful()) {
						setResult(DLConstants.CHOOSE_EMAIL_VERIFIED);
						finish();
					} else {
						BscaError bscaError = action.getError();
						if (bscaError != null) {
							int errorCode = bscaError.getErrorCode();
							showValidateError(errorCode);
						}
					}
				} else if (action instanceof SendValidationEmail) {
					SendValidationEmail sendValidationEmail = (SendValidationEmail) action;
					if (sendValidationEmail.isSuccessful()) {
						showEmailResentDialog();
					} else {
						// Without an error object the code stays 0 before the comparison below, so
						// a failure that is not EMAIL_ALREADY_VALIDATED shows the server-problem
						// dialog.
						int errorCode = 0;
						BscaError error = action.getError();
						if (error != null) {
							errorCode = error.getErrorCode();
						}
						if (errorCode == BscaError.EMAIL_ALREADY_VALIDATED) {
							// The string resource id doubles as the managed dialog id, which
							// onCreateDialog maps back to the same message.
							showDialog(R.string.verify_email_already_send);
						} else {
							showDialog(R.string.sign_in_page_server_problem);
						}
					}
				} else if (action instanceof RegisterUser){
					
					if (action.isSuccessful()) {
						setResult(DLConstants.CHOOSE_EMAIL_VERIFIED);
						finish();
					} else {
						showErrorDialog(action);
					}
				} else if (action instanceof GetUserProfile){

				if (action.isSuccessful()) {
					GetUserProfile getUserProfile = (GetUserProfile) action;
					GetUserProfile.Response response = getUserProfile
							.getResponse();
					com.att.eds.digitallocker.bsca.model.Profile profile = response
							.getProfile();
					com.att.eds.digitallocker.bsca.model.ProfileEmailAddress preferredEmail = profile
							.getPreferredEmailAddress();
					// A validated address sets the verified result; share, account info, social
					// networks and usage details callers just return, while others are sent on to
					// MainActivity.
					if (preferredEmail.getIsValidated()) {
						setResult(DLConstants.CHOOSE_EMAIL_VERIFIED);
						
						if(mCallingActivity == DLConstants.EMAIL_CALLED_FROM_SHARE ||mCallingActivity == DLConstants.EMAIL_CALLED_FROM_ACC_INFO ||mCallingActivity == DLConstants.EMAIL_CALLED_FROM_MANAGE_SOCIAL_NETWORKS || mCallingActivity == DLConstants.EMAIL_CALLED_FROM_USAGE_DETAILS )
						{
									finish();	
						}
						else
						{
							startMainActivity();
						}
					} else {
						showEmailNotVerifiedDialog();
					}
				} else {
					// A failed profile call is shown to the user the same way as an address that
					// is not yet validated.
					showEmailNotVerifiedDialog();
				}
			}
		}
		};
		mBscaAdapter.setOnActionListener(actionListener);
	}

	private void showErrorDialog(Action action) {
		BscaError error = action.getError();
		SessionError se = action.getResponse().getSessionError();
		// The message is stored in a field because onCreateDialog reads it when building the
		// DIALOG_ERROR_ID dialog; the server's message replaces the default whenever an error
		// object exists.
		mErrorMessage = getString(R.string.unexpected_error);
		if (error != null) {
			mErrorMessage = error.getErrorMsg();
		}
		// A VALIDATE_EMAIL session error means the email is not validated yet
		if (se != null && se.getType() == SessionError.Type.VALIDATE_EMAIL)
			showEmailNotVerifiedDialog();
		else
			showDialog(DIALOG_ERROR_ID);
	}

	protected void showValidateError(int errorCode) {
		// Token and request problems all show the invalid-code dialog, an already validated
		// address counts as success, and any other code is ignored without a dialog.
		switch (errorCode) {
		case BscaError.DATA_VALIDATION_ERROR:
		case BscaError.NO_TOKEN_REQUESTED_TO_VALIDATE:
		case BscaError.TOKEN_EXPIRED:
		case BscaError.INCORRECT_TOKEN:
		case BscaError.EMAIL_VALIDATION_NOT_REQUESTED:
			showInvalidCodeDialog();
			break;
		case BscaError.EMAIL_ALREADY_VALIDATED:
			setResult(DLConstants.CHOOSE_EMAIL_VERIFIED);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		Dialog dialog = null;
		// Ids are either DIALOG_ERROR_ID, whose text comes from mErrorMessage, or a string
		// resource id used directly as the message; any other id goes to the superclass.
		switch (id) {
		case DIALOG_ERROR_ID:
			dialog = app.createInformationDialog(this, mErrorMessage);
			break;
		case R.string.sign_in_page_server_problem:
			dialog = app.createInformationDialog(this, id);
			break;
		case R.string.verify_email_already_send:
			dialog = app.createInformationDialog(this, id);
			break;
		case R.string.invalid_code:
			dialog = app.createInformationDialog(this, id);
			break;
		case R.string.verify_email_sent:
			dialog = app.createInformationDialog(this, id);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void showEmailNotVerifiedDialog() {
		// Built directly rather than through showDialog, so a new dialog is created each time.
		new DialogBuilder(this).setCancelable(true)
				.setTitle(R.string.email_must_be_validated_title)
				.setMessage(R.string.your_email_address_still_must_be_validated)
				.setType(DialogBuilder.Type.INFORMATION_MODAL).create().show();

	}

	private void showInvalidCodeDialog() {
		new DialogBuilder(this).setCancelable(true)
				.setTitle(R.string.invalid_code_title)
				.setMessage(R.string.invalid_code)
				.setType(DialogBuilder.Type.INFORMATION_MODAL).create().show();
	}
	
	private void showEmailResentDialog() {
		new DialogBuilder(this).setCancelable(true)
				.setMessage(R.string.verify_email_email_sent)
				.setTimeout(3).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) {
							// The result is set to cancel without finishing; a later verified
							// outcome replaces it through another setResult call.
							dialog.cancel();
							setResult(DLConstants.CHOOSE_EMAIL_VERIFY_CANCEL);
					}
				}).setType(DialogBuilder.Type.INFORMATION_MODAL).create().show();
	}

	private void setupButtonsView() {
		// These three callers cannot postpone verification, so Later is hidden and the note gets
		// extra bottom padding; the others keep Later visible.
		if((mCallingActivity == DLConstants.EMAIL_CALLED_FROM_SIGN_IN )  ||(mCallingActivity == DLConstants.EMAIL_CALLED_FROM_CREATE_ID) || (mCallingActivity == DLConstants.EMAIL_CALLED_FROM_UPDATE_TERMS ) )
		{
			laterEmailButton.setVisibility(View.GONE);
			TextView tv=(TextView)findViewById(R.id.verify_email_note);
			tv.setPadding(0, 0, 0, 20);

			verifyText = String.format(
					getApplication().getString(
							R.string.verify_identity_msg_text),
					emailAddress);
		}
		else
		{
			laterEmailButton.setVisibility(View.VISIBLE);	
			verifyText = String.format(
					getApplication().getString(
							R.string.verify_email_msg_text),
					emailAddress);
		}
		// The resource text, with the address put in through String.format, is parsed as HTML, so
		// it may carry markup such as bold tags.
		Spanned mainSpanned = Html.fromHtml(verifyText);
		verify_email_msg.setText(mainSpanned);

	}

	private void startMainActivity() {
		Intent i = new Intent(VerifyEmailActivity.this, MainActivity.class);
		// The extra tells MainActivity it was opened after registration, and finish keeps this
		// screen off the back stack.
		i.putExtra("FROM_REGISTRATION", true);
		VerifyEmailActivity.this.startActivity(i);
		finish();
	}

}

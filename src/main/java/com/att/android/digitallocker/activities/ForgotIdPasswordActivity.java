/*
 * Runs a screen with two separate forms. One form takes an email address, checks it locally and
 * asks the remote service to send the user ID. The other form sends the typed user ID as a
 * password reset request. On each submit a new BSCAAdapter is made with its own listener, which
 * checks the returned Action's type and success and then shows a dialog. Confirmation dialogs
 * close the screen, while the reset-failure dialog leaves it open so the user can try again.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.InputValidator;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.registration.ResetPassword;
import com.att.eds.digitallocker.bsca.actions.registration.SendUserId;

//View class to request a forgotten user ID or a password reset
public class ForgotIdPasswordActivity extends Activity
{
	private static final String TAG = "DigitalLocker.ForgotIdPasswordActivity";

	private EditText mForgotIdEmail;
	private EditText mForgotPasswordUserId;
	private TextView mEmailError;

	private Button mForgotIdButton;
	private Button mForgotPasswordButton;

	private View.OnClickListener mForgotIdButtonListener;
	private View.OnClickListener mForgotPasswordButtonListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_id_or_password);

		// The order matters. createListeners must fill the listener fields and referenceControls
		// must find the buttons before initializeControls attaches one to the other. Otherwise the
		// buttons would get null listeners or initializeControls would throw a
		// NullPointerException.
		createListeners();
		referenceControls();
		initializeControls();
	}

	private void createListeners()
	{
		// Listener for Forgot ID submit button
		mForgotIdButtonListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				submitForgotIdForm();
			}
		};

		// Listener for Forgot password submit button
		mForgotPasswordButtonListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				submitForgotPasswordForm();
			}
		};
	}

	private void referenceControls()
	{
		// Link resource widgets to local objects
		mForgotIdEmail = (EditText) findViewById(R.id.forgot_id_email_field);
		mForgotPasswordUserId = (EditText) findViewById(R.id.forgot_password_userid_field);

		mEmailError = (TextView) findViewById(R.id.emailError);

		mForgotIdButton = (Button) findViewById(R.id.forgotIdSubmitButton);
		mForgotPasswordButton = (Button) findViewById(R.id.forgotPasswordSubmitButton);
	}

	private void initializeControls()
	{
		// Activate button widgets with defined listeners
		mForgotIdButton.setOnClickListener(mForgotIdButtonListener);
		mForgotPasswordButton.setOnClickListener(mForgotPasswordButtonListener);
	}

	private void submitForgotIdForm()
	{
		//Get Email entered and validate for errors
		String emailAddress = mForgotIdEmail.getText().toString();
		boolean canSubmit = false;

		// The error is hidden first so that a message left from an earlier attempt goes away once
		// the input passes.
		mEmailError.setVisibility(View.GONE);
		// The switch has no default, so any other result leaves canSubmit false and shows no error
		// text.
		switch (InputValidator.validateEmailAddress(emailAddress))
		{
		case VALID:
			canSubmit = true;
			break;
		case EMPTY:
			mEmailError.setVisibility(View.VISIBLE);
			mEmailError.setText(R.string.create_id_page_email_required);
			break;
		case TOO_LONG:
			mEmailError.setVisibility(View.VISIBLE);
			// String.format inserts this number into the too-long message, so that string resource
			// must hold a matching integer format specifier.
			int maxPlusOne = 61;
			String message = getString(R.string.create_id_page_email_too_long);
			mEmailError.setText(String.format(message, maxPlusOne));
			break;
		case INVALID:
			mEmailError.setVisibility(View.VISIBLE);
			mEmailError.setText(R.string.create_id_page_email_invalid);
			break;
		}

		//If there were no errors process Send User Id request
		if (canSubmit)
		{
			//Instantiate BSCA Adapter and link local listener
			BSCAAdapter bscaAdapter = new BSCAAdapter(this);
			BSCAAdapter.OnActionListener listener = new BSCAAdapter.OnActionListener()
			{
				public void onActionComplete(Action action)
				{
					// Was Send User Id request successful? If so display confirmation
					if ((action instanceof SendUserId) && action.isSuccessful())
					{
						displaySendUserIdConfirmation();
					}
				}
			};

			bscaAdapter.setOnActionListener(listener);

			//Send Send User Id Request
			bscaAdapter.sendUserId(emailAddress);
		}
	}

	private void displaySendUserIdConfirmation()
	{
		// Build Dialog Message
		DialogBuilder builder = new DialogBuilder(this);
		// Pressing OK calls finish(), which closes this screen once the user ID request has
		// succeeded.
		builder.setMessage(R.string.forgot_id_submitted_confirmation).setCancelable(true)
				.setPositiveButton(R.string.forgot_id_submitted_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						finish();
					}
				});
		Dialog alert = builder.create();
		alert.show();
	}

	private void submitForgotPasswordForm()
	{
		// Get UserId entered
		String userId = mForgotPasswordUserId.getText().toString();

		//Instantiate BSCA Adapter and link local listener
		BSCAAdapter bscaAdapter = new BSCAAdapter(this);
		BSCAAdapter.OnActionListener listener = new BSCAAdapter.OnActionListener()
		{
			public void onActionComplete(Action action)
			{
				// Was Reset Password request successful? If so display confirmation. Else display failure dialog
				if (action instanceof ResetPassword)
				{
					if (action.isSuccessful())
					{
						displayResetPasswordConfirmation();
					} else
					{
						displayResetPasswordFailure();
					}
				}
			}
		};

		bscaAdapter.setOnActionListener(listener);

		// Send Reset Password Request
		bscaAdapter.resetPassword(userId);
	}

	private void displayResetPasswordFailure()
	{
		// Build Dialog Message
		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessage(R.string.forgot_password_submitted_error).setCancelable(true)
				.setPositiveButton(R.string.forgot_password_submitted_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// This only dismisses the dialog and keeps the form open, so the user can
						// correct the user ID and submit again.
						dialog.dismiss();
					}
				});
		Dialog alert = builder.create();
		alert.show();
	}

	private void displayResetPasswordConfirmation()
	{
		// Build Dialog Message
		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessage(R.string.forgot_password_submitted_confirmation).setCancelable(true)
				.setPositiveButton(R.string.forgot_password_submitted_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// The dialog is dismissed before finish() so that it is closed before the
						// activity ends.
						dialog.dismiss();
						finish();
					}
				});
		Dialog alert = builder.create();
		alert.show();
	}
}

/*
 * Runs the account-registration screen. On creation it fetches terms-and-conditions and a captcha
 * image through BSCAAdapter and wires field watchers and help popups. Pressing the create button
 * sends a RegisterUser request. Four per-field flags kept by EditTextWatcher gate the create
 * button, and validateInput checks the text again before anything is sent. The registration
 * listener stores the new customer and session token in the application, then routes by the
 * launchSource and externalStart intent extras to a main, manual-upload or wizard-completed
 * screen; on failure it shows field errors and reloads the captcha. homeButtonPressed is raised in
 * onResume and cleared by each in-screen navigation, so onUserLeaveHint can recognise an outside
 * departure in the R2G flow.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.common.PopupActivity;
import com.att.android.digitallocker.activities.startupwizard.StartupWizardCompletedActivity;
import com.att.android.digitallocker.activities.tabs.HomeActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import android.util.Base64;
import com.att.android.digitallocker.utils.BitmapOptimizer;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.DrawableOnTouchListener;
import com.att.android.digitallocker.utils.InputValidator;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.registration.GetCaptcha;
import com.att.eds.digitallocker.bsca.actions.registration.GetTermsAndConditions;
import com.att.eds.digitallocker.bsca.actions.registration.RegisterUser;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.bsca.model.SessionError;
import com.att.eds.digitallocker.bsca.model.TCAction;
import com.att.eds.digitallocker.bsca.model.UserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateIdActivity extends Activity {

	private static final String TAG = "DigitalLocker.CreateIdActivity";
	/**
	 * Must appear verbatim in the captcha label text, because initializeControls starts the
	 * refresh link at the first occurrence of this phrase.
	 */
	private final String CAPTCHA_HYPERLINKED_TEXT = "Get another one";
	/**
	 * Request code for VerifyEmailActivity, matched again in onActivityResult.
	 */
	public static final int VERIFY_EMAIL_ADDRESS = 0;

	private EditText mEmailEditText,mAttIdEditText, mPasswordEditText, mCaptchaText;
	private TextView mAttIdInstructions, mRefreshCaptcha;
	private WebView mTermsDisclaimerWebView;
	private TextView mPasswordError ;
	private TextView mCaptchaError;
	private TextView mCreateIdError;
	private TextView mEmailError;
    private TextView mUsernameError; 
	private Button mCreateIdButton;
	private Button mCancelButton;
	private String mTermsAndConditionsText;
	private String mTermsAndConditionsVersion;
	/**
	 * Kept as the raw Base64 payload rather than a Bitmap, so decodeCaptchaImageData can rescale
	 * it for a new orientation without another server call.
	 */
	private String mCaptchaImageData;
	/**
	 * Null from the moment a captcha fetch starts until its response arrives. A registration sent
	 * in that window carries a null captcha id.
	 */
	private String mCaptchaId;
	private ScrollView mScrollView;
	private DigitalLockerApplication mApplication;
	/**
	 * Each flag is true while its field is non-empty. All start false, so the create button stays
	 * disabled until all four fields have text.
	 */
	private boolean mEmailAddress_State, mUserName_State, mPassword_State, mCapthca_State;
	private View mReadyToGoHeader;
	private TextView mReadyToGoHeaderText;
	/**
	 * Raised in onResume and cleared before each navigation this screen starts itself (popups,
	 * cancel, create, terms link, back). If it is still true when the user leaves, the departure
	 * came from outside this screen.
	 */
	private boolean homeButtonPressed;
	private View mRememberMeLayout;
	private CheckBox mRememberMeCheckBox;
	
    // Listeners
    private DatePickerDialog.OnDateSetListener mDateSetListener;
	private View.OnClickListener mCreateAttIdButtonListener;
	private WebViewClient mTermsDisclaimerWebViewClient;
	private BSCAAdapter.OnActionListener mOnCreateIdListener;
	private BSCAAdapter.OnActionListener mOnGetTermsAndConditions;
	private boolean firstTimeItemSelInvoked;

	@Override
	/** Called when the activity is first created. */
	public void onCreate( Bundle savedInstanceState ) {
		 Log.d(TAG, "onCreate()");
		// The theme must be applied before super.onCreate and setContentView, or the window would
		// be built with the default theme.
		setTheme();
		super.onCreate( savedInstanceState );
		mApplication = (DigitalLockerApplication) getApplication();
		setContentView( R.layout.createid );
		// Runs before the fetches because getTermsAndConditions toggles mCreateIdButton, which
		// this call looks up.
		referenceControls();
		getTermsAndConditions();
		getCaptcha();
		// Must come before initializeControls, which attaches mCreateAttIdButtonListener and
		// mTermsDisclaimerWebViewClient; in the reverse order null listeners would be attached.
		createListeners();
		initializeControls();
		mTermsDisclaimerWebView.setFocusable( false );
		
	}

	@Override
	protected void onResume(){
		super.onResume();
	   homeButtonPressed = true;
    }
	
	@Override
	public void onBackPressed() {
		  super.onBackPressed();
	      homeButtonPressed = false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Rebuilds the captcha bitmap at the height rule for the new orientation; it does nothing
		// when no captcha has arrived yet.
		decodeCaptchaImageData(config);
	}

	 private void setTheme(){
		// Any non-null launchSource selects the title-less theme, not just the R2G value.
		if(getIntent().getStringExtra("launchSource")!=null)
		    this.setTheme(R.style.Theme_DigitalLocker_NoTitle);
    }

	// WEB SERVICE CALLS #######################################################


	/*
	 * Gets the Terms & Conditions to be displayed on the screen.
	 */
	protected void getTermsAndConditions() {
        final View termsDownloadProgress = findViewById( R.id.termsDownloadProgress);
        termsDownloadProgress.setVisibility( View.VISIBLE );
        final View createIdButtonInactive = findViewById( R.id.createIdButtonInactive);
        createIdButtonInactive.setVisibility( View.VISIBLE );
        // The real create button is hidden behind an inactive placeholder until the terms arrive,
        // so no registration can be sent without a terms version.
        mCreateIdButton.setVisibility( View.GONE );

		mOnGetTermsAndConditions = new BSCAAdapter.OnActionListener() {
			public void onActionComplete( Action action ) {
				if (action instanceof GetTermsAndConditions) {
                    // The progress and button state are restored whether or not the fetch
                    // succeeded. Only a success stores the text and version, so after a failure
                    // mTermsAndConditionsVersion stays null and is sent that way as the tc id.
                    termsDownloadProgress.setVisibility( View.GONE );
                    createIdButtonInactive.setVisibility( View.GONE );
                    mCreateIdButton.setVisibility( View.VISIBLE );
					GetTermsAndConditions gtac = (GetTermsAndConditions) action;
					if (action.isSuccessful()) {
                        mTermsAndConditionsText = gtac.getResponse().getContent();
                        mTermsAndConditionsVersion = gtac.getResponse().getTcId();
					}
				}
			}
		};

		BSCAAdapter bscaAdapter = new BSCAAdapter(this, false);
		bscaAdapter.setOnActionListener(mOnGetTermsAndConditions);
		bscaAdapter.getTermsAndConditions("en");
	}

	/*
	 * Gets the CAPTCHA to be displayed on the screen.
	 */
	protected void getCaptcha() {
	    // Cleared first so a registration sent while the new captcha loads cannot pair the old id
	    // with a phrase typed for the new image.
	    mCaptchaId = null;
        final View captchaDownloadProgress = findViewById(R.id.captchaDownloadProgress);
        captchaDownloadProgress.setVisibility(View.VISIBLE);
        ImageView captchaImage = (ImageView)findViewById( R.id.captchaImage );
        // Shows a placeholder drawable until the server image is decoded.
        captchaImage.setImageBitmap(BitmapFactory.decodeResource( getResources(), R.drawable.list_thumb_photo, BitmapOptimizer.getDLBitmapOptions() ));

		BSCAAdapter.OnActionListener onGetCaptcha = new BSCAAdapter.OnActionListener() {

            public void onActionComplete(Action action) {
                if (action instanceof GetCaptcha) {
                	captchaDownloadProgress.setVisibility( View.GONE );
                	GetCaptcha getCaptcha = (GetCaptcha) action;
                    if (action.isSuccessful()) {
                        mCaptchaImageData = getCaptcha.getResponse().getContent();
                        // The image is decoded before the id is stored; both come from the same
                        // response.
                        decodeCaptchaImageData(getResources().getConfiguration());
                        mCaptchaId = getCaptcha.getResponse().getCaptchaId();
                        Log.d( TAG, "Captcha ID:" + mCaptchaId );
                    }
                }
            }
        };

        BSCAAdapter bscaAdapter = new BSCAAdapter(this, false);
        bscaAdapter.setOnActionListener(onGetCaptcha);
        bscaAdapter.getCaptcha();
	}

	private void decodeCaptchaImageData(Configuration config) {
		if (mCaptchaImageData != null) {
			// Flag 0 is Base64.DEFAULT.
			byte[] image = Base64.decode(mCaptchaImageData, 0);
			ImageView captchaImage = (ImageView) findViewById( R.id.captchaImage );
			Bitmap bitmap = BitmapFactory.decodeByteArray( image, 0, image.length, BitmapOptimizer.getDLBitmapOptions() );

			//Capture the screen size to determine the scaled image
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics( metrics );
			// Portrait height is one twelfth of the screen height and width is always half the
			// screen width. For example, on a 720x1280 portrait screen the image becomes 360x106.
			int desiredHeight = metrics.heightPixels / 12;

			// change the height if the screen is in landscape mode
			if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
				// In landscape the height share grows to one eighth. A 1280x720 landscape screen
				// gives 640x90.
				desiredHeight = metrics.heightPixels / 8;
			}

			captchaImage.setImageBitmap( Bitmap.createScaledBitmap(bitmap, metrics.widthPixels / 2, desiredHeight, true) );
		}
	}

	// UI ######################################################################


	/*
	 * Sets up the field help popups, the captcha refresh link, the buttons and the terms disclaimer.
	 */
	private void initializeControls() {
		mPasswordEditText.setTypeface(Typeface.DEFAULT);
		mPasswordEditText.setOnTouchListener(new DrawableOnTouchListener(mPasswordEditText) {
			@Override
			public boolean onDrawableTouch(MotionEvent event) {
				homeButtonPressed = false;
				Intent popupIntent = new Intent(CreateIdActivity.this, PopupActivity.class);
				popupIntent.putExtra("msgArray", R.array.passwordRule);
				popupIntent.putExtra("title", "A valid Password:");
				CreateIdActivity.this.startActivity(popupIntent);
				// The touch is rewritten to a cancel before returning false, so any later handling
				// sees an aborted gesture rather than a tap on the field.
				event.setAction(MotionEvent.ACTION_CANCEL);
				return false;
			}
		});
		mAttIdInstructions.setText(getString(R.string.create_id_page_instructions));
		mAttIdEditText.setOnTouchListener(new DrawableOnTouchListener(mAttIdEditText) {
			@Override
			public boolean onDrawableTouch(MotionEvent event) {
				homeButtonPressed = false;
				Intent popupIntent = new Intent(CreateIdActivity.this, PopupActivity.class);
				popupIntent.putExtra("msgArray", R.array.whatisAccessID);
				popupIntent.putExtra("title", "A valid AT&T Access ID:");
				CreateIdActivity.this.startActivity(popupIntent);
				event.setAction(MotionEvent.ACTION_CANCEL);
				return false;
			}
		});

		//Make the end of the captcha label a link that loads a new captcha
		mRefreshCaptcha = (TextView) findViewById(R.id.captcha_label);
		Spannable spans = Spannable.Factory.getInstance().newSpannable(mRefreshCaptcha.getText());
		ClickableSpan refreshLink = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				getCaptcha();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.drawable.att_blue));
				super.updateDrawState(ds);
			}
		};
		// The link runs from the first occurrence of CAPTCHA_HYPERLINKED_TEXT to the end of the
		// label, so the phrase must be the label's last words and must be present.
		spans.setSpan(refreshLink, mRefreshCaptcha.getText().toString().indexOf(CAPTCHA_HYPERLINKED_TEXT),
				mRefreshCaptcha.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRefreshCaptcha.setText(spans);
		// Without LinkMovementMethod the ClickableSpan would draw but never receive clicks.
		mRefreshCaptcha.setMovementMethod(LinkMovementMethod.getInstance());
		mRefreshCaptcha.setEnabled(true);

		mCreateIdButton.setOnClickListener(mCreateAttIdButtonListener);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				homeButtonPressed = false;
				finish();
			}
		});

		mTermsDisclaimerWebView.setWebViewClient(mTermsDisclaimerWebViewClient);
		// Colour 0 is fully transparent, letting the layout background show behind the disclaimer.
		mTermsDisclaimerWebView.setBackgroundColor(0);
		mTermsDisclaimerWebView.loadUrl(getString(R.string.terms_disclaimer_url));
		// Applies the initial all-false flags, which leaves the button disabled.
		enableDisableAcceptButton();

		if (getIntent().getStringExtra("launchSource") != null) {
			mScrollView.setBackgroundResource(R.drawable.white);
			mAttIdInstructions.setText(getString(R.string.startup_wizard_info));
			mReadyToGoHeaderText.setText(getString(R.string.sign_in_page_nav_header_startup_wizard));
			// With any launchSource the remember-me row is hidden, and the current checkbox state
			// is written to the application straight away.
			mRememberMeLayout.setVisibility(View.GONE);
			updateRememberMeDetails();
		} else {
			mReadyToGoHeader.setVisibility(View.GONE);
		}
	}

    /*
	 * Tracks whether each required field is filled and updates the create button.
	 */
	class EditTextWatcher implements TextWatcher{
		/**
		 * The field this watcher belongs to; one watcher is created per field, and
		 * afterTextChanged compares view ids to choose which flag to update.
		 */
		private View mEditTextView;
		EditTextWatcher(View v){
			this.mEditTextView=v;
		}
		public void afterTextChanged(Editable s) {
			if (mEditTextView.getId() == mEmailEditText.getId()) {
				// The check is not trimmed, so a field holding only spaces counts as filled.
				// validateInput later rejects a blank user id or password.
				if (!mEmailEditText.getText().toString().equals("")) {
					mEmailAddress_State = true;
				} else {
					mEmailAddress_State = false;
				}
			} else if (mEditTextView.getId() == mAttIdEditText.getId()) {
				if (!mAttIdEditText.getText().toString().equals("")) {
					mUserName_State = true;
				} else {
					mUserName_State = false;
				}
			} else if (mEditTextView.getId() == mPasswordEditText.getId()) {
				if (!mPasswordEditText.getText().toString().equals("")) {
					mPassword_State = true;
				} else {
					mPassword_State = false;
				}
			} else if (mEditTextView.getId() == mCaptchaText.getId()) {
				if (!mCaptchaText.getText().toString().equals("")) {
					mCapthca_State = true;
				} else {
					mCapthca_State = false;
				}
			}

			// Runs after every edit, including text cleared by code, so clearing the password and
			// captcha after a failed registration disables the button again.
			enableDisableAcceptButton();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/*
	 * We need to reference those auto set UI items
	 */
	private void referenceControls() {
		mScrollView = (ScrollView) findViewById( R.id.scrollView );
		mCreateIdButton = (Button) findViewById( R.id.createIdButton );
		mCancelButton = (Button) findViewById( R.id.cancelButton );

		mEmailEditText = (EditText)findViewById( R.id.email );
		mAttIdEditText = (EditText)findViewById( R.id.attId );
		mPasswordEditText = (EditText)findViewById( R.id.password );
		mCaptchaText = (EditText)findViewById( R.id.captchaText );
		mAttIdInstructions = (TextView)findViewById( R.id.attIdInstructions );
		mTermsDisclaimerWebView = (WebView)findViewById(R.id.termsDisclaimerWebView);
		mCreateIdError = (TextView)findViewById(R.id.createIdError);
		mEmailError = (TextView)findViewById(R.id.emailError);
		mUsernameError = (TextView)findViewById(R.id.usernameError);
		mPasswordError = (TextView)findViewById(R.id.passwordError);
		mCaptchaError = (TextView)findViewById(R.id.captchaError);
		mEmailEditText.addTextChangedListener(new EditTextWatcher(mEmailEditText));
		mAttIdEditText.addTextChangedListener(new EditTextWatcher(mAttIdEditText));
		mPasswordEditText.addTextChangedListener(new EditTextWatcher(mPasswordEditText));
		mCaptchaText.addTextChangedListener(new EditTextWatcher(mCaptchaText));
		this.mReadyToGoHeader = findViewById(R.id.startupWizardHeaderLayout);
		mReadyToGoHeaderText = (TextView)findViewById(R.id.startup_wizard_header_title);
		mRememberMeCheckBox=(CheckBox)findViewById( R.id.rememberMeCheckBox );
		this.mRememberMeLayout = findViewById(R.id.rememberMeLayout);
	
	}

	private void createListeners() {

		mCreateAttIdButtonListener = new View.OnClickListener() {
			public void onClick( View v ) {
				homeButtonPressed=false;
				// The confirmation dialog appears only when remember me is checked and no
				// launchSource was given. Otherwise registration starts at once.
				if(mRememberMeCheckBox.isChecked() && getIntent().getStringExtra("launchSource")==null)
				     showDialog(DLConstants.DIALOG_REMEMBER_ME);//shows that remember me is checked..seek confirmation
				else
				 kickOffCreateCustomer();
			}
		};

		mTermsDisclaimerWebViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) {
				Log.i( TAG, url );
				// Only links whose URL ends in TERMS are intercepted to open the full terms
				// screen. Any other URL loads inside the WebView.
				if (url.endsWith("TERMS")) {
					homeButtonPressed = false;
					startTermsAndConditionsActivity();
					return true;
				} else {
					return false;
				}
			}
		};


		mOnCreateIdListener = new BSCAAdapter.OnActionListener() {
			public void onActionComplete( Action action ) {
				if ( action instanceof RegisterUser ) {
					// User details are read back from the request that was sent, because the
					// response is used here only for its session token.
					RegisterUser.Request request = (RegisterUser.Request) action.getRequest();
					Customer customer = new Customer();
					customer.setUserId( request.getUserInfo().getUserId() );
					customer.setEmailAddress( request.getUserInfo().getEmailAddress() );
					// The customer, user id and session token are stored for every RegisterUser
					// result, successful or not, before the success check below.
					mApplication.setCustomer(customer);
					mApplication.setUserID(request.getUserInfo().getUserId());
					mApplication.setSessionToken(action.getResponse().getSessionToken());
				}
				if (action.isSuccessful()) {
					if ( action instanceof RegisterUser ) {
						mApplication.enableFirstTimeUseHelp(true);
						mApplication.onUserIdChanged();
						// Routing order: R2G launch broadcasts account creation and then shows the
						// wizard-completed screen; the second launch-source flow goes to the
						// wizard-completed screen without a broadcast; any other start goes
						// through startMainActivity.
						if(isR2GFlow()) {
							broadcastR2GAccountCreated();
							startStarupWizardCompletedActivity();
						} else if(isSamsungFlow()){
						    startStarupWizardCompletedActivity();
						}else {
							startMainActivity();
						}
					}
				} else {
					// The generic message is shown first. The network, server and default cases
					// only replace its text, while the field-specific cases leave it visible next
					// to their own error.
					mCreateIdError.setText(R.string.create_id_page_unknown_problem);
					mCreateIdError.setVisibility(View.VISIBLE);
					// Password and captcha are cleared on every failure. Through the watchers this
					// drops their flags and disables the button until both are retyped.
					mPasswordEditText.setText( null );
					mCaptchaText.setText( null );

					RegisterUser.Response response = (RegisterUser.Response) action.getResponse();
					switch (action.getError().getErrorCode()) {
						case BscaError.CAPTCHA_PHRASE: // captcha phrase did not match
							mCaptchaError.setVisibility(View.VISIBLE);
							mCaptchaError.setText(R.string.create_id_page_captcha_problem);
							mCaptchaText.requestFocus();
							break;
						case BscaError.USERID_ALREADY_EXISTS: // user id already taken
							mUsernameError.setVisibility(View.VISIBLE);
							mUsernameError.setText(R.string.create_id_page_userid_taken);
							createSignInLinkOption();
			                break;
						case BscaError.INVALID_USER_ID: // user id invalid, possibly with suggested ids
							String errorMessage = getResources().getString(R.string.create_id_page_user_name_invalid);
							// With suggestions ["a", "b"] the builder holds "a, b, ", and deleting
							// the last two characters leaves "a, b" for the message. An empty list
							// leaves the builder empty and keeps the plain invalid-id text.
							if (response.getSuggestedIdList() != null) {
								StringBuilder suggestions = new StringBuilder();
								for (String suggestion : response.getSuggestedIdList()) {
									suggestions.append(suggestion);
									suggestions.append(", ");
								}
								if (suggestions.length() > 0) {
									suggestions.delete(suggestions.length() - 2, suggestions.length());
									String s = suggestions.toString();
									errorMessage = getResources().getString(R.string.create_id_page_user_name_not_available, s);
								}

							}
							mUsernameError.setVisibility(View.VISIBLE);
							mUsernameError.setText(errorMessage);
							createSignInLinkOption();
							break;
						case BscaError.INVALID_PASSWORD: // password invalid
							mPasswordError.setVisibility(View.VISIBLE);
							mPasswordError.setText(R.string.create_id_page_password_invalid);
			                break;
						case BscaError.ATT_ID_INVALID:
							createInvalidIDError();
							break;
						case DLConstants.ATT_INVALID_SMALL_BUSINESS_ID:
							createSmallBusinessInvalidID();
							break;
						case BscaError.NETWORK_ERROR: // network problem
							mCreateIdError.setText(R.string.create_id_page_network_problem);
							break;
						case BscaError.SERVER_ERROR: // server problem
							mCreateIdError.setText(R.string.create_id_page_server_problem);
							break;
						case BscaError.SESSION_ERROR: // session error; falls through to the generic message
							// When checkSessionError hides mCreateIdError, the generic text set by
							// the following default case stays invisible.
							checkSessionError(action);
						default:
							mCreateIdError.setText(R.string.create_id_page_unknown_problem);
			                break;
						case BscaError.INVALID_ID_FORMAT: // user id error with a server supplied message
							mUsernameError.setVisibility(View.VISIBLE);
							mUsernameError.setText(response.getError().getErrorMsg());
							break;
						case BscaError.INVALID_PASSWORD_FORMAT: // password error with a server supplied message
							mPasswordError.setVisibility(View.VISIBLE);
							mPasswordError.setText(response.getError().getErrorMsg());
							break;
						}
					// A fresh captcha is requested after every failure, whatever the error code.
					getCaptcha();
				}

			}

			private void broadcastR2GAccountCreated() {
				// Sends an implicit broadcast with the action string as written and a created flag
				// of true.
				Intent intent = new Intent("com.minonia.dcs.att.r2g.DCSLockerReceiever");
				intent.putExtra("created", true);
				sendBroadcast(intent);
			}

			private void createSignInLinkOption() {
				Spannable errorText = Spannable.Factory.getInstance().newSpannable(mUsernameError.getText());
				ClickableSpan clickHereLink = new ClickableSpan(){
	
					@Override  
					public void onClick(View view) {
						startSignInActivity();
					}
					
					@Override  
					public void updateDrawState(TextPaint ds) {
						//Blue link color with an underline
						ds.setColor(getResources().getColor(R.drawable.solid_blue));
						ds.setUnderlineText(true);
					}
				};
				String signInHereText = getString(R.string.create_id_page_sign_in_here_link_text);
				
				//Keep the link range inside the message even if the link text is not found
				int spanStartIndex = Math.max(mUsernameError.getText().toString().indexOf(signInHereText),0);
				// For example, if the link text is not in the message, the start becomes 0 and the
				// end is the shorter of the link text length and the message length.
				int spanEndIndex = Math.min(signInHereText.length()+spanStartIndex, mUsernameError.getText().length());

				errorText.setSpan(clickHereLink, spanStartIndex, spanEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mUsernameError.setText(errorText);
				mUsernameError.setMovementMethod(LinkMovementMethod.getInstance());
			}
		};
		
		// The properties listener is registered only for starts outside R2G and the second
		// launch-source flow, so upgrade prompts never interrupt those flows.
		if(!isR2GFlow() && !isSamsungFlow()) {
			mApplication.setPropertiesActionResultListener(new DigitalLockerApplication.PropertiesActionResultListener() {
				@Override
				public void onResult(int actionStatus) {
					Log.i(TAG,actionStatus+" get properties API completed");

					// Upgrade dialogs are skipped when os.name is qnx or the manufacturer matches
					// the value shown. Elsewhere a forced upgrade takes precedence over a
					// new-build notice.
					boolean isBlackBerry = "qnx".equalsIgnoreCase(System.getProperty("os.name")) ? true : false;
					boolean isAmazonDevice = "Amazon".equalsIgnoreCase(Build.MANUFACTURER) ? true : false;
					if (!(isBlackBerry || isAmazonDevice)) {
						if (mApplication.showForceUpgradedNotification()) {
							showDialog(DLConstants.DIALOG_FORCE_UPGRADE);
						} else if (mApplication.showNewBuildNotification()) {
							showDialog(DLConstants.DIALOG_NEW_BUILD_AVAILABE);
						}
					}
				}
			});
		}
	}
	protected void checkSessionError(Action action) {
        SessionError sessionError = action.getResponse().getSessionError();
        // Only the VALIDATE_EMAIL type acts: it hides the general error and opens email
        // verification. Every other type does nothing here.
        switch (sessionError.getType()) {
            case VALIDATE_EMAIL:
            	mCreateIdError.setVisibility(View.GONE);
                verifyUserName();
                break;

            default:
                break;
        }
    }
	protected boolean userNameIsEmailAddress() {
        Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
        // Requires a customer in the application, which the registration listener stores.
        Matcher m = p.matcher(mApplication.getCustomer().getUserId().toString());
        return m.matches();
    }
	
	protected void verifyUserName() {
        Intent verifyEmailIntent = new Intent(this, VerifyEmailActivity.class);
        // The address comes from the email field, not from the user id, and the outcome returns
        // through onActivityResult under VERIFY_EMAIL_ADDRESS.
        verifyEmailIntent.putExtra("EMAIL_ADDRESS", mEmailEditText.getText().toString());
        verifyEmailIntent.putExtra("EMAIL_VERIFY", DLConstants.EMAIL_CALLED_FROM_CREATE_ID);
        startActivityForResult(verifyEmailIntent, VERIFY_EMAIL_ADDRESS);
    }
	
	protected void kickOffCreateCustomer() {
		// Scrolls to the top and hides every error view so that only errors from this attempt are
		// shown.
		mScrollView.fullScroll(ScrollView.FOCUS_UP);
    	mCreateIdError.setVisibility(View.GONE);
    	mEmailError.setVisibility(View.GONE);
    	mUsernameError.setVisibility(View.GONE);
    	mPasswordError.setVisibility(View.GONE);
    	mCaptchaError.setVisibility(View.GONE);
    	
        String emailAddress = mEmailEditText.getText().toString();
		String userId = mAttIdEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
        String captchaPhrase = mCaptchaText.getText().toString();

	       
        // Nothing is sent when validation fails; the visible errors and focus come from
        // validateInput.
        if (validateInput()) {
        	
        	RegisterUser.Request registerUserRequest = new RegisterUser.Request();
        	
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId( userId );
            userInfo.setEmailAddress( emailAddress );
            userInfo.setPassword( password );
            // Each request built here marks the id as not an existing account id.
            userInfo.setAttId(false);
            userInfo.setCaptchaId(mCaptchaId);
            userInfo.setCaptchaPhrase(captchaPhrase);
            
            registerUserRequest.setUserInfo( userInfo );
            registerUserRequest.setTcId( mTermsAndConditionsVersion );
            // Registration always sends acceptance of the terms version fetched at startup.
            registerUserRequest.setTcAction( TCAction.ACCEPT ); 
            
 
            BSCAAdapter bscaAdapter;
            bscaAdapter = new BSCAAdapter(this);
            bscaAdapter.setOnActionListener( mOnCreateIdListener );
            bscaAdapter.registerUser(registerUserRequest);
        }
	}

	protected boolean validateInput() {
		boolean result = true;
		Log.i(TAG, mEmailEditText.getText().toString());
		
		String emailAddress = mEmailEditText.getText().toString();
		String userId = mAttIdEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		
		boolean validEmail = false;
		boolean validUserId = true;
		boolean validPassword = true;

		// Email goes through InputValidator, while user id and password are only checked for
		// non-blank text. The captcha is not checked locally at all.
		switch (InputValidator.validateEmailAddress(emailAddress)) {
		case VALID:
			validEmail = true;
			break;
		case EMPTY:
			mEmailError.setVisibility(View.VISIBLE);
			mEmailError.setText(R.string.create_id_page_email_required);
			break;
		case TOO_LONG:
			mEmailError.setVisibility(View.VISIBLE);
			// The value is substituted into the too-long message through String.format.
			int maxPlusOne = 61;
			String message = getString(R.string.create_id_page_email_too_long);
			mEmailError.setText(String.format(message, maxPlusOne));
			break;
		case INVALID:
			mEmailError.setVisibility(View.VISIBLE);
			mEmailError.setText(R.string.create_id_page_email_invalid);
			break;
		default:
			break;
		}

		if (userId == null || userId.trim().length() == 0) {
			mUsernameError.setVisibility(View.VISIBLE);
			mUsernameError.setText(R.string.create_id_page_user_name_required);
			validUserId = false;
		}

		if (password == null || password.trim().length() == 0) {
			mPasswordError.setVisibility(View.VISIBLE);
			mPasswordError.setText(R.string.create_id_page_password_required);
			validPassword = false;
		}
		
		// Errors are shown for every invalid field at once, but focus goes to the first one in the
		// order email, user id, password.
		if(!validEmail){
			mEmailEditText.requestFocus();
		} else if (!validUserId)
		{
			mAttIdEditText.requestFocus();
		}
		else if (!validPassword)
		{
			mPasswordEditText.requestFocus();
		}
		
		result = result && result && result && validEmail && validUserId && validPassword;
				
		return result;
	}

	protected void startTermsAndConditionsActivity() {
		Intent mainIntent = new Intent( this, ViewTermsAndConditionsActivity.class );
		// The extra is left out while the terms have not loaded, so the terms screen gets no terms
		// text in that case.
		if (mTermsAndConditionsText != null) {
			mainIntent.putExtra( "terms", mTermsAndConditionsText );
		}
		startActivity( mainIntent );
	}

	private void startMainActivity() {
		((DigitalLockerApplication)getApplication()).setIsExternalStart(getIntent().getBooleanExtra("externalStart",false));
		// An external start goes to manual upload and forwards the original action and all extras.
		// Otherwise the main screen is opened with the registration and remember-me flags. Both
		// paths finish this activity.
		if (getIntent().getBooleanExtra("externalStart",false)){
			//Start manual upload
			Intent manualUpload=new Intent(this,ManualUploadActivity.class);
			Log.d(TAG, "Invoke the manual upload activity since externally started");
			manualUpload.putExtra("FROM_REGISTRATION", true);
			manualUpload.setAction(getIntent().getAction());
			manualUpload.putExtras(getIntent());
			startActivity(manualUpload);
		}else{	
			//Start Main Activity
			updateRememberMeDetails();
			HomeActivity.setRegistrationComplete(true);
			Intent mainIntent = new Intent( this, MainActivity.class );
			mainIntent.putExtra("FROM_REGISTRATION", true );
			mainIntent.putExtra("REMEMBER_ME", mRememberMeCheckBox.isChecked());
			// The trimmed password is passed on only when remember me is checked.
			if(mRememberMeCheckBox.isChecked())mainIntent.putExtra("USER_PWD", mPasswordEditText.getText().toString().trim());
			startActivity( mainIntent );
		}
		finish();
	}
	
	private void startSignInActivity() {
		homeButtonPressed = false;
		Intent mainIntent = new Intent( this, SignInActivity.class );
		// Opens sign-in with the skip flag set, forwarding the launching intent's action and
		// extras only when the app was started externally.
		mainIntent.putExtra("intentExtraKeySkipScreen", true );
		if(getIntent().getBooleanExtra("externalStart", false)){
			Log.d(TAG, "Pass on the intent since app is externally started");
			mainIntent.setAction(getIntent().getAction());
			mainIntent.putExtras(getIntent());
		}
		startActivity( mainIntent );
		finish();
	}
	
	private void startStarupWizardCompletedActivity(){
		// The result code is set before finishing so the activity that started this one sees the
		// account-created outcome.
		setResult(DLConstants.RESULT_STARTUP_WIZARD_ACCOUNT_CREATED);
		Intent startupWizardCompletedIntent = new Intent( this, StartupWizardCompletedActivity.class );
		startupWizardCompletedIntent.putExtras(getIntent());
		startActivity(startupWizardCompletedIntent);
		finish();
	}
	
	private void enableDisableAcceptButton() {
		// Both branches apply the same background and text colour, so only the enabled state
		// changes with the four flags.
		if (mCapthca_State && mEmailAddress_State && mPassword_State && mUserName_State) {
			mCreateIdButton.setBackgroundResource(R.drawable.blue_button);
			mCreateIdButton.setTextColor(getResources().getColor(R.drawable.white));
			mCreateIdButton.setEnabled(true);
		} else {
			mCreateIdButton.setBackgroundResource(R.drawable.blue_button);
			mCreateIdButton.setTextColor(getResources().getColor(R.drawable.white));
			mCreateIdButton.setEnabled(false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case VERIFY_EMAIL_ADDRESS:
            switch (resultCode) {
            // Cancelling verification signs the user out and restarts at the splash screen. A
            // verified address continues as a normal registration. Any other result code is
            // ignored.
            case DLConstants.CHOOSE_EMAIL_VERIFY_CANCEL:
                signOutUser();
                finish();
                startSplashActivity();
                break;
            case DLConstants.CHOOSE_EMAIL_VERIFIED:
                startMainActivity();
                break;
            default:
                break;
            }
        }
    }
	protected void startSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        // External starts forward their action and extras to the splash screen, as in the sign-in
        // and manual-upload paths.
        if(getIntent().getBooleanExtra("externalStart", false)){
			Log.d(TAG, "pass on the intent extras to spalsh screen");
			intent.setAction(getIntent().getAction());
			intent.putExtras(getIntent());
		}
        startActivity(intent);
    }

	protected void signOutUser() {
        DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
        // Both flags are passed straight to the application's signOut; their meaning lives there.
        app.signOut(this, true , false);
    }
	
    protected void onUserLeaveHint() {
	    super.onUserLeaveHint();
	    // Only the R2G flow reacts, and only when the user left without using this screen's own
	    // controls. In that case control goes to the R2G component and this screen closes.
	    if(isR2GFlow() && homeButtonPressed){
	    	startR2GActivity();
	    	finish();
	    	
	    }
	 
   }

	private void startR2GActivity() {
		// Sets the same result code as the wizard-completed path before opening the other
		// package's component by explicit class name.
		setResult(DLConstants.RESULT_STARTUP_WIZARD_ACCOUNT_CREATED);
	    Intent newIntent=new Intent();
	    newIntent.setComponent(new ComponentName("com.minonia.dcs.att.r2g",
				"com.minonia.dcs.att.r2g.postLocker"));
	    newIntent.putExtra("launchSource", "ATTL");
	    startActivity(newIntent);

	}
	
	 private boolean isR2GFlow(){
 	  return "R2G".equals(getIntent().getStringExtra("launchSource"));
    }
	 
	 private boolean isSamsungFlow(){
	    	return "Samsung".equals(getIntent().getStringExtra("launchSource"));
	    	}
	 
	 private void createSmallBusinessInvalidID() {
	    DialogBuilder builder = new DialogBuilder(this);
	    // Shows a modal information dialog with no follow-up action.
	    builder.setType(DialogBuilder.Type.INFORMATION_MODAL)
	        .setTitle(R.string.create_id_page_small_business_userid_invalid_title)
	        .setMessage(  R.string.create_id_page_small_business_userid_invalid  )
	        .create().show();
	 }
	 
	 private void createInvalidIDError() {
	    DialogBuilder builder = new DialogBuilder(this);
	    builder.setType(DialogBuilder.Type.INFORMATION_MODAL)
	        .setTitle(R.string.create_id_page_userid_invalid_title)
	        .setMessage(  R.string.create_id_page_userid_invalid  )
	        .create().show();
	 }
	 
	 //create dialog pop up if remember me is checked.
	 public Dialog createConfirmRememberMeDialog(Context context) {
			DialogBuilder builder = new DialogBuilder( context );
			// The dialog cannot be dismissed without a choice, and both buttons go on to
			// registration. The positive button, labelled with the cancel string, first unchecks
			// remember me, so no password is forwarded and the stored option becomes false.
			builder.
			setMessage( R.string.sign_in_remember_me_dialog_prompt ).
			setCancelable( false ).
			setTitle( R.string.remember_me ).
			setPositiveButton( R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int id ) {
							mRememberMeCheckBox.setChecked(false);
							dialog.cancel();
							kickOffCreateCustomer();
							return;
						}
					} )
					.setNegativeButton( R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int id ) {
							dialog.cancel();
							kickOffCreateCustomer();
						}
					} )
					.setType(DialogBuilder.Type.CONFIRMATION_MODAL);
			return builder.create();
		}
	 @Override
	 protected Dialog onCreateDialog(int id) {
			Dialog dialog;
	
			// Activity.showDialog calls this only the first time an id is shown and reuses the
			// dialog afterwards, so each builder here runs once per id.
			switch (id) {
			    case DLConstants.DIALOG_FORCE_UPGRADE: // force upgrade
				    dialog = createForceUpgradeDialog(this);
				    break;
			    case DLConstants.DIALOG_NEW_BUILD_AVAILABE: // new build available
				    dialog = mApplication.createNewBuildAvailableDialog(this);
				    break;
			    case DLConstants.DIALOG_REMEMBER_ME: // confirm remember me
			    	dialog=createConfirmRememberMeDialog(this);
			    	break;
                default:
                	dialog = super.onCreateDialog( id );
			}
	
			return dialog;
	 }
	 
	//store the remember me option in the application when it changed
	 protected void updateRememberMeDetails() {
		 Log.d(TAG, "updateRememberMeDetails :");
		 DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		 // Writes the option only when it differs from the stored value.
		 if (app.getRememberMeOption() != mRememberMeCheckBox.isChecked())
					app.setRememberMeOption(mRememberMeCheckBox.isChecked());
	}

		/**
	 * enum of possible session error in activity
	 */
	public static enum Type {
		VALIDATE_EMAIL;
	}
	
	
	 public Dialog createForceUpgradeDialog(Context context) {

		    DialogBuilder builder = new DialogBuilder(context);

		    String message = getResources().getString(R.string.force_upgrade_message);
		    // The dialog cannot be cancelled. Its negative button sends the whole task to the
		    // background instead of closing the dialog, and its positive button hands off to the
		    // application's store launcher.
		    builder.setCancelable(false).setType(DialogBuilder.Type.DECISION_POINT_MODAL)
		        .setTitle(R.string.force_upgrade_title).setMessage(message)
		        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	moveTaskToBack(true);
			        }
		        }).setPositiveButton(R.string.new_build_button_1, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	DigitalLockerApplication app = ((DigitalLockerApplication) getApplication());
			        	app.launchGooglePlay();
			        	
			        }
		        });
		    return builder.create();
	    }

}

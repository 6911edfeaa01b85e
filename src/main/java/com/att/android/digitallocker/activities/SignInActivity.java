/*
 * Drives a sign-in screen with two sections: a first one offering sign-in or sign-up, and a second
 * one holding the user-id and password form. Submitting checks the input locally and may confirm
 * remember-me through a managed dialog. It then sends a login request through mBscaAdapter, whose
 * listener either stores the session token and customer in the application object and moves on, or
 * routes the error code through showLoginError and, for session errors, checkSessionError. One
 * session-error path chains a profile request, and its result chooses between the terms page and
 * lazy provisioning, reusing the login action kept in mLoginWithUserIDAction. Section visibility,
 * the text fields and the session-expired flag survive recreation through the saved-instance
 * bundle.
 */
package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.common.PopupActivity;
import com.att.android.digitallocker.activities.session.BaseSessionInitActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.billing.BillingManager;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.remote.tasks.BSCAActionTask;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.DrawableOnTouchListener;
import com.att.android.digitallocker.utils.HttpClientFactory;
import com.att.android.digitallocker.utils.TelephoneUtil;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.app.GetConfiguration;
import com.att.eds.digitallocker.bsca.actions.registration.GetUserProfile;
import com.att.eds.digitallocker.bsca.actions.security.LoginWithUserId;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.bsca.model.Profile;
import com.att.eds.digitallocker.bsca.model.ProfileEmailAddress;
import com.att.eds.digitallocker.bsca.model.SessionError;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Sign In activity
 * 
 */
public class SignInActivity extends BaseSessionInitActivity  
{

	/**
	 * Log tag used by the Log calls in this class; some calls log under a separate literal tag
	 * instead.
	 */
	private static final String TAG = "DigitalLocker.SignInActivity";
	
	/**
	 * Set to true only when the session-expired dialog's OK button is pressed, and carried through
	 * the saved-instance bundle so a recreated activity does not show the dialog again.
	 */
	private Boolean hasDisplayedSessionExpired = false;

	/**
	 * Display a dialog for error with retry.
	 */
	private static final int FORGOT_URL_FAILED = 2;

	/**
	 * Request code used when starting the verify email activity.
	 */
	public final static int VERIFY_EMAIL_ADDRESS = 0;
	
	/**
     * Dialog shown when the ID is not supported.
     */
    private final static int ID_NOT_AUTHORIZED = 11;
    
	/**
	 * Intent extra key; when true, onCreate shows the session-expired dialog unless
	 * hasDisplayedSessionExpired is already set.
	 */
	public static final String DISPLAY_SESSION_EXPIRED = "displaySessionExpired";

	/**
	 * Local dialog used for lazy provisioning.
	 */
	private static final int LP_ERROR_DIALOG_ID = 1;

	/**
	 * Intent extra to indicate to the activity to skip to the right side of the animation (sign in form). 
	 */
	public static final String INTENT_EXTRA_KEY_SKIP_SCREEN = "intentExtraKeySkipScreen";

	/**
	 * Sign in with user name button.
	 */
	private Button mSignUpWithAttIdButton;

	/**
	 * Sign up for free button.
	 */
	private Button mSignUpForFreeButton;

	/**
	 * Cancel sign in button.
	 */
	private Button mCancelButton;
	
	/**
	 * Sign in button.
	 */
	private Button mSignInButton;
	
	/**
	 * Shown in place of mSignInButton while a login request is pending; disableSignInForm and
	 * enableSignInForm swap the two.
	 */
	private Button mSignInButtonInactive;
	
	/**
	 * Visible only between disableSignInForm and enableSignInForm, that is, while a login request
	 * is outstanding.
	 */
	private ProgressBar mSignInProgress;
	
	/**
	 * Sign in section of the screen.
	 */
	private View mSignUpWithAttIdSection;
	
	/**
	 * Sign me up section of the screen.
	 */
	private View mSignMeUpSection;
	
	/**
	 * The user name edit text control.
	 */
	private EditText mUserNameEditText;

	/**
	 * The password edit text control.
	 */
	private EditText mPasswordEditText;
	
	/**
	 * Display error text if any. 
	 */
	private TextView mLoginIncorrectText;
	
	/**
	 * Forgot username or password text view. 
	 */
	private TextView mForgotUserOrPasswordText;
	
	/**
	 * Info icon. 
	 */
	private ImageView mInfoIcon;

    /**
     * Remember me check box. 
     */
    private CheckBox mRememberMeCheckBox;
	
	/**
	 * BSCA adapter instance used for the sign in requests.
	 */
	private BSCAAdapter mBscaAdapter;
	
	/**
	 * The sign up with AT&T ID click listener.
	 */
	private View.OnClickListener mSignUpWithAttIdButtonListener;
	
	/**
	 * The sign up for free click listener.
	 */
	private View.OnClickListener mSignUpForFreeListener;
	
	/**
	 * The sign in button click listener.
	 */
	private View.OnClickListener mSignInButtonListener;
	
	/**
	 * The cancel button click listener.
	 */
	private View.OnClickListener mCancelButtonListener;
	
	/**
	 * A handle used for checking and canceling a BSCA task.
	 */
	private BSCAActionTask mBscaTask;

	/**
	 * Created in initializeControls with this activity as its argument.
	 */
	private BillingManager mBillingmngr;

	/*
	 * The user name for remember me detail.
	 */
	private String mUserName;

	/**
	 * Looked up only in adjustUI, and only on screens no taller than REF_SCREEN_HEIGHT.
	 */
	private ScrollView mscrollView;
	
	/**
	 * User name constant key used to store user name on state change.
	 */
	private final String KEY_NAME = "user_name";
	
	/**
	 * Password constant key used to store password on state change.
	 */
	private final String KEY_PASSWORD = "user_password";
	
	/**
	 * Display state constant key used to store display state on state change.
	 */
	private final String KEY_DISPLAY_STATE = "display_state";

	/**
     * Display session expired.
     */
    private final String KEY_DISPLAY_SESSION_EXPIRED = "display_session_expired";

	private static final int REF_SPACE_TAKEN_BY_KEYBOARD = 100;

	/**
	 * Screens whose default display height is at or below this value get an extra 18 pixels of
	 * bottom padding on the scroll view in adjustUI.
	 */
	private static int REF_SCREEN_HEIGHT = 480;

	/**
	 * Holds the login action from the UPDATED_TC session error so that loadProfile can pass it to
	 * acceptUpdatedTC after the asynchronous profile request returns; it is null until that path
	 * runs.
	 */
	private Action mLoginWithUserIDAction;
	
    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.d(TAG, "onCreate()");
		//Reset customer instance to null
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		// Clears any customer left from a previous session before the base class initialises, so
		// nothing that runs afterwards sees stale customer data.
		app.setCustomer(null);
		
		super.onCreate(savedInstanceState);
		
		// Must come before adjustUI and referenceControls, since both call findViewById on this
		// layout.
		setContentView(R.layout.signin);
		
		adjustUI();

		// Must run before initializeControls, which attaches the listener fields created here to
		// the buttons; in the other order those fields would still be null when attached.
		createListeners();
		
		referenceControls();
		
		initializeControls();
		
		// Uses the session expiry and login listener wiring described in initBscaAdapter; it must
		// exist before any sign-in click can reach startSession.
		initBscaAdapter();
		
		//Hide virtual keyboard
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the user-name field's window token, so it relies on referenceControls having run.
        im.hideSoftInputFromWindow(mUserNameEditText.getWindowToken(), 0);
        
        // Restores the fields and section visibility written by onSaveInstanceState.
        if (savedInstanceState != null)
    	{
    		//savedInstanceState exists. Restore the previous view of the activity
    		mPasswordEditText.setText(savedInstanceState.getString(KEY_PASSWORD));
    		mUserNameEditText.setText(savedInstanceState.getString(KEY_NAME));

    		// Only the sign-me-up section's visibility is stored; the form section is set to the
    		// opposite, so, for example, a stored GONE makes the form VISIBLE.
    		int visibility = savedInstanceState.getInt(KEY_DISPLAY_STATE);
    		mSignMeUpSection.setVisibility(visibility);
    		mSignUpWithAttIdSection.setVisibility(visibility == View.VISIBLE 
    				? View.GONE : View.VISIBLE);

    		// Restores the flag so the check further down skips the dialog if it was already
    		// dismissed before recreation.
    		hasDisplayedSessionExpired = savedInstanceState.getBoolean(KEY_DISPLAY_SESSION_EXPIRED);
    	}
    	
    	// signal the listener that we are about to show the ui
    	app.notifyUsableScreenReached();
    
    	// skip straight to the sign in form when requested
    	if(getIntent().getBooleanExtra(SignInActivity.INTENT_EXTRA_KEY_SKIP_SCREEN, false))
    	{
    		// Runs after the bundle restore, so this extra overrides any restored section state
    		// and always lands on the form.
    		mSignMeUpSection.setVisibility(View.GONE);
			mSignUpWithAttIdSection.setVisibility(View.VISIBLE);
    	}
    	
	    // The account-cancelled message is shown each time the activity is created with this
	    // extra, including after recreation.
	    if (getIntent().getBooleanExtra("account_cancelled", false) == true)
		{
			// tell the user that the account was cancelled
			showAccountCancelledMessage();			
		}
	    
        if (getIntent().getBooleanExtra(DISPLAY_SESSION_EXPIRED, false) == true)
            if (!hasDisplayedSessionExpired) {
                // hasDisplayedSessionExpired is set only from the dialog's OK button, so a dialog
                // closed any other way can appear again on the next create.
                showSessionExpiredMessage();
            }
    }

	/**
	 * Show a message to the user that account was successfully cancelled.
	 */
	private void showAccountCancelledMessage() 
	{
		// The string resource id doubles as the managed dialog id; onCreateDialog has a matching
		// case that builds the information dialog.
		showDialog(R.string.account_cancel_success);
	}
	
    /**
     * Adjusts padding for short screens and, on devices whose density is in the tablet list and
     * whose width is at least 600 pixels, installs treeListener to react to the keyboard.
     */
    private void adjustUI() 
   {
    	// Uses the default display height in pixels; for example, a height of 480 passes the check
    	// and 800 does not.
    	int mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		if(mScreenHeight <= REF_SCREEN_HEIGHT)
		{
			mscrollView = (ScrollView)findViewById(R.id.signinScroll);
			mscrollView.setPadding(0, 0, 0, 18);
		}
    	
	   //The following code is to adjust the UI on a tablet.
	   //Based on the density and width of the device the logic alters the padding of the screen.
	   DisplayMetrics metrics = new DisplayMetrics();
	   Display display = getWindowManager().getDefaultDisplay();
	   display.getMetrics(metrics);
	   
	   // Arrays.binarySearch needs TABLET_DPI_DENSITIES to be sorted ascending; a non-negative
	   // result means the current densityDpi is present in it.
	   if(Arrays.binarySearch(DLConstants.TABLET_DPI_DENSITIES, metrics.densityDpi) >= 0)
	       if(metrics.widthPixels >= 600)
	       {
	    	   ScrollView v = (ScrollView)findViewById(R.id.signinScroll);
	    	   // The listener is attached to the root view's tree observer, so it fires on every
	    	   // global layout pass, including when the soft keyboard resizes the window.
	    	   v.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(treeListener);
	       }
	}

	/**
	 * Estimates keyboard height as the root view height minus the visible display frame; for
	 * example, a root of 1280 with a visible frame of 800 gives 480, which is above 100, so the
	 * bottom padding drops to 0; with no keyboard the difference is small and the bottom padding
	 * is 60.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener treeListener = new ViewTreeObserver.OnGlobalLayoutListener()
   {
        public void onGlobalLayout() 
        {
           View v = findViewById(R.id.signinScroll);
           Rect r = new Rect();
           v.getWindowVisibleDisplayFrame(r);
           // r.bottom - r.top is the height of the window area not covered by system UI such as
           // the keyboard.
           int displayDiff = v.getRootView().getHeight() - (r.bottom - r.top);
           RelativeLayout frame = (RelativeLayout)findViewById(R.id.signMeUpFrame);
           if(displayDiff > 100)
           {
               frame.setPadding(10, 0, 10, 0);
           }
           else
           {
               frame.setPadding(10, 0, 10, 60);
           }
        }
   };


	/**
	 * Builds a fresh dialog on each call, not through showDialog, so it is not recreated
	 * automatically after a configuration change; the saved flag decides whether onCreate shows it
	 * again.
	 */
	private void showSessionExpiredMessage() {
	    
	    DialogBuilder dialogBuilder = new DialogBuilder(this);
	    dialogBuilder.setType(DialogBuilder.Type.INFORMATION_MODAL)
                .setTitle(R.string.sign_in_page_session_expired_message_title)
                .setMessage(R.string.sign_in_page_session_expired_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this button marks the message as seen; dismissing the dialog by
                        // other means leaves the flag false.
                        hasDisplayedSessionExpired = true;
                        dialog.dismiss();
                    }
                }).create().show();
    }

	/* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    }

	/* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() 
    {
    	super.onResume();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
       super.onSaveInstanceState(outState);
       
       // Stores only the sign-me-up section's visibility; onCreate derives the form section's
       // visibility as its opposite.
       outState.putInt(KEY_DISPLAY_STATE, mSignMeUpSection.getVisibility());
       outState.putString(KEY_NAME, mUserNameEditText.getText().toString());
       // The password text is placed in the instance state bundle along with the user name, so the
       // field is refilled after recreation.
       outState.putString(KEY_PASSWORD, mPasswordEditText.getText().toString());

       // Autounboxed from the Boolean field; it is false unless the session-expired dialog was
       // acknowledged.
       outState.putBoolean(KEY_DISPLAY_SESSION_EXPIRED, hasDisplayedSessionExpired);
    }

    /**
	 * Initializes controls for a few UI css stuff.
	 */
	private void initializeControls() 
	{
	 	// Runs after referenceControls, because every control used below must already be looked
	 	// up.
	 	mBillingmngr = new BillingManager(this);
	 	
	 	// Turns the two phrases in the forgot text into separate links; see setSubStringParams for
	 	// the text it requires.
	 	setSubStringParams(mForgotUserOrPasswordText);
	 	
	 	// Sets the default typeface on the password field so it does not take a different face
	 	// than the other text fields.
	 	mPasswordEditText.setTypeface(Typeface.DEFAULT);
	 	
	 	mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
	            // Only the GO action submits; for any other action handled stays false, so the
	            // IME's default behaviour still applies.
	            if (actionId == EditorInfo.IME_ACTION_GO) 
	            {
	            	validateLogin();
	                handled = true;
	            }
	            return handled;
			}
	 		
	 	});
	 	
	    // DrawableOnTouchListener forwards only touches on the field's drawable to
	    // onDrawableTouch, so ordinary taps on the text still reach the field.
	    DrawableOnTouchListener drawableOnTocuhListener =
	    		new DrawableOnTouchListener(mUserNameEditText) {

	          @Override
	          public boolean onDrawableTouch(MotionEvent motionEvent) {
	        	// launch the popup.
	        	  Intent i = new Intent(SignInActivity.this, PopupActivity.class) ;
	              i.putExtra("msgString",R.string.signin_access_id) ;
	              i.putExtra("title","AT&T Access ID") ;
	              startActivity(i) ;

	              // avoid focus on the edit text.
	              motionEvent.setAction(MotionEvent.ACTION_CANCEL);
	              // Returning false passes on the event, now turned into a cancel, so the field
	              // does not act on it as a normal tap.
	              return false;
	          }
	     };
	     
	     // add the on touch listener. Will receive the event only when the touch
	     // is on the drawable.
	     mUserNameEditText.setOnTouchListener(drawableOnTocuhListener);

		mUserNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Rechecks the trimmed user id after each edit, so the phone-number error appears
				// as soon as the text matches and disappears once it no longer does.
				String userId = mUserNameEditText.getText().toString().trim();
        		if(TelephoneUtil.isCTN(userId))
            	{
	    			// Passes a fixed code with no action, so the case this reaches in
	    			// showLoginError must not read the action.
	    			showLoginError(122, null);
            	}
        		else
        		{
                    mLoginIncorrectText.setVisibility(View.GONE);
        		}
			}
		});
		
		mPasswordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Hides the error while the password is edited unless it is the phone-number
				// error, so that warning stays up until the user name itself changes.
				if(!mLoginIncorrectText.getText().equals(getResources().
            			getString(R.string.create_id_error_ctn_id)))
				{
					mLoginIncorrectText.setVisibility(View.GONE);
				}
			}
		});
		
		// These four listeners were built in createListeners; they are attached here only after
		// the buttons are looked up.
		mSignUpWithAttIdButton.setOnClickListener(mSignUpWithAttIdButtonListener);
		mSignUpForFreeButton.setOnClickListener(mSignUpForFreeListener);
		mCancelButton.setOnClickListener(mCancelButtonListener);
		mSignInButton.setOnClickListener(mSignInButtonListener);
		
		mInfoIcon.setOnClickListener(new View.OnClickListener ()
		{

			@Override
			public void onClick(View v) {
				// launch the popup.
	        	  Intent i = new Intent(SignInActivity.this, PopupActivity.class) ;
	              // The pop-up receives a string resource id plus a literal title through extras
	              // read by PopupActivity.
	              i.putExtra("msgString",R.string.what_is_att_access_id) ;
	              i.putExtra("title","What is an AT&T Access ID?") ;
	              startActivity(i) ;
			}
			
		});
	}

	/**
	 * Maps controls in UI.
	 */
	private void referenceControls() 
	{
		// Every lookup assumes the signin layout is set and contains these ids; a missing id would
		// leave its field null.
		mForgotUserOrPasswordText = (TextView) findViewById(R.id.forgotUserOrPasswordText);
		
		mSignUpWithAttIdButton = (Button) findViewById(R.id.signUpWithAttIdButton);
		mSignUpForFreeButton = (Button) findViewById(R.id.signUpFreeButton);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		mSignInButton = (Button) findViewById(R.id.signInButton);
		mSignInButtonInactive = (Button) findViewById(R.id.signInButtonInactive);
		mSignInProgress = (ProgressBar) findViewById(R.id.signInProgress);
		
		mSignUpWithAttIdSection = findViewById(R.id.signUpWithAttIdSection);
		mSignMeUpSection = findViewById(R.id.signMeUpSection);
		
		mUserNameEditText = (EditText) findViewById(R.id.userName);
		mPasswordEditText = (EditText) findViewById(R.id.password);
		
		mLoginIncorrectText = (TextView) findViewById(R.id.loginIncorrect);
		
		mInfoIcon = (ImageView) findViewById(R.id.whatInfoButton);
		
		mRememberMeCheckBox = (CheckBox) findViewById(R.id.rememberMeCheckBox);
	}
	
	/**
	 * set Substring params each sub string have there onclick action.
	 * @param view TextView.
	 */
	private void setSubStringParams(final TextView view)
	{
		// Requires the view's text to be a plain String containing "Access ID" followed later by
		// "password"; if either phrase is missing, indexOf returns -1 and setSpan gets a negative
		// range. For a text such as "Forgot Access ID or password?", the first span covers 7 to 16
		// and the second, searched from 16, covers 20 to 28.
		String text = (String) view.getText();
        String passwordString = "password";
        String usernameString = "Access ID";
        Spannable spanRange = new SpannableString(text);
        int startIndex = text.indexOf(usernameString, 0);
        int endIndex = startIndex + usernameString.length();
        ClickableSpan clickUsernameSpan =
        		new ClickableSpan() {
               @Override
               public void onClick(View widget) {
            	  startForgotIdPasswordActivity(true);
               }
           };
        spanRange.setSpan(clickUsernameSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Searches for the password phrase from the end of the first span, so an earlier
        // occurrence of "password" is not picked up.
        startIndex = text.indexOf(passwordString, endIndex);

        endIndex = startIndex + passwordString.length();
        ClickableSpan clickPasswordSpan =
        		new ClickableSpan() {
            @Override
            public void onClick(View widget) {
               startForgotIdPasswordActivity(false);
            }
        };
        spanRange.setSpan(clickPasswordSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spanRange);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the
        // links would not react.
        view.setMovementMethod(LinkMovementMethod.getInstance());
		
	}
	
	@Override
	public void onBackPressed() {
		// When the form is visible, back returns to the first section instead of leaving.
		if (mSignUpWithAttIdSection.getVisibility() == View.VISIBLE) 
		{
			cancelSignIn();			
		} 
		else 
		{
		    // When started by another app, back uses the default behaviour; otherwise the task
		    // moves to the background and this activity stays alive.
		    if (getIntent().getBooleanExtra("externalStart", false)) 
		    {
		    	super.onBackPressed();
		    } 
		    else 
		    {
		        moveTaskToBack(true);
            }
		}
	}

	/**
	 * Cancels any pending login and clears it so the form can be reused, then resets the form to
	 * its empty state and shows the first section.
	 */
	private void cancelSignIn() {
		if (mBscaTask != null)
		{
			mBscaTask.cancelTask();
			mBscaTask = null;
		}
		// Re-enables the form first, because a cancelled request would otherwise leave the fields
		// disabled and the progress bar showing.
		enableSignInForm();
		mUserNameEditText.setText(null);
		mPasswordEditText.setText(null);
		mLoginIncorrectText.setText(null);
		mLoginIncorrectText.setVisibility(View.GONE);
		mSignMeUpSection.setVisibility(View.VISIBLE);
		mSignUpWithAttIdSection.setVisibility(View.GONE);
		
		//Hide virtual keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUserNameEditText.getApplicationWindowToken(), 0);
	}
	
	/**
	 * Shows the sign in form and restores the remember me state.
	 */
	private void clickSignInButton() 
	{		
		mSignMeUpSection.setVisibility(View.GONE);
		mSignUpWithAttIdSection.setVisibility(View.VISIBLE);	
    	//Restore remember me checkbox
        DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
        // A stored user id means an earlier sign-in saved its remember-me choice, which is
        // restored here.
        if(app.getUserID() != null)
    	{
    		mRememberMeCheckBox.setChecked(app.getRememberMeOption());
    	}
        else
        {
        	// no stored user id, remember me is checked by default
        	mRememberMeCheckBox.setChecked(true);
        }
        // Pre-fills the stored user id; when none is stored this sets null, which leaves the field
        // empty.
        mUserNameEditText.setText(app.getUserID());
		
	}

	/**
	 * Creates listeners for user actions.
	 */
	private void createListeners() 
	{
		mSignUpWithAttIdButtonListener = new View.OnClickListener() 
		{
			public void onClick(View v) {
				clickSignInButton();
			}
		};
		
		mSignUpForFreeListener = new View.OnClickListener() 
		{
			public void onClick(View v) {
				startCreateIdActivity();
			}
		};
		
		mCancelButtonListener = new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				cancelSignIn();
			}
		};
		
		mSignInButtonListener = new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				validateLogin();
			}
		};

		 DigitalLockerApplication app = (DigitalLockerApplication)getApplication();
		 
		 // Every result reported through this listener, whatever its value, shows the payment-URL
		 // failure dialog.
		 app.setResultListener(new DigitalLockerApplication.ActionResultListener() 
		 {
			
			@Override
			public void onResult(int result) 
			{
				Log.i(TAG, result+"");
				showDialog(R.string.get_payment_url_failure);
			}
		});
		 
		// Callback invoked when the GetProperties API completes
		 app.setPropertiesActionResultListener(new DigitalLockerApplication.PropertiesActionResultListener()
		 {
			 
			public void onResult(int result)
			{
				Log.i(TAG, result + " get properties API completed");
				// Upgrade dialogs are skipped when the OS name is "qnx" or the manufacturer
				// matches the checked name; on all other devices the inherited mApplication
				// decides.
				boolean isBlackBerry = false;
				boolean amazonDevice = false;
				
				if("qnx".equalsIgnoreCase(System.getProperty("os.name")))
				{
					// this is a black berry device
					isBlackBerry = true;
				}
				if("Amazon".equalsIgnoreCase(Build.MANUFACTURER))
				{
					// this is an Amazon device
					amazonDevice = true;
				}
				if (!isBlackBerry && !amazonDevice)
				{
					// Force upgrade takes precedence, so when both checks would be true, only the
					// force-upgrade dialog is shown.
					if (mApplication.showForceUpgradedNotification())
					{
						
						showDialog(DLConstants.DIALOG_FORCE_UPGRADE) ;
					}
					else if (mApplication.showNewBuildNotification()) 
					{
						showDialog(DLConstants.DIALOG_NEW_BUILD_AVAILABE) ;
					}
				}
			}
		 });
	}


    /**
	 * Opens the forgot user name or password web site.
	 */
	protected void startForgotIdPasswordActivity(boolean forUsername) 
	{
	    // Handles only GetConfiguration results; any other action type is ignored.
	    BSCAAdapter.OnActionListener onForgotPasswordListener = new BSCAAdapter.OnActionListener() {

	        public void onActionComplete(Action action) {
	            if (action instanceof GetConfiguration) {
	                GetConfiguration getConf = (GetConfiguration) action;
	                if (getConf.isSuccessful()) {
	                    GetConfiguration.Response getConfResponse = (GetConfiguration.Response) getConf.getResponse();
	                    // The configuration response also carries a session token, which is stored
	                    // in the application before the browser is opened.
	                    saveSessionToken(getConfResponse.getSessionToken());
	                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
	                    // The boolean picks the configuration key; true reads forgot_userid_url
	                    // and false reads forgot_password_url, and the URL is parsed and sent as
	                    // an ACTION_VIEW intent.
	                    if(forUsername)
	                    {
	                    	String url = getConfResponse.getConfiguration().get(
	                                        "forgot_userid_url");
	                    	Log.i(TAG, url);
	                    	i.setData(Uri.parse(url));

	                    }
	                    else
	                    {
	                    	String url = getConfResponse.getConfiguration().get(
	                                        "forgot_password_url");
	                        Log.i(TAG, url);
	                        i.setData(Uri.parse(url));
	                    }
	                    startActivity(i);
	                } else {
	                    // The FORGOT_URL_FAILED dialog only shows a message with an OK button that
	                    // dismisses it; it does not retry the request.
	                    showDialog(FORGOT_URL_FAILED);
	                }
	            }
	        }
	    };
	    
        //Kick off the configuration request holding the forgot URLs
        GetConfiguration.Request getConf = new GetConfiguration.Request();
        // A new adapter and listener are created for each link tap, separate from mBscaAdapter, so
        // this request does not replace the login listener.
        BSCAAdapter bscaAdapter = new BSCAAdapter(this, true);
        bscaAdapter.setOnActionListener(onForgotPasswordListener);
        bscaAdapter.getForgotUserNamePasswordUrl(getConf);
	   
	}

	/**
	 * Opens the create ID activity.
	 */
	protected void startCreateIdActivity() 
	{	
		// Both branches start the create-id screen; only an external start also finishes this
		// activity.
		if (getIntent().getBooleanExtra("externalStart", false) == true) 
		{
		    startCreateIdWithExtras();
		    finish(); // finish sign in activity
		} 
		else 
		{
		    startCreateIdWithExtras();
		}
	}

    private void startCreateIdWithExtras() {
        Intent createIdIntent = new Intent(this, CreateIdActivity.class);
		    Log.d(TAG, "Invoke the manual upload activity since externally started");
		    createIdIntent.setAction(getIntent().getAction());
		    // Copies all extras of the launching intent, so data from an external caller reaches
		    // CreateIdActivity.
		    createIdIntent.putExtras(getIntent()); /*pass all the information intent */
		    startActivity(createIdIntent);
    }

	/**
	 * Retrieves user input from control and send off validation request.
	 */
	protected void validateLogin() 
	{
		// Clears any old error and the application's customer before checking input, so a failed
		// attempt leaves no customer set.
		hideLoginError();
		saveCustomer(null);
		// Kept untrimmed; updateRememberMeDetails later stores exactly this value as the
		// remembered user id.
		mUserName = mUserNameEditText.getText().toString();
		String username = mUserNameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		// isValidInput checks trimmed text, so values made only of spaces count as empty, while
		// the untrimmed values are what is sent.
		if (isValidInput(username, password))
		{
		    if (TelephoneUtil.isCTN(username.trim()))
		    {
		    	showLoginError(122, null);
		    }
		    else if (mRememberMeCheckBox.isChecked())
            {
                // With remember-me checked, the login is sent from the dialog's buttons; both
                // buttons go on to call startSession.
                showDialog(DLConstants.DIALOG_REMEMBER_ME);
            }
            else
            {
                startSession(username, password);
            }
		}
		else
		{
		    showLoginError(105, null);
		}
	}

	/**
	 * Shows a particular error.
	 * 
	 * @param errorCode
	 *            the error code.
	 */
	protected void showLoginError(int errorCode, Action action) 
	{
		// Each case except SESSION_ERROR re-enables the form itself; SESSION_ERROR relies on
		// checkSessionError, which re-enables it at its end.
		DialogBuilder dialogBuilder = new DialogBuilder(this);
		switch (errorCode)
		{
		    case BscaError.AUTHENTICATION_MISSING:
		        enableSignInForm();
		        mLoginIncorrectText.setVisibility(View.VISIBLE);
		        mLoginIncorrectText.setText(R.string.create_id_page_user_name_password_required);
		        break;
		    case BscaError.ERROR_CTN_ID:
		    	enableSignInForm();
		    	mLoginIncorrectText.setVisibility(View.VISIBLE);
		    	mLoginIncorrectText.setText(R.string.create_id_error_ctn_id);
		    	break;
		    case BscaError.NETWORK_ERROR:
		    	enableSignInForm();
		    	mLoginIncorrectText.setVisibility(View.VISIBLE);
		    	mLoginIncorrectText.setText(R.string.sign_in_page_network_problem);
		    	break;
		    case BscaError.SESSION_ERROR:
		        // Needs a non-null action, since checkSessionError reads its response right away.
		        checkSessionError(action);
		        break;
		    case BscaError.EXCEEDED_REACTIVATION_LIMIT:
		        enableSignInForm();
		        showDialog(DLConstants.DIALOG_ACCOUNT_REACTIVATION_FAILURE);
		        break;
		    case BscaError.ATT_ID_INVALID:
                enableSignInForm();
                dialogBuilder.setType(DialogBuilder.Type.INFORMATION_MODAL)
                    .setTitle(R.string.create_id_page_userid_invalid_title)
                    .setMessage(R.string.create_id_page_userid_invalid)
                    .create().show();
                break;
		    case DLConstants.ATT_INVALID_SMALL_BUSINESS_ID:
                enableSignInForm();
                dialogBuilder.setType(DialogBuilder.Type.INFORMATION_MODAL)
                    .setTitle(R.string.create_id_page_small_business_userid_invalid_title)
                    .setMessage(R.string.create_id_page_small_business_userid_invalid)
                    .create().show();
                break;	
		    case BscaError.ID_NOT_AUTHORIZED_INT:
		        enableSignInForm();
		        // Reads the error message from the action, so this case needs a non-null action.
		        // Only a message containing "205.4" clears the fields and shows the dialog; any
		        // other message just re-enables the form with no visible error.
		        String message = action.getError().getErrorMsg();
		        if(message != null && message.contains("205.4"))
		        {
        		    mUserNameEditText.setText(null);
                    mPasswordEditText.setText(null);
                    showDialog(ID_NOT_AUTHORIZED);
		        }
		        break;
		    default:
		    	enableSignInForm();
	            dialogBuilder.setType(DialogBuilder.Type.INFORMATION_MODAL)
	                   .setTitle(R.string.sign_in_page_unable_to_log_in_title)
	                   .setMessage(R.string.sign_in_page_unable_to_log_in_message)
	                   .create().show();
	            break;
		}
	}

	/**
	 * Hide the sign in error.
	 */
	protected void hideLoginError() 
	{
		mLoginIncorrectText.setVisibility(View.GONE);
	}

	/**
	 * Saves the external-start flag and remember-me details, then opens the upload screen for an
	 * external start or the main screen otherwise, finishing this activity in both cases.
	 */
	@Override
	protected void startMainActivity() 
	{
		((DigitalLockerApplication) getApplication())
				.setIsExternalStart(getIntent().getBooleanExtra(
						"externalStart", false));
		//Remember me details
		updateRememberMeDetails();
		
		if (getIntent().getBooleanExtra("externalStart",
						false) == true) 
		{
			Intent manualUpload = new Intent(this, ManualUploadActivity.class);
			Log.d(TAG, "Invoke the manual upload activity since externally started");
			manualUpload.putExtra("FROM_REGISTRATION", true);
			manualUpload.setAction(getIntent().getAction());
			// Called after the FROM_REGISTRATION extra is set, so an extra with the same key in
			// the launching intent would overwrite it.
			manualUpload.putExtras(getIntent()); /*pass all the information intent */
			startActivity(manualUpload);
			finish(); // finish sign in activity
		} 
		else 
		{
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra("FROM_SIGNIN", true);
			// finish() only marks the activity to close, so the startActivity call after it still
			// launches the main screen.
			finish();
			startActivity(mainIntent);
		}
	}

	protected void startLazyProvisioningActivity() 
	{
		Intent lpIntent = new Intent(this, LazyProvisioningActivity.class);
		startActivity(lpIntent);
	}

	protected void saveCustomer(Customer customer) 
	{
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		app.setCustomer(customer);
	}

	/**
	 * Writes the user id only when none is stored or it differs from mUserName, and the
	 * remember-me option only when it changes. For example, a stored "a" with mUserName "b" is
	 * overwritten.
	 */
	protected void updateRememberMeDetails()
	{
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		String userName = app.getUserID();
		if (userName == null || (userName != null && ! userName.equals(mUserName)))
		{
			app.setUserID(mUserName);
		}

		if (app.getRememberMeOption() != mRememberMeCheckBox.isChecked())
		{
			app.setRememberMeOption(mRememberMeCheckBox.isChecked());
		}
	}

	private boolean isValidInput(String userName, String password) 
	{
		return (userName != null && !userName.trim().equals(""))
				&& (password != null && !password.trim().equals(""));
	}

	/**
	 * Resets the shared HTTP clients before each login so the new session does not reuse old
	 * connections.
	 */
	protected void startSession(String username, String password) 
	{
		//Reset the HTTP clients so that new connections are established for the new session.
		HttpClientFactory.resetClients();
		LoginWithUserId.Request loginWithUserId = new LoginWithUserId.Request();
		loginWithUserId.setUser(username);
		loginWithUserId.setPassword(password);
		loginWithUserId.setRememberId(mRememberMeCheckBox.isChecked());
		
		mBscaTask = mBscaAdapter.loginWithUserId(loginWithUserId);
		// The form is disabled only when the adapter returns a task; with a null task the fields
		// stay editable and no progress is shown.
		if (mBscaTask != null) 
		{
			disableSignInForm();
		}
	}

	private void initBscaAdapter() 
	{
		// Built once in onCreate; its listener handles only LoginWithUserId results and ignores
		// other actions.
		mBscaAdapter = new BSCAAdapter(this, false);
		BSCAAdapter.OnActionListener listener = new BSCAAdapter.OnActionListener() 
		{
			public void onActionComplete(Action action) 
			{
				if (action instanceof LoginWithUserId)
				{
				    // Cleared on every completion so that cancelSignIn does not later cancel a
				    // task that has already finished.
				    mBscaTask = null;
					LoginWithUserId loginWithUserIdAction = (LoginWithUserId) action;
					if (loginWithUserIdAction.isSuccessful())
					{
						
						DigitalLockerApplication app = (DigitalLockerApplication)getApplication();
						app.setLastSuccessfulAuthToNow();
						
						// The password is cleared as soon as login succeeds, and the customer
						// saved here holds only the user id taken from the request.
						mPasswordEditText.setText(null);
						Customer customer = new Customer();
						LoginWithUserId.Request request = (LoginWithUserId.Request) loginWithUserIdAction
								.getRequest();
						customer.setUserId(request.getUser());
						LoginWithUserId.Response response = (LoginWithUserId.Response) loginWithUserIdAction
								.getResponse();
						saveSessionToken(response.getSessionToken());
						saveCustomer(customer);					
					
						enableSignInForm();
						startMainActivity();
					} 
					else 
					{
						// Stays 0 when the action has no error object, and that value is still
						// passed through showLoginError's switch.
						int errorCode = 0;
						BscaError error = action.getError();
						if (error != null) 
						{
							errorCode = error.getErrorCode();
						}
						showLoginError(errorCode, action);
						Log.i("LP_TEST", "Error >>> "+errorCode);
					}
				}
			}
		};
		mBscaAdapter.setOnActionListener(listener);
	}

	private void saveSessionToken(String token) 
	{
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		app.setSessionToken(token);
	}

	private void disableSignInForm() 
	{
		mSignInButton.setVisibility(View.GONE);
		mSignInProgress.setVisibility(View.VISIBLE);
		mSignInButtonInactive.setVisibility(View.VISIBLE);

		//Hide virtual keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active; the field's window token
        // identifies the window.
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
        }
		
		mUserNameEditText.setEnabled(false);
		mPasswordEditText.setEnabled(false);
		// Clearing focusable also drops focus from the fields while the request runs;
		// enableSignInForm must restore both focusable and focusable-in-touch-mode.
		mUserNameEditText.setFocusable(false);
		mPasswordEditText.setFocusable(false);
	}

	private void enableSignInForm() 
	{
		mSignInButton.setVisibility(View.VISIBLE);
		mSignInProgress.setVisibility(View.GONE);
		mSignInButtonInactive.setVisibility(View.GONE);
		
		mUserNameEditText.setEnabled(true);
		mPasswordEditText.setEnabled(true);
		mUserNameEditText.setFocusable(true);
		// View.setFocusable(false) also clears focusable-in-touch-mode, so it has to be set again
		// here or touches would not focus the fields.
		mUserNameEditText.setFocusableInTouchMode(true);
		mPasswordEditText.setFocusable(true);
		mPasswordEditText.setFocusableInTouchMode(true);
	}

	/**
	 * Checks the session error to provide functionality based on the error type.
	 */
	protected void checkSessionError(Action action)
	{
        // Saves the token and a customer holding both user id and password before the switch; the
        // branches below may replace this customer.
        Customer customer = new Customer();
        saveSessionToken(action.getResponse().getSessionToken());
        customer.setUserId(mUserNameEditText.getText().toString());
        customer.setPassword(mPasswordEditText.getText().toString());
        saveCustomer(customer);
	    
		SessionError sessionError = action.getResponse().getSessionError();
		// The response must carry a non-null SessionError, since its type is read with no check.
		switch (sessionError.getType()) 
		{
		    case VALIDATE_EMAIL:
		    	enableSignInForm();
		    	// verify the username(email)
		    	verifyUserName(action);
		        break;
		    case UPDATED_TC:
		    	// Saved for loadProfile, which runs after the profile request returns and needs
		    	// this action to open the terms screen.
		    	mLoginWithUserIDAction = action;
		    	LoginWithUserId loginWithUserIdAction = (LoginWithUserId) action;
				LoginWithUserId.Response response = (LoginWithUserId.Response) loginWithUserIdAction.getResponse();
				saveSessionToken(response.getSessionToken());
				
				// call updateRememberMeDetails
				updateRememberMeDetails();
				
				// The password is read here, before kickOffGetUserProfile clears the field, so the
				// saved customer still holds it.
				Customer cust = new Customer();
				cust.setUserId(mUserNameEditText.getText().toString());
				cust.setPassword(mPasswordEditText.getText().toString());		
				saveCustomer(cust);				
				
				// kick off get user profile task
				kickOffGetUserProfile();
		    	
		        break;
		    case INVALID_CREDENTIALS:
		    	enableSignInForm();
		    	mLoginIncorrectText.setVisibility(View.VISIBLE);
				mLoginIncorrectText.setText(R.string.sign_in_page_login_incorrect);
		        break;
		    case UNKNOWN:
		    case CLIENT_VERSION_OBSOLETE:
		    	enableSignInForm();
		        DialogBuilder dialogBuilder = new DialogBuilder(this);
		        dialogBuilder.setType(DialogBuilder.Type.INFORMATION_MODAL)
		                    .setTitle(R.string.sign_in_page_upgrade_title)
		                    .setMessage(R.string.sign_in_page_upgrade_message)
		                    .create().show();
		        break;
		    default:
		        // Any type without its own case goes to the inherited sessionErrorHandler; its
		        // boolean result is only logged.
		        if (sessionErrorHandler.handleSessionError(action) == true)
		        {
		        	Log.d(TAG, "session error handled by sessionErrorHandler");
		        }
		        break;
		}
		// Runs for every type after the switch, so the form is re-enabled even on the default and
		// UPDATED_TC paths.
		enableSignInForm();
	}

	/**
	 * Display the verify email page
	 * 
	 * @param Action action
	 */
	protected void verifyUserName(Action action) 
	{			
		LoginWithUserId loginWithUserIdAction = (LoginWithUserId) action;					
		// Clears the password and replaces the saved customer with one that has only the user id,
		// which is also passed to the verify screen as the email address.
		mPasswordEditText.setText(null);
		Customer customer = new Customer();
		LoginWithUserId.Response response = (LoginWithUserId.Response) loginWithUserIdAction.getResponse();
		saveSessionToken(response.getSessionToken());				
		customer.setUserId(mUserNameEditText.getText().toString());
		saveCustomer(customer);
		
		Intent verifyUserNameIntent = new Intent(this, VerifyEmailActivity.class);
		verifyUserNameIntent.putExtra("EMAIL_ADDRESS", customer.getUserId());
		verifyUserNameIntent.putExtra("EMAIL_VERIFY", VERIFY_EMAIL_ADDRESS);
		// The result comes back in onActivityResult under VERIFY_EMAIL_ADDRESS.
		startActivityForResult(verifyUserNameIntent, VERIFY_EMAIL_ADDRESS);			
		

	}

	/**
	 * Display the accept updated TC page
	 * @param Action action
	 */
	protected void acceptUpdatedTC(Action action) 
	{						
		// Expects a LoginWithUserId action; any other type would fail at this cast.
		LoginWithUserId loginWithUserIdAction = (LoginWithUserId) action;					
		mPasswordEditText.setText(null);
		Customer customer = new Customer();
		LoginWithUserId.Response response = (LoginWithUserId.Response) loginWithUserIdAction.getResponse();
		saveSessionToken(response.getSessionToken());				
		customer.setUserId(mUserNameEditText.getText().toString());
		// Replaces the application's customer with a new object that has no profile, which is why
		// loadProfile attaches the profile again afterwards.
		saveCustomer(customer);
		
		Intent termsAndConditionsIntent = new Intent(this, UpdatedTermsAndConditionsActivity.class);
		startActivity(termsAndConditionsIntent);
	}
	
	/**
	 * Kick off get user profile task
	 */
	private void kickOffGetUserProfile()
	{	
		// clear the password field
		mPasswordEditText.setText(null);
	    // The form is re-enabled on any completion, but only a successful GetUserProfile result
	    // reaches loadProfile; a failure leaves the user on this screen with no message.
	    BSCAAdapter.OnActionListener listener = new BSCAAdapter.OnActionListener()
		{
	        public void onActionComplete(Action action)
			{	      
	        	enableSignInForm();
	            if (action instanceof GetUserProfile)
	            {	            		            	
	                if (action.isSuccessful())
					{
	                	loadProfile(((GetUserProfile) action).getResponse().getProfile());    
					}
	            }
	           
	        }
	    };
	   
	    BSCAAdapter bscaAdapter = new BSCAAdapter(this, false);
	    bscaAdapter.setOnActionListener(listener);
	    bscaAdapter.getRestrictedUserProfile();
	}
	
	/**
	 * Load user profile to application
	 * @param profile
	 */
	protected void loadProfile(Profile profile) 
	{
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		// Requires the application to already hold a customer, which checkSessionError sets on the
		// UPDATED_TC path before this request starts.
		app.getCustomer().setUserProfile(profile);		
		
		ProfileEmailAddress lProfileEmailAddress = getEmailAddress(profile);
		String lEmailAddress = null;
		if(lProfileEmailAddress != null)
		{
			lEmailAddress = lProfileEmailAddress.getEmailAddress();
		}
		Log.i("LP_TEST", "EMAIL ADDRESS : "+lEmailAddress);
		// A non-blank preferred or first email goes to the terms screen; a missing or blank one
		// starts lazy provisioning.
		if( lEmailAddress != null && !lEmailAddress.trim().equals("") )
		{
			acceptUpdatedTC(mLoginWithUserIDAction);
			// acceptUpdatedTC has just saved a new customer, so the profile is set again on that
			// new object.
			app.getCustomer().setUserProfile(profile);
			Log.i("LP_TEST", "NONE REQD");
		}
		else
		{
			// start lazy provisioning activity
			startLazyProvisioningActivity();
			Log.i("LP_TEST", "EMAIL REQD");
		}
		
	}
	
	/**
	 * Get preferred email address
	 * @param profile
	 * @return email address
	 */
	private ProfileEmailAddress getEmailAddress(Profile profile) 
	{
	    if (profile != null && profile.getEmailAddresses() != null
	            && !profile.getEmailAddresses().isEmpty())
	    {
	        // Returns the first address marked preferred; for example, with [A not preferred, B
	        // preferred] it returns B.
	        Iterator<ProfileEmailAddress> iterator = profile.getEmailAddresses().iterator();
	        ProfileEmailAddress address;
	        while(iterator.hasNext())
	        {
	        	address = iterator.next();
	        	if(address.getIsPreferred())
	        		return address;
	        }
	        // With no preferred address it falls back to the first entry; for example, [A, C] with
	        // neither preferred returns A.
	        return profile.getEmailAddresses().get(0);
	    }
        return null;
    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		// Dialog ids here come from local constants, DLConstants values and string resource ids;
		// all of them must stay distinct, or one case would shadow another.
		switch (id) 
		{
		case DLConstants.DIALOG_ACCOUNT_REACTIVATION_FAILURE:
			dialog = createReactivationFailureDialog(this);
			break;
		// Built from the application object's information dialog, not from createInformationDialog
		// in this class.
		case LP_ERROR_DIALOG_ID:
			dialog = app.createInformationDialog(this,
					R.string.lp_could_not_register);
			break;
		case R.string.account_cancel_success:
			dialog = app.createInformationDialog(this,
					R.string.account_cancel_success);
			break;
		case R.string.get_payment_url_failure:
			dialog = app.createInformationDialog(this,
					R.string.get_payment_url_failure);
			break;
		case FORGOT_URL_FAILED:
			dialog = createRetryDialog(this);
			break;
		// showDialog builds this dialog once and reuses it, so its buttons read the field text
		// when clicked instead of capturing it at creation.
		case DLConstants.DIALOG_REMEMBER_ME:
			dialog = createConfirmRememberMeDialog(this);
			break;
		case DLConstants.DIALOG_NEW_BUILD_AVAILABE:
			dialog = app.createNewBuildAvailableDialog(this) ;
			break;
        case DLConstants.DIALOG_FORCE_UPGRADE :
            dialog = createForceUpgradeDialog(this);
            break ;
		case ID_NOT_AUTHORIZED: 
            dialog = createIdUnsupportedDialog(this);
		    break;
		default:
			// Ids with no case here are passed to the base class.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void startSplashActivity() 
	{
		Intent intent = new Intent(this, SplashActivity.class);
		// Only an external start passes its action and extras on to the splash screen.
		if (getIntent().getBooleanExtra("externalStart",false) == true) 
		{
			Log.d(TAG, "pass on the intent extras to spalsh screen");
			intent.setAction(getIntent().getAction());
			intent.putExtras(getIntent()); /*pass all the information intent */
		}
		startActivity(intent);		
	}
	
	/**
	 * Sign out the user.
	 */
	@Override
	protected void signOutUser()
	{
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		app.signOut(this, true, false);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
            // The result code picks what happens next: on cancel the user is signed out and sent
            // to the splash screen, on success the main screen opens, and any other code does
            // nothing.
            case VERIFY_EMAIL_ADDRESS:
                switch (resultCode)
				{
                case DLConstants.CHOOSE_EMAIL_VERIFY_CANCEL:
					signOutUser();
					// finish() comes before startSplashActivity, but it only marks the activity to
					// close, so the splash screen still starts.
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

	/**
	 * Creates dialog displayed before calling the Service for Remember me for the first time
	 */
	public Dialog createConfirmRememberMeDialog(Context context)
	{
		DialogBuilder builder = new DialogBuilder(context);
		builder.setMessage(R.string.sign_in_remember_me_dialog_prompt)
				.setCancelable(false)
				.setTitle(R.string.remember_me)
				.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							//On clicking Cancel button
							mRememberMeCheckBox.setChecked(false);
							dialog.cancel();
							// Reads the fields at click time, so text changed while the dialog is
							// open is the text sent.
							startSession(mUserNameEditText.getText().toString(),
									mPasswordEditText.getText().toString());
						}
					})
				.setNegativeButton(R.string.confirm,
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							// Call BSCA
							dialog.cancel();
							startSession(mUserNameEditText.getText().toString(),
									mPasswordEditText.getText().toString());
						}
					}).setType(DialogBuilder.Type.CONFIRMATION_MODAL);
		return builder.create();

	}
	
	/**
	 * Creates dialog for retyring.
	 * 
	 * @return the dialog.
	 */
	public Dialog createRetryDialog(Context context) 
	{
		DialogBuilder builder = new DialogBuilder(context);
		// Despite the name, its only button dismisses the dialog, and a retry needs another link
		// tap.
		builder.setMessage(R.string.sign_in_page_forgot_url_problem)
		       .setCancelable(true)
		       .setPositiveButton(R.string.ok,
				     new DialogInterface.OnClickListener() 
		             {
		              public void onClick(DialogInterface dialog, int id) 
		              {
				          dialog.cancel();
			               
		               }
		              })
		       .setType(DialogBuilder.Type.INFORMATION_MODAL);
		return builder.create();

	}
	
	
	/**
	 * Creates an information dialog with the given message.
	 * 
	 * @return the dialog.
	 */
	public Dialog createInformationDialog(Context context, int info) 
	{
		DialogBuilder builder = new DialogBuilder(context);
		// The info argument is a string resource id that is used as the message.
		builder.setMessage(info)
		       .setCancelable(true)
		       .setPositiveButton(R.string.ok,
				     new DialogInterface.OnClickListener() 
		             {
		              public void onClick(DialogInterface dialog, int id) 
		              {
				          dialog.cancel();
			               
		               }
		              })
		       .setType(DialogBuilder.Type.INFORMATION_MODAL);
		return builder.create();

	}
	
	/**
	 * Creates AT&T ID unsupported dialog.
	 * @return the dialog.
	 */
	public Dialog createIdUnsupportedDialog(Context context) 
	{
	    DialogBuilder builder = new DialogBuilder(context);
        // The first button only dismisses; the second dismisses and opens the create-id flow,
        // which also finishes this activity on an external start.
        builder.setMessage(R.string.id_not_supported_message)
               .setCancelable(true)
               .setTitle(R.string.id_not_supported_title)
               .setPositiveButton(R.string.id_not_supported_button_1,
                     new DialogInterface.OnClickListener() 
                     {
                      public void onClick(DialogInterface dialog, int id) 
                      {
                          dialog.cancel(); 
                      }
                      })
                .setNegativeButton(R.string.id_not_supported_button_2, new DialogInterface.OnClickListener() {                    
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        startCreateIdActivity();
                    }
                })
               .setType(DialogBuilder.Type.CONFIRMATION_MODAL);
        return builder.create();

	}

	private Dialog createReactivationFailureDialog(Context context) {

		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle(R.string.account_deactivated)
		       .setMessage(R.string.account_reactivation_failure)
		       .setPositiveButton(R.string.reactivate_button_no, new DialogInterface.OnClickListener() 
		       {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	dialog.cancel();
                        // Finishes this activity, then signs out through the application context
                        // cast to DigitalLockerApplication.
                        finish();
                        ((DigitalLockerApplication)context.getApplicationContext()).signOut(context, false);
                    }
               })
              .setType(DialogBuilder.Type.INFORMATION_MODAL);
         return builder.create();
	}
	
	/**
	 * Creates the force upgrade dialog.
	 * 
	 * @return the dialog.
	 */
	public Dialog createForceUpgradeDialog(Context context) 
	{
		DialogBuilder builder = new DialogBuilder(context);
		String message = getResources().getString(R.string.force_upgrade_message);
		// Cannot be cancelled by back, and cancel moves the task to the background without
		// dismissing, so the dialog is still showing when the user returns.
		builder.setCancelable(false)
		       .setType(DialogBuilder.Type.DECISION_POINT_MODAL)
			   .setTitle(R.string.force_upgrade_title)
		  	   .setMessage(message)
               .setNegativeButton(R.string.cancel,
                     new DialogInterface.OnClickListener() 
                     {
                      public void onClick(DialogInterface dialog, int which) 
                      {
                       moveTaskToBack(true);
                      }
		             })
	            .setPositiveButton(R.string.new_build_button_1,
			             new DialogInterface.OnClickListener() 
			             {
			            	 public void onClick(DialogInterface dialog, int which) 
	                         {
			            		 ((DigitalLockerApplication) getApplication()).launchGooglePlay();
	                         }
	                      });
		return builder.create();
	}
}

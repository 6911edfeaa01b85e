/*
 * Shows the locker introduction, offering sign-up or skip. onCreate inflates the layout, binds the
 * views, wires the listeners and then adjusts sizes for the screen. Sign-up starts
 * CreateIdActivity for a result, forwarding this intent's action and extras, and this screen
 * closes once that result is RESULT_STARTUP_WIZARD_ACCOUNT_CREATED. The launchSource extra decides
 * how skip, back and home behave: "R2G" hands off to an external component, a second fixed value
 * keeps default back handling, and otherwise back does nothing. homeButtonPressed works as it does
 * in the completed screen, keeping a self-started hand-off from being repeated by onUserLeaveHint.
 */
package com.att.android.digitallocker.activities.startupwizard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.CreateIdActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.TextFormatter;

import java.util.Arrays;

/**
 * <code><pre>
 * CLASS:
 * 	StartupWizardIntroductionActivity.java
 * 
 * DESCRIPTION:
 *  This class shows the introduction to locker.
 *
 * </pre></code>
 */
public class StartupWizardIntroductionActivity extends Activity {
	
	/**
	 * This request code is matched in onActivityResult to recognise the sign-up result.
	 */
	private static final int CREATE_ACCOUNT_STARTUP_WIZARD = 1;
	/**
	 * Set true in onResume and cleared before any navigation this class starts itself.
	 */
	private boolean homeButtonPressed;
	
	/**
	 * Pixel thresholds compared against the raw display size in adjustUI.
	 */
	private static int REF_SCREEN_HEIGHT_MEDIUM = 480;
	private static int REF_SCREEN_WIDTH_EXTRA = 800;
	private static int REF_SCREEN_HEIGHT_EXTRA = 800;
	private static int REF_SCREEN_WIDTH_EXTRA_LARGE = 1280;
	private static int REF_SCREEN_HEIGHT_EXTRA_LARGE = 1280;
	private static int TEXT_SIZE = 11;
	private static int PORTRAIT_TEXT_SIZE = 13;
    
	private Button mSignUpforLocker;
	private Button mSkipButton;
	private TextView mAlreadyLocker;
	private TextView mIntroMessage1;
	private TextView mIntroMessage2;
	private TextView mIntroMessage3;
	private DigitalLockerApplication mApplication;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the application context is a
		// DigitalLockerApplication.
		mApplication = (DigitalLockerApplication) getApplicationContext();
		setContentView(R.layout.startup_wizard_introduction);
		// The views must be bound before the listeners and adjustUI use them.
		referenceControl();
		createListeners();
		adjustUI();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		homeButtonPressed = true;
	}

	/**
     * This method is used to get the reference of already available in xml .
     * 
     */
	private void referenceControl() {
		mSignUpforLocker = (Button) findViewById(R.id.startup_wizard_signup);
		mSkipButton = (Button) findViewById(R.id.startup_wizard_skip);
		mAlreadyLocker = (TextView) findViewById(R.id.startup_wizard_already_locker);
		mIntroMessage1 = (TextView) findViewById(R.id.intro_message1);
		mIntroMessage2 = (TextView) findViewById(R.id.intro_message2);
		mIntroMessage3 = (TextView) findViewById(R.id.intro_message3);
	}
	

	private void adjustUI(){
		float screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		float screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		int orientation = this.getResources().getConfiguration().orientation;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		
		Display display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Small landscape screens, narrower than 800 and shorter than 480 px (for example
		// 480x320), get 210x30 px buttons with 17 dp text.
		if((orientation == Configuration.ORIENTATION_LANDSCAPE && screenWidth < REF_SCREEN_WIDTH_EXTRA && screenHeight < REF_SCREEN_HEIGHT_MEDIUM)){
			ViewGroup.LayoutParams signUpParams = mSignUpforLocker.getLayoutParams();
			signUpParams.width = 210;
			signUpParams.height = 30;
			mSignUpforLocker.setLayoutParams(signUpParams);
			ViewGroup.LayoutParams skipParams = mSkipButton.getLayoutParams();
			skipParams.width = 210;
			skipParams.height = 30;
			mSkipButton.setLayoutParams(skipParams);
			mSignUpforLocker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mSkipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		}
		// Portrait with a width under 480 and a height under 800 gets a 1 mm bottom padding,
		// converted to pixels via xdpi. Here the height-named constant is used as a width limit.
		if(orientation == Configuration.ORIENTATION_PORTRAIT && (screenWidth < REF_SCREEN_HEIGHT_MEDIUM ) && (screenHeight < REF_SCREEN_HEIGHT_EXTRA)) {
			int bottomPadding = 1;
			float bottomPaddingInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, bottomPadding, getResources().getDisplayMetrics());
			
			mSignUpforLocker.setPadding(0, 0, 0, (int)bottomPaddingInPx);
			mSkipButton.setPadding(0, 0, 0, (int)bottomPaddingInPx);
		}
		// This is the same condition as the first branch; it zeroes the padding there. Orientation
		// keeps it apart from the portrait branch.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE && (screenWidth < REF_SCREEN_WIDTH_EXTRA) && (screenHeight < REF_SCREEN_HEIGHT_MEDIUM)) {
		mSignUpforLocker.setPadding(0, 0, 0, 0);
		mSkipButton.setPadding(0, 0, 0, 0);
		}
		
		mIntroMessage1.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontMediumBoldItalic());
		mIntroMessage2.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontRegular());
		mIntroMessage3.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontRegular());
		mAlreadyLocker.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontMediumBold());
		mSignUpforLocker.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontRegular());
		mSkipButton.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontRegular());
		
		// binarySearch needs TABLET_DPI_DENSITIES sorted ascending. Screens whose long side is
		// over 800 px, with a density not in that list, get larger intro text.
		if ((orientation == Configuration.ORIENTATION_LANDSCAPE && screenWidth > REF_SCREEN_WIDTH_EXTRA && Arrays.binarySearch(DLConstants.TABLET_DPI_DENSITIES,displayMetrics.densityDpi) < 0)
				|| (orientation == Configuration.ORIENTATION_PORTRAIT && screenHeight > REF_SCREEN_HEIGHT_EXTRA && Arrays.binarySearch(DLConstants.TABLET_DPI_DENSITIES,displayMetrics.densityDpi) < 0)) {
			mIntroMessage1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 31);
			mIntroMessage2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			mIntroMessage3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		}
		
		// On wide landscape screens with an unlisted density, both buttons are widened to 450 px.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && (screenWidth > REF_SCREEN_WIDTH_EXTRA && 
				Arrays.binarySearch(DLConstants.TABLET_DPI_DENSITIES,displayMetrics.densityDpi) < 0)) {
			mAlreadyLocker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			ViewGroup.LayoutParams signUpParams = mSignUpforLocker.getLayoutParams();
			signUpParams.width = 450;
			mSignUpforLocker.setLayoutParams(signUpParams);
			ViewGroup.LayoutParams skipParams = mSkipButton.getLayoutParams();
			skipParams.width = 450;
			mSkipButton.setLayoutParams(skipParams);
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT && (screenHeight > REF_SCREEN_HEIGHT_EXTRA && 
				Arrays.binarySearch(DLConstants.TABLET_DPI_DENSITIES,displayMetrics.densityDpi) < 0)) {
			mAlreadyLocker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		}
	}
	
	private void createListeners(){
		mSkipButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				// Outside the R2G flow, skip just closes the screen and returns to whatever
				// launched it.
				if(isR2GFlow()){
					homeButtonPressed = false;
					r2gSkip();
				}else{
				finish(); //close the activity	
				}
			}
		});
		
		mSignUpforLocker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is cleared first so that starting CreateIdActivity does not count as a
				// user leave in onUserLeaveHint.
				homeButtonPressed = false;
				startupWizardSignUp();
			}
		});
	}
	
	/**
	 * Hands off to the external component, then finishes so back does not return here.
	 */
	private void r2gSkip(){
		startR2GActivity();
		finish();
	}

	private void startupWizardSignUp() {
		Intent iStartupWizardOne = new Intent(this, CreateIdActivity.class);
	    	// Copying the action and every extra passes launchSource on, so CreateIdActivity sees
	    	// the same flow.
	    	iStartupWizardOne.setAction(this.getIntent().getAction());
		iStartupWizardOne.putExtras(getIntent());
		startActivityForResult(iStartupWizardOne, CREATE_ACCOUNT_STARTUP_WIZARD);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves this screen open, for example when the user backs out of
		// sign-up.
		if (requestCode == CREATE_ACCOUNT_STARTUP_WIZARD) {

			// result code 13: the startup wizard was exited
			if (resultCode == DLConstants.RESULT_STARTUP_WIZARD_ACCOUNT_CREATED) {
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Only the second fixed launch source gets default back handling; R2G hands off, and every
		// other source ignores back.
		if(isSamsungFlow()){
			super.onBackPressed();
		}else if(isR2GFlow()){
			homeButtonPressed = false;
			r2gSkip();
		}
		
	}
	
	/**
	 * Starts the external component but does not finish this screen; callers call finish
	 * themselves.
	 */
	private void startR2GActivity(){
		Intent i = new Intent();
		i.setComponent(new ComponentName("com.minonia.dcs.att.r2g","com.minonia.dcs.att.r2g.postLocker"));
		i.putExtra("launchSource", "ATTL");
		startActivity(i);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// The hand-off runs only in the R2G flow and only while homeButtonPressed is still true,
		// so navigation this class starts itself is excluded.
		if(isR2GFlow() && homeButtonPressed)
		{
			startR2GActivity();
			finish();
		}
	}
	
	private boolean isR2GFlow(){
		return "R2G".equals(getIntent().getStringExtra("launchSource"));
	}
	
	private boolean isSamsungFlow(){
		// A missing extra returns false, because the constant is on the left of equals.
		return "Samsung".equals(getIntent().getStringExtra("launchSource"));
	}

}

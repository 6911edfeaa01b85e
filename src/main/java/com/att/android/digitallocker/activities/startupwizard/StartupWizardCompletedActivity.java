/*
 * Shows the last step of account setup: the signed-in user id, an opt-in for automatic upload with
 * a Wi-Fi-only or Wi-Fi-plus-cellular choice, and an info button that toggles a panel. onCreate
 * binds the views, reads the user id, scales fonts and margins from screen size, orientation and
 * density, and then wires the click listeners. The listeners keep setAutoUpload and setWiFiOnly in
 * step with the controls, and the finish button saves them to per-user preferences only when the
 * checkbox is ticked. When the launchSource extra is "R2G", leaving by finish, back or home passes
 * control to an external component, and homeButtonPressed is cleared before each explicit hand-off
 * so onUserLeaveHint does not repeat it.
 */
package com.att.android.digitallocker.activities.startupwizard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.MediaDownloader;
import com.att.android.digitallocker.utils.TextFormatter;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;

import java.util.Arrays;

/**
 * <code><pre>
 * CLASS:
 * 	StartupWizardCompletedActivity.java
 * 
 * DESCRIPTION:
 *  This class shows the final status of the account creation process.
 *
 * </pre></code>
 */
public class StartupWizardCompletedActivity extends Activity {

	private static final String TAG = "StartupWizardCompletedActivity";
	/**
	 * True while the easy-upload panel is hidden; the info button reads it to choose between
	 * showing and hiding, and those two methods flip it.
	 */
	private boolean isCollapsed = true;
	
	/**
	 * Pixel thresholds compared in adjustUI against the raw display width and height for the
	 * current orientation.
	 */
	private static int REF_SCREEN_HEIGHT_MEDIUM = 480;
	private static int REF_SCREEN_WIDTH_EXTRA = 800;
	private static int REF_SCREEN_HEIGHT_EXTRA = 800;
	private static int REF_SCREEN_WIDTH_EXTRA_LARGE = 1280;
	private static int REF_SCREEN_HEIGHT_EXTRA_LARGE = 1280;
	/**
	 * Compared for exact equality with densityDpi; on a match, the easy-upload panel gets fixed
	 * side margins.
	 */
	private static int KONA_DPI_DENSITY = 213;
	private static int TEXT_SIZE = 11;

	private TextView mHeaderTitle;
	private Button mFinishButton;
	private TextView mRegisteredUser;
	private TextView mAccountAutoUploadTextView;
	private CheckBox mAccountAutoUploadCheckBox;
	private TextView mEasyUploadTextView;
	private TextView mCompleMessageLabel;
	private TextView mCompleMessageSetup;	
	private ImageButton mInfoButton;
	private LinearLayout mEasyUploadLayout;
	private RadioButton wifiOnlyRadioButton;
	private RadioButton wifiAndCellularRadioButton;
	/**
	 * These defaults are what gets saved if the user never touches the controls; after that they
	 * change only through the click listeners, not by reading the controls at save time.
	 */
	boolean setAutoUpload = true;
	boolean setWiFiOnly = false;
	private String mUserId = null;
	private DigitalLockerApplication mApplication;
	private ImageView mBackgroundIcon;
	/**
	 * Set true on every resume and cleared just before this class starts its own hand-off, so only
	 * a user-initiated leave triggers onUserLeaveHint's hand-off.
	 */
	private boolean homeButtonPressed;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_wizard_completed);
		// referenceControl must come first because every later step dereferences the view fields,
		// and initilize sets mApplication, which adjustUI passes to TextFormatter.
		referenceControl();
		initilize();
		adjustUI();
		setupControl();
	}

	/**
	 * Method used to Initialize the values
	 * 
	 */

	private void initilize() {
		// The cast throws ClassCastException unless the running Application is a
		// DigitalLockerApplication.
		mApplication = (DigitalLockerApplication) getApplication();
		mUserId = mApplication.getUserID();
		mRegisteredUser.setText(mUserId);

	}
	
	/**
	 * Applies the branding font to every text control, then layers size- and density-specific text
	 * sizes, margins and padding. Later branches can overwrite earlier ones, for example text
	 * sizes at exactly 800 px portrait height.
	 */
	private void adjustUI(){
		// Width and height are in pixels for the current orientation, so in landscape the width is
		// the long side.
		float screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		float screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		int orientation = this.getResources().getConfiguration().orientation;
		 DisplayMetrics displayMetrics = new DisplayMetrics();
		 
		 this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			Display display = this.getWindowManager().getDefaultDisplay();
			display.getMetrics(displayMetrics);
		mRegisteredUser.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontRegular());
		mCompleMessageLabel.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontRegular());
		mCompleMessageSetup.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontRegular());
		mAccountAutoUploadCheckBox.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontRegular());
		mEasyUploadTextView.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontRegular());
		wifiOnlyRadioButton.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontRegular());
		wifiAndCellularRadioButton.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontRegular());
		mFinishButton.setTypeface(TextFormatter.getTextformater(mApplication).getBrandingFontRegular());
		
		// binarySearch needs TABLET_DPI_DENSITIES sorted ascending; a negative result means the
		// density is not listed. Example: portrait at 1080x1920 px with an unlisted density enters
		// this branch and gets the larger sizes.
		if ((orientation == Configuration.ORIENTATION_LANDSCAPE && screenWidth > REF_SCREEN_WIDTH_EXTRA && Arrays.binarySearch(DLConstants.TABLET_DPI_DENSITIES,displayMetrics.densityDpi) < 0)
				|| (orientation == Configuration.ORIENTATION_PORTRAIT && screenHeight > REF_SCREEN_HEIGHT_EXTRA && Arrays.binarySearch(DLConstants.TABLET_DPI_DENSITIES,displayMetrics.densityDpi) < 0)) {
			mRegisteredUser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
			mCompleMessageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mCompleMessageSetup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mAccountAutoUploadCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			mEasyUploadTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			wifiOnlyRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			wifiAndCellularRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			mAccountAutoUploadTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		}
		
		// Needs a height of exactly 800, so it never overlaps the branch above, which needs more
		// than 800.
		if(orientation == Configuration.ORIENTATION_PORTRAIT && (screenHeight == REF_SCREEN_HEIGHT_EXTRA)) {
			mEasyUploadTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			wifiOnlyRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			wifiAndCellularRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		}
		
		// These margins change the params object in place. Because this runs in onCreate, before
		// the first layout pass, the change is picked up without a separate setLayoutParams call.
		if(orientation == Configuration.ORIENTATION_PORTRAIT && (screenHeight > REF_SCREEN_HEIGHT_EXTRA) && Arrays.binarySearch(DLConstants.TABLET_DPI_DENSITIES, displayMetrics.densityDpi) < 0) {
	  		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mBackgroundIcon.getLayoutParams();
	  		 lp.setMargins(0, 100, 0, 100);
		}	
		
		// A 1 mm bottom padding is converted with the screen's xdpi. At xdpi 160 that is 1 * 160 /
		// 25.4 ≈ 6.3, truncated to 6 px. setPadding also resets left, top and right to 0.
		if(screenHeight <= REF_SCREEN_HEIGHT_MEDIUM){
	    	  int bottomPadding = 1;
	    	  float bottomPaddingInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, bottomPadding, getResources().getDisplayMetrics());
	    	  mFinishButton.setPadding(0, 0, 0, (int)bottomPaddingInPx);
		}
		if(displayMetrics.densityDpi == KONA_DPI_DENSITY){
			// This is the same view as mEasyUploadLayout; the margins are in pixels.
			LinearLayout dialog = (LinearLayout) findViewById(R.id.easy_upload_layout);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) dialog.getLayoutParams();
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				mlp.leftMargin = 55;
				mlp.rightMargin = 55;
			}else{
				mlp.leftMargin = 100;
				mlp.rightMargin = 100;
			}
		}
		// Applies when the density is unlisted or the width is under 600 px, and only on API 16 or
		// lower. Integer division gives negative margins that pull the controls together. Example:
		// portrait at 480x800 gives right -10 (480/44), left -21 (480/22) and top -26 (800/30).
		if(Arrays.binarySearch(DLConstants.TABLET_DPI_DENSITIES, displayMetrics.densityDpi) < 0 || displayMetrics.widthPixels < 600){
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) mAccountAutoUploadTextView.getLayoutParams();
			ViewGroup.MarginLayoutParams rdlparams = (ViewGroup.MarginLayoutParams) wifiOnlyRadioButton.getLayoutParams();
			if(orientation == Configuration.ORIENTATION_PORTRAIT){
				lparams.rightMargin = -(displayMetrics.widthPixels/44);
				lparams.leftMargin = -(displayMetrics.widthPixels/22);
				mAccountAutoUploadTextView.setLayoutParams(lparams);
				rdlparams.topMargin = -(displayMetrics.heightPixels/30);
				wifiOnlyRadioButton.setLayoutParams(rdlparams);
			}else{
				// Landscape derives both the left and the top margin from the width, for example
				// 800/34 = 23, giving -23.
				lparams.leftMargin = -(displayMetrics.widthPixels/34);
				lparams.topMargin = -(displayMetrics.widthPixels/34);
				mAccountAutoUploadTextView.setLayoutParams(lparams);
				rdlparams.topMargin = -(displayMetrics.heightPixels/15);
				wifiOnlyRadioButton.setLayoutParams(rdlparams);
			}
		}
		
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms the home-press hand-off each time the screen comes back to the foreground.
		homeButtonPressed = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps any options menu from being shown.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling runs first; in the R2G flow the external activity is still
		// started after that.
		super.onBackPressed();
		if(isR2GFlow()){
			homeButtonPressed = false;
			pressContinue();
		}
	}

	/**
	 * This method is used to get the reference of already available in xml .
	 * 
	 */
	private void referenceControl() {
		mHeaderTitle = (TextView) findViewById(R.id.startup_wizard_header_title);
		mFinishButton = (Button) findViewById(R.id.continue_button);
		mRegisteredUser = (TextView) findViewById(R.id.complete_user_name);
		mCompleMessageLabel = (TextView) findViewById(R.id.complete_user_message_created);
		mCompleMessageSetup = (TextView) findViewById(R.id.complete_user_message_setup);
		mAccountAutoUploadCheckBox = (CheckBox) findViewById(R.id.checkBoxUpload);
		mAccountAutoUploadTextView = (TextView) findViewById(R.id.easyUploadCheckboxTextView);
		mEasyUploadTextView = (TextView) findViewById(R.id.easyUploadTextView);
		mInfoButton = (ImageButton) findViewById(R.id.rtg_info_button);
		mEasyUploadLayout = (LinearLayout) findViewById(R.id.easy_upload_layout);
		wifiOnlyRadioButton = (RadioButton) findViewById(R.id.wifionly);
		wifiAndCellularRadioButton = (RadioButton) findViewById(R.id.wifiandcellular);
		mBackgroundIcon = (ImageView) findViewById(R.id.complete_bg_icon);
	}

	/**
	 * This method is used to initialize the controls.
	 * 
	 */
	private void setupControl() {
		// Wires the finish button, the info toggle, the checkbox and the two radio buttons.
		mHeaderTitle.setText(R.string.startup_wizard_title_locker_setup);
		mFinishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the box is unticked, nothing is written, so any stored preferences for this
				// user stay as they were.
				if(mAccountAutoUploadCheckBox.isChecked()) {
					updateEasyUploadSetting();
				}
				if (isR2GFlow()) {
					// The flag is cleared before the hand-off so the onUserLeaveHint caused by
					// starting the next activity does not call pressContinue a second time.
					homeButtonPressed = false;
					pressContinue();
				} else {
					finish();
				}
			}
		});

		mInfoButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(isCollapsed) {
					showEasyUploadModal();
				} else {
					hideEasyUploadModal();
				}
			}
		});
		
		mAccountAutoUploadCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// setWiFiOnly follows the checkbox, so re-ticking always selects Wi-Fi only.
				// Unticking sets both fields false and disables both radios.
				setAutoUpload = mAccountAutoUploadCheckBox.isChecked();
				setWiFiOnly = setAutoUpload;
				if(!setAutoUpload){
			 	wifiOnlyRadioButton.setEnabled(false);
			 	wifiAndCellularRadioButton.setEnabled(false);
				}else{
				 wifiOnlyRadioButton.setEnabled(true);
				 wifiAndCellularRadioButton.setEnabled(true);
				 wifiOnlyRadioButton.setChecked(setWiFiOnly);
				 wifiAndCellularRadioButton.setChecked(!setWiFiOnly);
				}
			}
		});
		
		wifiOnlyRadioButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs the value before this click changes it.
				Log.d(TAG, "wifiOnlyRadioButton : " +setWiFiOnly);
				setWiFiOnly = true;
			}
		});
		
		wifiAndCellularRadioButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "wifiAndCellularRadioButton : " +setWiFiOnly);
				setWiFiOnly = false;
			}
		});
	}
	
	/**
	 * Stores three booleans under mUserId. prefDoNotAsk is always stored as true. The trace file
	 * receives the same auto-upload value. This runs only from the finish button while the
	 * checkbox is ticked.
	 */
	private void updateEasyUploadSetting(){	
		Log.d(TAG, "updating the DB..setAutoUpload :"+setAutoUpload);
		Log.d(TAG, "updating the DB..mUserId: "+mUserId);
		Log.d(TAG, "updating the DB..setWiFiOnly: "+setWiFiOnly);
		UserPreferenceMetadata.setBoolean(getApplicationContext(), mUserId, "prefAutoUpload", setAutoUpload);
		UserPreferenceMetadata.setBoolean(getApplicationContext(), mUserId, "prefWifiOnly", setWiFiOnly);
		UserPreferenceMetadata.setBoolean(getApplicationContext(), mUserId, "prefDoNotAsk", true);
		MediaDownloader.addAutoUploadTraceFile(setAutoUpload);
	}
	
	/**
	 * Hides the user id and message, swaps the info icon to a close icon and shows the panel. In
	 * portrait the finish button gets tighter pixel margins (35, 3, 35, 0) to make room.
	 */
	private void showEasyUploadModal(){
		mRegisteredUser.setVisibility(View.GONE);
		mCompleMessageLabel.setVisibility(View.GONE);
		mInfoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rtg_close_icon));
		mEasyUploadLayout.setVisibility(View.VISIBLE);
		isCollapsed = false;	
		int orientation = this.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			ViewGroup.MarginLayoutParams finishParams = (ViewGroup.MarginLayoutParams) mFinishButton.getLayoutParams();
			finishParams.setMargins(35, 3, 35, 0);
		}
	}
	
	/**
	 * Reverses showEasyUploadModal, restoring the larger portrait margins (35, 70, 35, 5) on the
	 * finish button.
	 */
	private void hideEasyUploadModal(){
		mRegisteredUser.setVisibility(View.VISIBLE);
		mCompleMessageLabel.setVisibility(View.VISIBLE);
		mEasyUploadLayout.setVisibility(View.GONE);
		mInfoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rtg_info_icon));
		int orientation = this.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			ViewGroup.MarginLayoutParams finishParams = (ViewGroup.MarginLayoutParams) mFinishButton.getLayoutParams();
			finishParams.setMargins(35, 70, 35, 5);
		}
		isCollapsed = true;
	}
	
	private void pressContinue() {
		// The intent targets an explicit external component and tags itself with launchSource
		// "ATTL". startActivity throws ActivityNotFoundException if that component is absent.
		// finish then removes this screen from the back stack.
		Intent contIntent = new Intent();
		contIntent.setComponent(new ComponentName("com.minonia.dcs.att.r2g",
				"com.minonia.dcs.att.r2g.postLocker"));
		contIntent.putExtra("launchSource", "ATTL");
		startActivity(contIntent);
		finish();
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// This fires when the user leaves, for example with the home key. The hand-off happens
		// only in the R2G flow and only while homeButtonPressed is still true.
		if (isR2GFlow() && homeButtonPressed) {
			pressContinue();
		}
	}
	
	private boolean isR2GFlow(){
		// Putting the constant first means a missing extra (null) simply returns false.
		return "R2G".equals(getIntent().getStringExtra("launchSource"));
	}
	
}

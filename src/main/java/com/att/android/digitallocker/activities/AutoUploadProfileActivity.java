/*
 * Shows a prompt asking the user whether to turn on automatic upload over Wi-Fi, and stores the
 * answer in per-user preferences keyed by the current user id. onCreate inflates the layout and
 * resolves the user id. It marks the prompt as do-not-ask, wires the two buttons, and registers a
 * one-shot layout listener that sizes the dialog window from the measured heights of its heading,
 * message and buttons. Confirming writes the auto-upload and Wi-Fi-only flags, records a trace,
 * notifies the application and closes. Declining just closes. Back records the prompt as dismissed
 * and clears do-not-ask.
 */
package com.att.android.digitallocker.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.utils.ApplicationPreferenceManager;
import com.att.android.digitallocker.utils.MediaDownloader;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;

/**
 * AutoUploadProfileActivity activity for user profile.
 * 
 */
public class AutoUploadProfileActivity extends DLBaseActivity{

	 private static final String TAG = "DigitalLocker.AutoUploadProfileActivity";
	
	private static final boolean ENABLE_AUTO_UPLOAD = true; /* enable auto upload */
	private static final boolean ENABLE_WIFI_ONLY = true; /* enable wifi only */
	private static final float MDPI_LAYOUT_HEIGHT_FACTOR = 0.36f;
	private static final float HDPI_LAYOUT_HEIGHT_FACTOR = 0.33f;
	/**
	 * Key for every preference write here; set in initializeResources and replaced by the stored
	 * user name in loadSettings when the application has none.
	 */
	private String userId = null;

	private Button confirmUploadButton, denyUploadButton;

	private DigitalLockerApplication mApplication;

	
	/**
	 * Tree listener
	 */
	private ViewTreeObserver.OnGlobalLayoutListener treeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		/* Sizes the dialog window to fit its laid-out content */
		@Override
		public void onGlobalLayout() {

			View v = findViewById(R.id.autoUploadPromptLayout);
			// Removes itself so the window is resized once; otherwise every later layout pass,
			// including the one caused by setAttributes below, would run this again.
			v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			WindowManager.LayoutParams lp = getWindow().getAttributes();

			// 15 dp converted to pixels and rounded, added to each measured size as padding; at
			// density 1.5 this gives (int)(22.5 + 0.5) = 23 px.
			int adjustment = (int) (15 * getResources().getDisplayMetrics().density + 0.5f);

			int autoUploadHeadingView = findViewById(R.id.enable_auto_heading).getHeight() + adjustment;
			int autoUploadMessage = findViewById(R.id.Auto_Upload_Text_1).getHeight() + adjustment;
			int autoUploadConfirmView = 0;

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Without the horizontal button row the two buttons stack, so both heights count; with
			// the row they sit side by side, so one button height counts and the window width is
			// set as well.
			if (findViewById(R.id.auto_upload_button_layout) == null){
				autoUploadConfirmView = findViewById(R.id.confirm_to_upload).getHeight() + adjustment;
				int autoUploadCancelView = findViewById(R.id.deny_to_upload).getHeight() + adjustment;
				autoUploadConfirmView += autoUploadCancelView;
			}else{
				int autoUPLoadButtonWidth = findViewById(R.id.Auto_Upload_Text_1).getWidth() + adjustment;
				int confirmButtonWidth = findViewById(R.id.confirm_to_upload).getWidth() + adjustment;
				int denyButtonWidth = findViewById(R.id.deny_to_upload).getWidth() + adjustment;
				int spaceWidth = findViewById(R.id.button_space).getWidth() + adjustment;
				int buttonWidth = confirmButtonWidth + denyButtonWidth + spaceWidth;
				// Window width is the wider of the button row and the message; e.g. buttons 100 +
				// 100 + space 20, each plus 23, gives 289, while a 300 px message plus 23 gives
				// 323, so 323 wins.
				int totalWidth = buttonWidth > autoUPLoadButtonWidth ? buttonWidth: autoUPLoadButtonWidth;
				lp.width = totalWidth;
				autoUploadConfirmView = findViewById(R.id.confirm_to_upload).getHeight() + adjustment;

			}
			// Window height is heading plus message plus button area, each already padded.
			lp.height =autoUploadHeadingView+autoUploadConfirmView+ autoUploadMessage;
			
			getWindow().setAttributes(lp);
			
			
		}
	};

	public void onCreate(final Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_auto_upload_1);

		// Must follow setContentView, since the buttons are looked up in the inflated layout.
		initializeResources();

		
		// The prompt is marked as do-not-ask as soon as it is shown; onBackPressed resets this
		// flag to false.
		UserPreferenceMetadata.setBoolean(this.getApplicationContext(), userId, "prefDoNotAsk", ENABLE_AUTO_UPLOAD);
		Log.d(TAG, "setting up form");
		adjustDialogLayout();
		createListeners();
		loadSettings();
		
		// Views have no size yet during onCreate, so measuring waits for the first global layout
		// pass via treeListener.
		readjustHeight();// resizes the window once the layout is done.

		
	}


	/**
	 * This method initializes resources.
	 */
	private void initializeResources() {

		mApplication = (DigitalLockerApplication) getApplication();
		userId = mApplication.getUserID();
		
		confirmUploadButton = (Button) findViewById(R.id.confirm_to_upload);
		denyUploadButton = (Button) findViewById(R.id.deny_to_upload);
		
		
	}

	/**
	 * This method creates action listener for buttons.
	 */
	private void createListeners() {

		confirmUploadButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Log.d(TAG, " confirm enable button selected");
				
				// Enable auto upload
				enableWifiAutoUpload();
				// Closes only after the preferences and notification are written, so whatever
				// reacts to the change sees the new flags.
				finish();

			}
		});
		
		denyUploadButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Log.d(TAG, " no thanks button selected");
				finish();

			}
		});


	}

	private void loadSettings() {
		Log.d(TAG, "First time user loading settings..");

		userId = mApplication.getUserID();

		// fall back to the stored user name and remember-me option
		if (userId == null) {

			Log.d(TAG, "user id getting from previos");
			// Falls back to the stored user name and remember-me option and pushes both back into
			// the application, so later calls to getUserID return them.
			userId = ApplicationPreferenceManager.getInstance(this.getApplicationContext()).getUserName();
			mApplication.setUserID(userId);

			boolean remmenberMe = ApplicationPreferenceManager.getInstance(this.getApplicationContext()).getRememberMeOption();
			mApplication.setRememberMeOption(remmenberMe);
		}


	}
	
	private void readjustHeight() {
		
		LinearLayout v = (LinearLayout) findViewById(R.id.autoUploadPromptLayout);
		ViewTreeObserver vto = v.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(treeListener);

		
	}


	/**
	 * 
	 * This method enables wifi only upload.
	 */
	private void enableWifiAutoUpload() {
		Log.d(TAG, "enableWifiAutoUpload..");

		/* enables auto upload */
		UserPreferenceMetadata.setBoolean(this.getApplicationContext(), userId, "prefAutoUpload", ENABLE_AUTO_UPLOAD);
		
		// Records the enabled state in the downloader's trace before the Wi-Fi-only flag is
		// written.
		MediaDownloader.addAutoUploadTraceFile(ENABLE_AUTO_UPLOAD);
		/* enables wifi-only setting */
		UserPreferenceMetadata.setBoolean(this.getApplicationContext(), userId, "prefWifiOnly", ENABLE_WIFI_ONLY);
		
		// Lets the application react to the new auto-upload settings after both flags are stored.
		mApplication.notifyAutoUploadChanged();
		
	}

	@Override
	public void onBackPressed() {

		/*
		 * marks the easy upload prompt as dismissed and clears the do-not-ask flag
		 */
		UserPreferenceMetadata.setBoolean(this.getApplicationContext(), userId, "prefEasyUploadDismissed", true);
		UserPreferenceMetadata.setBoolean(this.getApplicationContext(), userId, "prefDoNotAsk", false);
		super.onBackPressed();
	}


	private float getDeviceHeightFactor() {
		float hFactor = MDPI_LAYOUT_HEIGHT_FACTOR;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.widthPixels >= 480) {
			if (dm.heightPixels >= 800) {
				hFactor = HDPI_LAYOUT_HEIGHT_FACTOR;
			}
		}
		return hFactor;
	}
}

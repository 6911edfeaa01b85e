/*
 * Shows a splash screen with a progress bar while deciding where a launch goes: straight out, to
 * sign-in or the startup wizard introduction, to MainActivity, or to ManualUploadActivity.
 * onCreate lays out the screen and styles it for a setup-wizard launch, and every onResume runs
 * performSignIn, which checks the network and whether a user ID and session token are stored. With
 * both it sends a LoginWithToken request through a BSCAAdapter, blocks other adapter actions until
 * the reply, and routes on the outcome; without them it opens sign-in after a short delay. The bar
 * steps through 250, 650 and 1000 by runnables posted to the main thread, and a static flag
 * records that a splash has run.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.startupwizard.StartupWizardIntroductionActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.ConnectionMonitor;
import com.att.android.digitallocker.utils.TextFormatter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.security.LoginWithToken;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.bsca.model.SessionError;

/**
 * The Class SplashActivity.
 */
public class SplashActivity extends Activity {
	
	/** Delay in milliseconds before switching to the sign in screen. */
	private static final int SPLASH_DISPLAY_TIME_NON_REMEMBER_ME = 500;
	
	/** Switch to next screen now instead of SPLASH_DISPLAY_TIME_NON_REMEMBER_ME milliseconds in if Remember Me */
	private static final int SPLASH_DISPLAY_TIME_REMEMBER_ME = 200;
	
	/**Initial progress percent and other maximums*/
	private static final int INIT_PROGRESS = 250;
	
	/** The Constant MID_PROGRESS. */
	private static final int MID_PROGRESS = 650;
	
	/** The Constant FINAL_PROGRESS. */
	private static final int FINAL_PROGRESS = 1000;
	
	/** Controls whether the Main Activity has been started. */
	private boolean hasMainActivityBeenStarted = false;

	/** The Digital Locker Application. */
	private DigitalLockerApplication mApplication;

	/** The progressBar. */
	private ProgressBar mProgressBar;
	
	/**
	 * Text size in dip for the splash message on setup-wizard launches, used only when the
	 * landscape width or the portrait height is above 800.
	 */
	private static final int TEXT_SIZE = 31;
	
	/** The Constant TAG. */
	private static final String TAG =  "DigitalLocker.SplashActivity";

	/**
	 * Checks if splash has been shown.
	 * 
	 * @return true, if splash has been shown
	 */
	public static synchronized boolean hasSplashBeenShown() {
		// Reads under the class lock, the same one setSplashHasBeenShown takes, so a value set on
		// one thread is seen by a later read on another.
		return hasSplashBeenShown;
	}

	/** Reference  Screen of Size MEDIUM  width & height for tablet*/
	private static int REF_SCREEN_HEIGHT_MEDIUM = 480;
	
	/**
	 * A landscape width or portrait height above the 800 values enlarges the splash message text
	 * on wizard launches.
	 */
	private static int REF_SCREEN_WIDTH_EXTRA = 800;
	
	private static int REF_SCREEN_HEIGHT_EXTRA = 800;

	/**
	 * Widths at or above this give the bar a -10 bottom margin in landscape instead of -20;
	 * heights at or above the 1280 value give it a bottom margin of 100 in portrait.
	 */
	private static int REF_SCREEN_WIDTH_EXTRA_LARGE = 1280;
	
	private static int REF_SCREEN_HEIGHT_EXTRA_LARGE = 1280;
	
	
	/** 
	 * Flag to capture onResume Splash activity.
	 * True when app is brought from background
	 * False on application launch
	 */
	private static boolean hasSplashBeenShown = false;

	/**
	 * Sets the splash has been shown.
	 */
	public static synchronized void setSplashHasBeenShown() {
		// Set at the start of every performSignIn; nothing in this class clears it again.
		hasSplashBeenShown = true;
	}

	/**
	 * Called when the activity is starting.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		// Kept for performSignIn and its callbacks, which read and write application-wide state
		// such as the session token, the customer and the external-start flag.
		mApplication = (DigitalLockerApplication)getApplicationContext();

		setContentView(R.layout.splash);

		// Must be found before checkForSetupWizardLaunch and immediateInitialProgressUpdate, which
		// both use the bar; the second posts nothing when it is null.
		mProgressBar = (ProgressBar)findViewById(R.id.signInProgress); 

		checkForSetupWizardLaunch();
		
		// Posted rather than set directly, so the bar shows INIT_PROGRESS once the main thread's
		// queue reaches the runnable.
		immediateInitialProgressUpdate();

		super.onCreate(savedInstanceState);
		
		// load initial configuration
		((DigitalLockerApplication)getApplication()).getConfigurationData();
		((DigitalLockerApplication)getApplication()).getClientProperties();
		
	}
		
	/**
	 * Called to perform Sign In like actions.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		
		performSignIn();

		super.onResume();
	}

	/**
	 * Performs Sign In like actions.
	 */
	private void performSignIn(){
		// set splash has been shown flag true
		setSplashHasBeenShown();
		// getCategories returns null when the intent has no categories, so null counts as not from
		// the launcher.
		boolean fromLauncher = (getIntent().getCategories() == null) ? false : getIntent().getCategories().contains(Intent.CATEGORY_LAUNCHER);
		Log.d(TAG, "fromLauncher: " + fromLauncher);
		// A non-launcher start while the external-start flag is set only clears the flag and
		// finishes without signing in; a later launcher start goes down the sign-in path even
		// while the flag is set.
		if (!fromLauncher && mApplication.isExternalStart()) {
			Log.d(TAG, "External Start Identified");
			Log.d(TAG, "Resetting External Start Flag");
			mApplication.setIsExternalStart(false);
			finish();
		} else {
			// Starts fresh: records a new start time and drops any customer; startMainActivity and
			// startManualUploadActivity store a new Customer later.
			mApplication.setApplicationStartTime();
			mApplication.setCustomer(null);

			ConnectionMonitor.NetworkState netState = ConnectionMonitor.getNetworkState();
			// Offline: picks the airplane-mode message when the system setting reads 1, otherwise
			// the generic connection message, shows it as a long toast and finishes.
			if (netState == ConnectionMonitor.NetworkState.DISCONNECTED) {

				boolean isAirplaneMode = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				int messageId = isAirplaneMode ? R.string.airplane_mode_dialog : R.string.connection_down_message;

				Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();

				finish();
			} else
				//no problem with connection
			{
				// preload the Home View
				mApplication.setPreloadedHomeView(getLayoutInflater().inflate(R.layout.home, null));
				// The posted runnable re-inflates the splash layout, fetches the bar again, sets
				// it to INIT_PROGRESS, re-applies the wizard styling and stores a second inflated
				// home view, replacing the one stored just above.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						setContentView(R.layout.splash);
						mProgressBar = (ProgressBar)findViewById(R.id.signInProgress); 
						mProgressBar.setProgress(INIT_PROGRESS);
						checkForSetupWizardLaunch();
						((DigitalLockerApplication)getApplication()).setPreloadedHomeView(getLayoutInflater().inflate(R.layout.home, null));


					}
				});


				String sessionToken = mApplication.getSessionToken();
				// Goes to the delayed sign-in when the user ID is null, the token is null or
				// empty, or any launchSource extra is present; with launchSource,
				// startSignInActivity opens the wizard introduction even if a valid token exists.
				if ((mApplication.getUserID() == null) || (sessionToken == null) || (sessionToken.length() <= 0) || (getIntent().getStringExtra("launchSource") != null)) {
					// no session and user credentials; start SignInActivity with a delay
					Log.d(TAG, "No sessionToken available; starting SignInActivity");
					delayedStartSignInActivity();
				} else {
					// session and user credentials, perform LoginWithToken call

					Log.d(TAG, "Extra_Key_Manual_Upload: " + String.valueOf(getIntent().getBooleanExtra("manualUpload", false)));
					// Manual-upload starts skip the timeline preload; on other starts the preload
					// can also call startMainActivity when Remember Me is on, and that method's
					// one-time flag keeps the two paths from opening MainActivity twice.
					if (!(getIntent().getBooleanExtra("manualUpload", false))) {
						preCacheLastTimelineImages();
					}

					BSCAAdapter bscaAdapter = new BSCAAdapter(this, false);

					LoginWithToken.Request loginWithToken = new LoginWithToken.Request();
					loginWithToken.setSessionToken(sessionToken);


					bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {

						@Override
						public void onActionComplete(Action action) {
							if (action instanceof LoginWithToken) {
								// Every LoginWithToken reply fills the bar before routing, whether
								// it succeeded or not.
								immediateFinalProgressUpdate();

								if (action.isSuccessful()) {
									// On success the external-start flag copies the intent's
									// externalStart extra, which the check at the top of
									// performSignIn reads on a later non-launcher resume.
									mApplication.setIsExternalStart(getIntent().getBooleanExtra("externalStart", false));
									if (getIntent().getBooleanExtra("manualUpload", false)) {
										Log.d(TAG, "LoginWithToken successful; starting ManualUploadActivity");
										// Releases the adapter actions held by blockActions before
										// leaving the splash.
										BSCAAdapter.unblockBlockedActions();
										startManualUploadActivity();
									} else {
										Log.d(TAG, "LoginWithToken successful; starting MainActivity");
										BSCAAdapter.unblockBlockedActions();
										startMainActivity();
									}
								} else {
									// On failure the held actions are discarded one second later
									// on the main thread, not at once.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											BSCAAdapter.discardBlockedActions(true);
										}
									}, 1000);
									// Failure routing: a network error just finishes,
									// INVALID_CREDENTIALS goes through the token-prefix check in
									// startSignInActivityAfterInvalidCredentials, and any other
									// failure takes the normal sign-in route.
									if ((action.getError() != null) && (action.getError().getErrorCode() == BscaError.NETWORK_ERROR)) {
										Log.d(TAG, "LoginWithToken failed due to a network error; exiting");
										finish();
									} else if ((action.getResponse().getSessionError() != null) && (action.getResponse().getSessionError().getType() == SessionError.Type.INVALID_CREDENTIALS)) {
										startSignInActivityAfterInvalidCredentials(sessionToken);
									} else {
										Log.d(TAG, "LoginWithToken not successful; starting SignInActivity");
										startSignInActivity();
									}
								}
							}
						}

						
					});
					// The request is sent first, then other adapter actions are blocked until the
					// reply unblocks or discards them.
					bscaAdapter.loginWithToken(loginWithToken);
					BSCAAdapter.blockActions();
				}
				// Runs on both the token and the no-token path; it posts the 650 step after 250 ms
				// only if the bar reads below 650 at this moment.
				delayedMidProgressUpdate();
			}			
		}
	}
	/**
	 * Pre-caches the images of the last cached timeline.
	 */
	private void preCacheLastTimelineImages () {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// A throwaway Customer receives the cached timeline; it is never stored in the
				// application and is used only to find images to pre-cache.
				final Customer tempCustomer = new Customer();
				CachingModelLoader modelLoader = new CachingModelLoader(tempCustomer);
				CachingModelLoader.LoadSuccessfulListener timelinePreLoader = new CachingModelLoader.LoadSuccessfulListener() {

					@Override
					public void onLoadComplete() {
						DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
						app.getImageRetriever().preCacheTimelineImages(tempCustomer, 2);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 200 ms after the pre-cache is started, Remember Me fills the bar
								// and opens MainActivity without waiting for the LoginWithToken
								// reply.
								if (mApplication.getRememberMeOption()) {
									immediateFinalProgressUpdate();
									startMainActivity();
								}
							}
						}, SPLASH_DISPLAY_TIME_REMEMBER_ME);
					}

				};
				// On a successful cache load the listener starts the image pre-cache and the
				// Remember Me timer.
				modelLoader.loadTimelineFromCache(SplashActivity.this, timelinePreLoader, null, false);
			}
		});
	}
	
	/**
	 * Delayed start sign in activity.
	 */
	private void delayedStartSignInActivity() {
		// With no progress bar nothing is posted, so this path never reaches sign-in.
		if(mProgressBar!=null)
		{
			// After 500 ms the bar jumps to FINAL_PROGRESS and startSignInActivity runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setProgress(FINAL_PROGRESS);
					startSignInActivity();
				}
			}, SPLASH_DISPLAY_TIME_NON_REMEMBER_ME);
		}
	}

	/**
	 * Delayed progress percentage status.
	 */
	private void delayedMidProgressUpdate() {
		if(mProgressBar!=null && mProgressBar.getProgress()<MID_PROGRESS)
		{	
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setProgress(MID_PROGRESS);

				}
			}, 250);
		}

	}

	/**
	 * Immediate progress percentage status updates.
	 */
	private void immediateFinalProgressUpdate() {
		// Posts nothing when the bar already reads FINAL_PROGRESS at the time of the call.
		if (mProgressBar!=null && mProgressBar.getProgress() < FINAL_PROGRESS) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setProgress(FINAL_PROGRESS);
				}
			});
		}
	}

	/**
	 * Immediate initial progress percentage updates.
	 */
	private void immediateInitialProgressUpdate() {	
		if(mProgressBar!=null)
		{
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// Same value as INIT_PROGRESS.
					mProgressBar.setProgress(250);
				}
			});

		}
	}
	/**
	 * Starts the SignInActivity.
	 */
	protected void startSignInActivity() {

		Intent signInIntent = null;

		// Any launchSource extra sends the user to the wizard introduction instead of
		// SignInActivity.
		if(getIntent().getStringExtra("launchSource") != null){
			signInIntent = new Intent(this, StartupWizardIntroductionActivity.class);
		}else{
			signInIntent = new Intent(this, SignInActivity.class);
		}    	

		// externalStart wins: the new intent copies this intent's action and all its extras; a
		// wizard launch copies only the extras.
		if (getIntent().getBooleanExtra("externalStart", false)) {
			Log.d(TAG, "Externaly started app");

			signInIntent.setAction(getIntent().getAction());
			signInIntent.putExtras(getIntent());
		}else if(getIntent().getStringExtra("launchSource")!= null){
			Log.d(TAG, "Launched from startup wizard");
			signInIntent.putExtras(getIntent());
		}

		startActivity(signInIntent);
		// Finishes the splash so it does not stay under the next screen.
		finish();
	}

	/**
	 * Starts the Sign In Activity after LoginWithToken call.
	 */
	protected void startSignInActivityAfterInvalidCredentials(String sessionToken) {
		// A token with the "at:" prefix opens SignInActivity with the skip-screen and
		// session-expired extras set; any other token takes the plain startSignInActivity route.
		if (sessionToken.startsWith("at:")) {
			Log.d(TAG, "LoginWithToken, using ATS Token, returned INVALID_CREDENTIALS; starting SignInActivity");
			
			Intent mainIntent = new Intent(this, SignInActivity.class);
			mainIntent.putExtra("intentExtraKeySkipScreen", true);			
			mainIntent.putExtra("displaySessionExpired", true);
			
			if (getIntent().getBooleanExtra("externalStart", false)) {
				Log.d(TAG, "Externaly started app");

				mainIntent.setAction(getIntent().getAction());
				// putExtras runs after the two putExtra calls, so if the incoming intent carries
				// the same keys its values replace the flags set above.
				mainIntent.putExtras(getIntent());
			}
			
			startActivity(mainIntent);
			finish();
		} else {
			Log.d(TAG, "LoginWithToken, using Session Cookie, returned INVALID_CREDENTIALS; starting SignInActivity");
			startSignInActivity();
		}
	}
	
	/**
	 * Starts the MainActivity.
	 */
	protected void startMainActivity() {
		// One-time guard per splash instance: the Remember Me timer and the login reply can both
		// call this, and only the first call opens MainActivity.
		if (!hasMainActivityBeenStarted) {
			hasMainActivityBeenStarted = true;
			
			mApplication.setCustomer(new Customer());

			Intent mainIntent = new Intent(this, MainActivity.class);
			// An activity that is already finishing does not open MainActivity, but finish is
			// still called.
			if (!isFinishing()) {
				startActivity(mainIntent);
			}
			finish();
		}
	}

	/**
	 * Starts the ManualUploadActivity.
	 */
	protected void startManualUploadActivity() {
		mApplication.setCustomer(new Customer());
		Intent manualUploadIntent = new Intent(this, ManualUploadActivity.class);
		// Hands every incoming extra and the action on to ManualUploadActivity.
		manualUploadIntent.putExtras(getIntent());
		manualUploadIntent.setAction(getIntent().getAction());
		startActivity(manualUploadIntent);
		finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result closes the splash, whatever the request or result code.
		finish();
	}
	
	
	
	//////////Method for the Setup Wizard/////////////////
	
	
	/**
	 * set typeface and layout background according to the setup wizard launched intent
	 */
	private void checkForSetupWizardLaunch()
	{
		// Orientation is read once and used for both the non-wizard and the wizard layout changes.
		int orientation = this.getResources().getConfiguration().orientation;
		/*if the activity is not from setup wizard ,remove the margin of progress bar and 
		 * header layout by setting the visibility of header layout as gone*/		
		if(getIntent().getStringExtra("launchSource") == null){
			View headerLayout = findViewById(R.id.startupWizardHeaderLayout);
			headerLayout.setVisibility(View.GONE);
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	MarginLayoutParams margin=(MarginLayoutParams) mProgressBar.getLayoutParams();
			margin.setMargins(0, 0, 0, -11);
			}
		} else {
		/* Activity is called from setup wizard,
		 * set the branding typeface and a white layout background
		 */

			findViewById(R.id.splashScreen).setBackgroundResource(R.drawable.white);

			// Wizard launch: white background, branding font on the message, the content layout
			// shown and the setup title set.
			TextView splashMesg = (TextView)findViewById(R.id.splash_message);
			splashMesg.setTypeface(TextFormatter.getTextformater(mApplication)
					.getBrandingFontMediumBoldItalic());
			/* change the visibility of linear layout */
			LinearLayout mLinearLayout = (LinearLayout)findViewById(R.id.rtg_content_layout);
			mLinearLayout.setVisibility(View.VISIBLE);
			TextView tv = (TextView)findViewById(R.id.startup_wizard_header_title);
			tv.setText(R.string.startup_wizard_title_locker_setup);
			// Display size in pixels, compared with the 800 and 1280 reference values; a 1280x800
			// landscape display gets the larger text (1280 > 800) and the -10 margin (1280 >=
			// 1280).
			float width = this.getWindowManager().getDefaultDisplay().getWidth();
			float height =this.getWindowManager().getDefaultDisplay().getHeight();
			
			// && binds tighter than ||, so this reads (landscape and width > 800) or (portrait and
			// height > 800).
			if(orientation == Configuration.ORIENTATION_LANDSCAPE && width>REF_SCREEN_WIDTH_EXTRA || orientation == Configuration.ORIENTATION_PORTRAIT  && height >REF_SCREEN_HEIGHT_EXTRA)
			 {
				  splashMesg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
			 }
			  
			//margin params for progress bar, depending on orientation and screen size
			if(orientation == Configuration.ORIENTATION_PORTRAIT){
				MarginLayoutParams margin=(MarginLayoutParams) mProgressBar.getLayoutParams();
				if(height >= REF_SCREEN_HEIGHT_EXTRA_LARGE){
						margin.setMargins(0, 0, 0, 100);
				}
			}
			else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				MarginLayoutParams margin=(MarginLayoutParams) mProgressBar.getLayoutParams();
				if(width >= REF_SCREEN_WIDTH_EXTRA_LARGE)
					margin.setMargins(0, 0, 0, -10);
				else 
					margin.setMargins(0, 0, 0, -20);

				 
			 }
			// Wizard launches swap in a different progress drawable; non-wizard launches keep the
			// one from the layout.
			mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.blueprogressbar));
		}
		
	}	

}

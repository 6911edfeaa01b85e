/*
 * Base activity for screens that extend it. In onCreate and onResume it casts the application
 * object to the app's Application subclass, and if that object says the app did not start
 * normally, it finishes and relaunches the splash screen. Each resume also passes false for both
 * manual media flags. It sizes dialog-style windows as a share of the display width, sends upload
 * requests either to the media source chooser or to a details screen, and builds four modal
 * dialogs whose buttons dismiss or open system settings or sign-in. The upload helpers rely on
 * mApplication, which onCreate assigns before a subclass can call them.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.dialogs.ChooseMediaSourceActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.NotificationHelper;
import com.att.android.digitallocker.utils.Uploader;

/**
 * This base class extends the standard Activity class and provides some
 * conveniences for subclasses.
 */
public class DLBaseActivity extends Activity {
    private static final String TAG = "DigitalLocker.DLBaseActivity";

    /**
     * Assigned in onCreate and null before that, which is why isCustomerValid checks it.
     */
    protected DigitalLockerApplication mApplication;
    /**
     * Serves as a dialog id for showDialog when an upload is already running, and as the request
     * code when the upload details screen is started for a result.
     */
    protected static final int UPLOAD_DETAILS = 8;
    protected static final int UPLOAD_DETAILS_FOR_SHARE = 9;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (DigitalLockerApplication) getApplication();
        // finishAndRestartApp only schedules the finish, so this method returns normally and
        // subclass onCreate code still runs after it.
        if (!mApplication.hasAppStartedNormally()) {
            finishAndRestartApp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mApplication.setTakingManualMedia(false, false);
        // Repeats the start check each time the activity returns to the foreground, not only at
        // creation.
        if (!mApplication.hasAppStartedNormally()) {
            finishAndRestartApp();
        }
    }

    protected boolean isCustomerValid() {
        // Valid means an application object exists and it holds a customer; the customer itself is
        // not inspected further.
        boolean valid = (mApplication != null && mApplication.getCustomer() != null);
        Log.d(TAG, "isCustomerValid:" + valid);
        return valid;
    }

    protected void finishWithSessionExpiredNotice() {
        Log.d(TAG, "finishWithSessionExpiredNotice()");
        // Finishes this activity first, then asks the application to sign out, with this activity
        // as the context.
        finish();
        mApplication.signOut(this);
    }

    protected void adjustDialogLayout(float widthPercentage) {
        // The width is taken from the default display, so the percentage is a share of the whole
        // screen width.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams layout =  window.getAttributes();
        // Example: a 1080-pixel-wide display at 0.9 gives a window 972 pixels wide; the int cast
        // truncates any fraction.
        layout.width = (int) (display.getWidth() * widthPercentage);
        layout.gravity = android.view.Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The vertical margin is a fraction of the container height, here 5 percent.
        layout.verticalMargin = 0.05F;
        window.setAttributes(layout);
    }

    protected void adjustDialogLayout(){
        // Portrait and any other orientation keep 0.9, and only landscape narrows to 0.6; for
        // example, a 1920-pixel landscape display gives 1152 pixels.
        float widthPercentage = 0.9f;
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: widthPercentage = 0.6f; break;
            default:
        }
        adjustDialogLayout(widthPercentage);
    }

    /**
     * When the application needs to go all the way back to splash un-gracefully, call this method.
     * 
     */
    public void finishAndRestartApp(){
        Log.d(TAG, "finishAndRestartApp()");
        // The activity finishes before the splash screen starts, so it is taken off the back stack
        // and Back from splash does not return to it.
        Intent splash = new Intent(this, SplashActivity.class);
        finish();
        startActivity(splash);
    }

    protected void startUploadActivity(boolean isGlobalShare){

        Uploader uploader = mApplication.getUploader();
        // While an upload is in progress, the upload details dialog is shown instead and no
        // chooser opens.
        if(uploader.isContentUploading()){
            showDialog(UPLOAD_DETAILS);
            return;
        }

        // 3 = share request, 1 = media source request
        int requestCode = isGlobalShare ? DLConstants.CHOOSE_UPLOAD_SOURCE_FOR_SHARE : DLConstants.CHOOSE_UPLOAD_SOURCE;
        Intent i = new Intent(this, ChooseMediaSourceActivity.class);
        // The request code travels both as an extra and as the result request code, so the chooser
        // can see which flow it serves and onActivityResult can match the reply.
        i.putExtra("requestCode", requestCode);
        startActivityForResult(i, requestCode);
    }
    
    protected void startUploadDetailsActivity(boolean isGlobalShare) {
    	Log.d(TAG, "startUploadDetailsActivity()");
    	Uploader uploader = mApplication.getUploader();
    	if(uploader.isContentUploading()){
    		showDialog(UPLOAD_DETAILS);
    		return;
    	}
    	
    	// Defaults to the plain upload details screen; a global share changes both the request
    	// code, from 8 to 9, and the target activity.
    	int requestCode = UPLOAD_DETAILS;
        Class<?> cl = UploadDetailsActivity.class;
        if(isGlobalShare){
            requestCode = UPLOAD_DETAILS_FOR_SHARE;
            cl = GlobalShareActivity.class;
        }
        Intent i = new Intent(this, cl);
        startActivityForResult(i, requestCode);
    }
    
    protected Dialog createNoWifiDialog(final Context context) {

		DialogBuilder builder = new DialogBuilder(context);

		// The dialog is cancelable, so Back also closes it; the positive button only dismisses,
		// while the negative button leads to Wi-Fi settings.
		builder.setMessage(R.string.wifi_error)
				.setCancelable(true)
				.setPositiveButton(R.string.dismiss_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.settings,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Tries the Wi-Fi settings screen first and falls back to the
								// general settings screen when no activity handles that action.
								try {
									context.startActivity(new Intent(
											Settings.ACTION_WIFI_SETTINGS));
								} catch (ActivityNotFoundException e) {
									context.startActivity(new Intent(
											Settings.ACTION_SETTINGS));
								}

								dialog.dismiss();
							}
						})
				.setType(DialogBuilder.Type.CONFIRMATION_MODAL);

		return builder.create();
	}

	protected Dialog createAirplaneModeDialog(final Context context) {

		DialogBuilder builder = new DialogBuilder(context);

		builder.setMessage(R.string.airplane_mode_dialog)
				.setCancelable(true)
				.setPositiveButton(R.string.dismiss_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.settings,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Uses the same fallback as the Wi-Fi dialog, starting with the
								// airplane mode settings screen.
								try {
									context.startActivity(new Intent(
											Settings.ACTION_AIRPLANE_MODE_SETTINGS));
								} catch (ActivityNotFoundException e) {
									context.startActivity(new Intent(
											Settings.ACTION_SETTINGS));
								}

								dialog.dismiss();
							}
						})
				.setType(DialogBuilder.Type.CONFIRMATION_MODAL);

		return builder.create();
	}

	protected Dialog createNoSessionDialog(final Context context) {
		DialogBuilder builder = new DialogBuilder(context);

		builder.setMessage(R.string.no_session_dialog)
				.setCancelable(true)
				.setPositiveButton(R.string.dismiss_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						R.string.sign_in_page_sign_in_with_attid_button_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									final int id) {
								// Clears the session-expired notification before sign-in reopens,
								// so it does not stay posted once the user acts on this dialog.
								NotificationHelper notificationHelper = new NotificationHelper(
										context);
								notificationHelper
										.clearSessionExpiredNotification();
								Intent reauthIntent = new Intent(context,
										SignInActivity.class);
								// The extra key is a literal string, so it has to match the key
								// the sign-in screen looks up.
								reauthIntent.putExtra(
										"intentExtraKeySkipScreen",
										true);
								context.startActivity(reauthIntent);
								dialog.dismiss();
							}
						})
				.setType(DialogBuilder.Type.CONFIRMATION_MODAL);

		return builder.create();
	}

	protected Dialog createGeneralErrorDialog(final Context context) {
		DialogBuilder builder = new DialogBuilder(context);

		builder.setMessage(R.string.connection_down_message)
				.setCancelable(true)
				.setPositiveButton(R.string.dismiss_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.settings,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Unlike the Wi-Fi and airplane mode dialogs, this one opens the
								// general settings screen directly, with no fallback.
								context.startActivity(new Intent(
										Settings.ACTION_SETTINGS));
								dialog.dismiss();
							}

						})
				.setType(DialogBuilder.Type.CONFIRMATION_MODAL);

		return builder.create();

	}

}

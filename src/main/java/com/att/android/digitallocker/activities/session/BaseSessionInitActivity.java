/*
 * Shared base for session start-up screens. It creates a SessionErrorHandler for subclasses and
 * routes results from the email-verification and billing screens. It also offers helpers to sign
 * out, return to the splash screen or enter the app. An "externalStart" extra on the incoming
 * intent changes the helpers: the intent's action and extras are forwarded, and entering the app
 * opens manual upload instead of the main screen.
 */
package com.att.android.digitallocker.activities.session;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.att.android.digitallocker.activities.DLBaseActivity;
import com.att.android.digitallocker.activities.MainActivity;
import com.att.android.digitallocker.activities.ManualUploadActivity;
import com.att.android.digitallocker.activities.SplashActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.SessionErrorHandler;

/**
 * Provides some core functionality to be shared by activities in the session initialization flow.
 */
public class BaseSessionInitActivity extends DLBaseActivity {
    private static final String TAG = "DigitalLocker.BaseSessionInitActivity";

    protected SessionErrorHandler sessionErrorHandler;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Subclasses can use sessionErrorHandler only after calling super.onCreate.
        sessionErrorHandler = new SessionErrorHandler(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SessionErrorHandler.REQUEST_VERIFY_EMAIL_ADDRESS) {
            // Result codes not listed here are ignored, and the activity stays open.
            switch (resultCode) {
                case DLConstants.CHOOSE_EMAIL_VERIFY_CANCEL:
                    signOutUser();
                    finish();
                    startSplashActivity();
                    break;
                case DLConstants.CHOOSE_EMAIL_VERIFIED:
                    startMainActivity();
                    break;
            }
        } else if(requestCode == DLConstants.REQUEST_BILLING_REACTIVATE || requestCode == DLConstants.REQUEST_BILLING_RESTORE){
            switch (resultCode) {
                // A finished billing flow returns to the splash screen still signed in, while
                // cancel or back sign the user out first.
                case DLConstants.RESULT_BILLING_FINISHED:
                    finish();
                    startSplashActivity();
                    break;
                case DLConstants.RESULT_BILLING_CANCELLED:
                case DLConstants.RESULT_BACK:
                    signOutUser();
                    finish();
                    startSplashActivity();
                    break;
            }
        }
    }

    /*
     * Protected Methods
     */

    protected void signOutUser() {
        DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
        // Signs out through the application; the meaning of the two flags is set by
        // DigitalLockerApplication.signOut.
        app.signOut(this, true, false);
    }

    protected void startSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);

        // Only an external start forwards the original action and all extras to the splash screen.
        if (getIntent().getBooleanExtra("externalStart", false)) {
            Log.d(TAG, "pass on the intent extras to spalsh screen");
            intent.setAction(getIntent().getAction());
            intent.putExtras(getIntent());
        }

        startActivity(intent);
    }

    protected void startMainActivity() {
        ((DigitalLockerApplication) getApplication()).setIsExternalStart(getIntent().getBooleanExtra(
                "externalStart", false));
        if (getIntent().getBooleanExtra("externalStart", false)) {
            // External starts go to manual upload with FROM_REGISTRATION and the original action
            // and extras. Other starts go to the main screen with FROM_SIGNIN.
            Intent manualUpload = new Intent(this, ManualUploadActivity.class);
            Log.d(TAG, "Invoke the manual upload activity since externally started");
            manualUpload.putExtra("FROM_REGISTRATION", true);

            manualUpload.setAction(getIntent().getAction());
            manualUpload.putExtras(getIntent());
            startActivity(manualUpload);
            finish();
        } else {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("FROM_SIGNIN", true);
            finish();
            startActivity(mainIntent);
        }
    }
}

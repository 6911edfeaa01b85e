package com.att.android.digitallocker.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;

/**
 * This base class extends the standard ListActivity class and provides some
 * conveniences for subclasses.
 */
public class DLBaseListActivity extends ListActivity {
    private static final String TAG = "DigitalLocker.DLBaseListActivity";

    protected DigitalLockerApplication mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (DigitalLockerApplication) getApplication();
        // This is the same start check as in DLBaseActivity. The rest of onCreate still runs after
        // finish() is scheduled.
        if (!mApplication.hasAppStartedNormally()) {
            finishAndRestartApp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume clears both manual-media flags before the start check.
        mApplication.setTakingManualMedia(false, false);
        if (!mApplication.hasAppStartedNormally()) {
            finishAndRestartApp();
        }
    }

    protected boolean isCustomerValid() {
        return (mApplication != null && mApplication.getCustomer() != null);
    }

    protected void finishWithSessionExpiredNotice() {
        Log.d(TAG, "finishWithSessionExpiredNotice()");
		// Unlike DLBaseActivity, this class signs out before it finishes.
		mApplication.signOut(this);
		finish();
	}

    /**
     * When the application needs to go all the way back to splash un-gracefully, call this method.
     * 
     */
    public void finishAndRestartApp() {
        // The splash screen is started before this activity finishes.
        Intent splash = new Intent(this, SplashActivity.class);
        startActivity(splash);
        finish();
    }




}

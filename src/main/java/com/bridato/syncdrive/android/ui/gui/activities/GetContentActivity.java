/*
 * Answers a get-content request by either sending the user through account setup first or opening
 * a file picker and passing the chosen item back to the caller. On resume, launchProvisioning
 * checks whether the account is fully set up. If it is not, it starts the app's launcher entry
 * once and marks the request with "prov_started". If it is, launchPicker opens a picker under
 * request code 49379, and onActivityResult forwards an OK result with data. A later pass that
 * still finds setup incomplete throws ProvisioningNotFinishedException, which leads either to
 * one-second polling through mHandler or to finishing.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.auth.AuthenticationStorage;

import javax.inject.Inject;

public class GetContentActivity extends RootActivity implements Constants {

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    BaseActivityUtils mBaseActivityUtils;

    @Inject
    SyncListener mSynclistener;

    @Inject
    NabUtil mNabUtil;

    @Inject
    PreferenceManager mPreferenceManager;

    /**
     * Bound to the main looper, so the retry runs on the UI thread where it may call startActivity
     * and finish.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Waits while provisioning is still running, then retries the get content request
    private final Runnable mRetryRunnable = new Runnable() {

        @Override
        public void run() {
            if (mAuthenticationStorage.isInProgress()) {
                // Re-posts the same runnable, so the check repeats every second until the
                // in-progress flag clears or onPause removes the callback.
                scheduleRetry();
            } else {
                try {
                    Intent intent = getIntent();
                    if (!launchProvisioning(intent)) {
                        launchPicker(intent);
                    }
                } catch (GetContentActivity.ProvisioningNotFinishedException pe) {
                    // On this path the activity gives up directly, whatever the in-progress state
                    // was before.
                    finish();
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // A pending warning wins over everything else: the warning screen is shown and this
        // activity closes without setting a result.
        if (mActivityRuntimeState.isWarningRequired()) {
            showWarningActivity(getString(R.string.lC), getString(R.string.lA));
            finish();
        } else if (intent != null) {
            // When an MDN change is detected, step 15 is reported to the sync listener and the
            // request ends without a result.
            if (mNabUtil.isMDNChangeDetected()) {
                mSynclistener.onStepStarted(15);
                finish();
                return;
            }
            // Read before the launch attempt; a failed second attempt waits only if setup was
            // already running at this point, otherwise it finishes.
            boolean provisioningWasStarted = mAuthenticationStorage.isInProgress();
            try {
                if (!launchProvisioning(intent)) {
                    launchPicker(intent);
                }
            } catch (GetContentActivity.ProvisioningNotFinishedException pe) {
                if (provisioningWasStarted) {
                    setContentView(R.layout.bi);
                    scheduleRetry();
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Stops the polling while paused; onResume runs the whole decision again, so no pending
        // retry is needed.
        mHandler.removeCallbacks(mRetryRunnable);
        super.onPause();
    }

    final void scheduleRetry() {
        mHandler.postDelayed(mRetryRunnable, 1000L);
    }

    final boolean launchProvisioning(Intent intent)
            throws GetContentActivity.ProvisioningNotFinishedException {
        boolean launched = false;
        // Any one failed check counts as not set up, e.g. logged in with account id 5 but login
        // time 0 still goes to provisioning.
        if (!mAuthenticationStorage.isLoggedIn()
                || mPreferenceManager.getAccountId() == 0
                || mPreferenceManager.getConfigUpdateTime() == 0
                || mPreferenceManager.getLoginTime() == 0) {
            launched = true;
            // The flag lives on this activity's own intent, so the launcher is started once per
            // request and any later incomplete check throws instead.
            if (intent.getBooleanExtra("prov_started", false)) {
                throw new GetContentActivity.ProvisioningNotFinishedException(this,
                        "Provisioning aborted or not completed yet");
            } else {
                intent.putExtra("prov_started", true);
                // Stored back with setIntent so later getIntent calls, from onResume or the retry
                // runnable, see the flag.
                setIntent(intent);
            }
            Intent startIntent = getPackageManager().getLaunchIntentForPackage(
                    getApplicationContext().getPackageName());
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.putExtra("is_get_content_intent", true);
            startActivity(startIntent);
            mAuthenticationStorage.setLoggedIn(false);
        }
        return launched;
    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState state) {
        // Any application state is accepted, with mResetAppStateToRunning set.
        mResetAppStateToRunning = true;
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    final void launchPicker(Intent intent) {
        String type = intent.getType();

        if (!TextUtils.isEmpty(type) && (type.toLowerCase().startsWith("image/") || type.toLowerCase().startsWith("video/"))) {
            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 1);
            bundle.putString("adapter_type", "GALLERY");
            bundle.putBoolean("is_picker_for_get_content", true);
            Intent i = new Intent(this, GridListViewPager.class);
            i.putExtras(bundle);
            startActivityForResult(i, 49379);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 1);
            bundle.putString("adapter_type", "REPOSITORY");
            bundle.putString("name", getString(R.string.qO));
            bundle.putBoolean("is_picker_for_get_content", true);
            Intent i = new Intent(this, mBaseActivityUtils.isTabletUi() ? GridActivity.class
                    : ListActivity.class);
            i.putExtras(bundle);
            startActivityForResult(i, 49379);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result with non-null data is passed on unchanged; a cancel or missing data
        // finishes without setting a result.
        if (requestCode == 49379) {
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void setInMctActivity() {
    }

    /** The request was already sent through provisioning, and the user is still not signed in. */
    static class ProvisioningNotFinishedException extends Exception {
        private static final long serialVersionUID = 1L;

        ProvisioningNotFinishedException(GetContentActivity activity, String message) {
            super(message);
        }
    }
}

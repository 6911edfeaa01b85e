/*
 * Shows the splash layout at launch, sends a one-time first-launch event, and after a delay moves
 * on to SplashConnectingActivity, or to a no-connectivity warning when no user is logged in and
 * the network is down. onCreate prepares state and then either schedules the navigation Runnable
 * or, when an incompatibility is found, swaps the content for IncompatibleAppFragment. In that
 * case onIncompatibilityDismissed later schedules navigation with the same delay. The posted
 * Runnable is kept in a field so onDestroy can cancel it. The static orientation survives across
 * instances in the process and is used to lock orientation on configuration changes.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.AndroidVersion;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.r2g.R2GIntentHandler;
import com.bridato.syncdrive.android.model.util.GenericExceptionHelper;
import com.bridato.syncdrive.android.model.util.incompatibility.Incompatibility;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.IncompatibleAppFragment;
import com.minonia.storage.preferences.PreferencesEndPoint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class SplashLogoActivity extends MainActivity implements
        View.OnClickListener, Incompatibility.Callback {

    View splashView;

    IncompatibleAppFragment incompatibleFragment;
    // TODO configurable
    private final int longDelay = 2000;
    /**
     * Set in onCreate to 2000 ms or 500 ms depending on fastSplash, and reused by
     * onIncompatibilityDismissed so a delayed start waits just as long.
     */
    private int delayMillis;
    private final int shortDelay = 500;
    /**
     * Static and -1 until the first onCreate captures the current orientation, so any later
     * instance in the same process keeps the orientation of the first launch.
     */
    private static int orientation = -1;

    /**
     * When true, onCreate picks the 500 ms delay instead of 2000 ms.
     */
    private static boolean fastSplash = false;

    static final String logTag = SplashLogoActivity.class.getSimpleName();

    private final Handler handler = new Handler();
    /**
     * Holds the last Runnable posted by scheduleNavigation; it stays null when navigation was
     * never scheduled, which onDestroy checks.
     */
    private Runnable pendingNavigation;

    boolean userLoggedIn = false;
    boolean isGetContentIntent = false;

    @Inject SyncDrive mSyncDrive;
    @Inject PreferencesEndPoint mPreferencesEndPoint;

    private int count = 0;
    private long lastTime = 0;


    /**
     * The lint check is suppressed because this override calls the two-argument super.onCreate
     * overload, not super.onCreate(Bundle).
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Mark this activity as the entry activity of the application
        // before calling super.onCreate(savedInstanceState, true)
        Intent intent = getIntent();
        intent.putExtra("is_app_entry_activity", true);
        super.onCreate(savedInstanceState, true);

        visitScreen("SplashScreen");


        mApiConfigManager.setBusy(false);
        boolean isFirstTimeInstallFlagKeySet = mPreferencesEndPoint.getSharedPreferences().getBoolean(
                "first_time_install", false);
        // The event is sent only while the flag is unset; writing true afterwards means later
        // launches skip this block.
        if (!isFirstTimeInstallFlagKeySet) {
            Map<String, String> states = new HashMap<String, String>();
            states.put("action",
                    "AppFirstTimeLaunch");
            states.put("type",
                    "r");
            mInstrumentationManager.sendEventWithParams("state",
                    states);
            mPreferencesEndPoint.putBoolean("first_time_install", true);
        }

        if (!mDataStorage.appLaunched) {
            mDataStorage.appLaunched = true;
        }
        // reset waiting wifi
        mIsListenToWifiInBase = false;
        // If the base class reports an exit, no layout is set and nothing is scheduled, so the
        // activity stays blank.
        if (!getExited()) {
            mApiConfigManager.setApplicationState(ApplicationState.STARTING);
            mSyncDrive.updateSyncStatus();
            isGetContentIntent = intent.getBooleanExtra("is_get_content_intent", false);
            // Each launch sets the R2G handler state again: enabled only when the launch intent
            // carries a non-empty token extra, disabled otherwise.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("token"))) {
                R2GIntentHandler.setEnabled(this, true);
            } else {
                R2GIntentHandler.setEnabled(this, false);
            }


            setContentView(R.layout.splash_logo);

            // A fast splash uses the short delay

            if (!fastSplash) {
                // For example, with fastSplash false the navigation runs 2000 ms after onCreate.
                delayMillis = longDelay;
            } else {
                delayMillis = shortDelay;
            }
            userLoggedIn = mAuthenticationStorage.isLoggedIn();
            Object[] splashAttribs = new Object[3];
            splashAttribs[0] = savedInstanceState;
            splashAttribs[1] = Boolean.valueOf(userLoggedIn);
            splashAttribs[2] = delayMillis;
            /**
             * Save the orientation when the app is launched the first time.
             */
            final int orientationUnknown = -1;
            // Only the first launch records the orientation; later onCreate calls see a value
            // other than -1 and keep it.
            if (orientation == orientationUnknown) {
                orientation = getResources().getConfiguration().orientation;
            }
            mApiConfigManager.saveLastImsi();

            // If an incompatibility is found, show it instead of continuing
            Incompatibility mIncompatibility = new Incompatibility(getActivity(), getString(R.string.incompatible_apps),
                    mLog);

            boolean isIncompatible = mIncompatibility.isIncompatible();

            // The fragment can only replace the content when the splash layout is found; otherwise
            // isIncompatible is reset to false and normal navigation goes ahead.
            if (isIncompatible) {
                incompatibleFragment = new IncompatibleAppFragment();
                incompatibleFragment.setIncompatibility(mIncompatibility);
                splashView = findViewById(R.id.splash_logo_layout);
                if (splashView != null) {
                    splashView.setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction()
                            .replace(android.R.id.content, incompatibleFragment).commit();
                } else {
                    isIncompatible = false;
                }
            }

            if (!isIncompatible) {
                scheduleNavigation(delayMillis);
            }

        }
    }

    /**
     * Registers this activity with the config manager, then builds a navigation Runnable that
     * depends on the login state and posts it after the given delay.
     */
    private void scheduleNavigation(int delayMillis) {
        mApiConfigManager.setActivity(this);
        if (userLoggedIn) {
            pendingNavigation = new Runnable() {
                @Override
                public void run() {
                    // A freshly built explicit Intent has no action, so the check below falls back
                    // to the last action stored by the intent activity manager.
                    Intent intent = new Intent(SplashLogoActivity.this, SplashConnectingActivity.class);
                    // The original launch intent travels along as an extra so the next screen can
                    // act on it.
                    intent.putExtra("EXTRA_INITIAL_INTENT", getIntent());
                    String action = intent.getAction();
                    intent.putExtra("user_login_already", userLoggedIn);
                    intent.setAction((Intent.ACTION_MAIN.equals(action) || TextUtils.isEmpty(action)) ? 
                            mIntentActivityManager.getLastAction() : action);
                    startActivity(intent);
                    finish();
                }
            };

            handler.postDelayed(pendingNavigation, delayMillis);
        } else {
            pendingNavigation = new Runnable() {
                @Override
                public void run() {
                    // Checked again when the Runnable runs, because an exit may have happened
                    // during the delay.
                    if (!getExited()) {
                        if (!mWifiStatusProvider.isNetworkConnected()) {
                            // The warning is started only while the activity is active, but the
                            // splash finishes either way.
                            if (mActivityRuntimeState.isActive()) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("TITLE", R.string.no_connectivity_title);
                                bundle.putInt("HEAD", R.string.no_connectivity_head);
                                bundle.putInt("BODY", R.string.no_connectivity_body);
                                // The warning is flagged DO_EXIT and started with
                                // FLAG_ACTIVITY_NEW_TASK.
                                bundle.putBoolean("DO_EXIT", true);
                                Intent intent = new Intent(SplashLogoActivity.this, WarningActivity.class);
                                intent.putExtras(bundle);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                GenericExceptionHelper.logException(mLog, new Exception("No connectivity on app start up"));
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(SplashLogoActivity.this, SplashConnectingActivity.class);
                            String action = intent.getAction();
                            intent.putExtra("user_login_already", userLoggedIn);
                            // Only this branch passes the get-content flag read in onCreate on to
                            // the next screen.
                            intent.putExtra("is_get_content_intent", isGetContentIntent);
                            intent.setAction((Intent.ACTION_MAIN.equals(action) || TextUtils.isEmpty(action)) ?
                                    mIntentActivityManager.getLastAction() : action);
                            startActivity(intent);
                            // Zero resources for both animations turn off the transition into
                            // SplashConnectingActivity.
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    }
                }
            };
            handler.removeCallbacks(pendingNavigation);
            handler.postDelayed(pendingNavigation, delayMillis);
        }
    }

    /**
     * Returning false ignores the search key.
     */
    @Override
    public boolean onSearchRequested() {
        // Ignore the search key on the splash screen
        return false;
    }

    /**
     * Any captured value other than portrait, such as landscape or undefined, locks the screen to
     * landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /**
         * Keep the orientation the app had when it was first launched.
         */
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Enforce portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Enforce landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Removes a navigation still waiting on the handler so it cannot start a screen after this
        // activity is destroyed.
        if (pendingNavigation != null) {
            handler.removeCallbacks(pendingNavigation);
        }
        super.onDestroy();
    }

    /**
     * After the base class finishes the activities, applies the splash_exit animation by looking
     * up overridePendingTransition through reflection, but only when the config manager reports
     * AFTER_2_0_VERSION. Any reflection exception is ignored and the default transition remains.
     */
    @Override
    public final void finishAllActivities() {
        super.finishAllActivities();
        // apply the exit animation, looked up by reflection
        if (mApiConfigManager.getAndroidVersion() ==
                AndroidVersion.AFTER_2_0_VERSION) {
            try {
                Method overridePendingTransition =
                        SplashLogoActivity.class.getMethod(
                                "overridePendingTransition",
                                new Class[] {int.class, int.class});
                // Arguments are the enter animation (0, none) and the exit animation.
                overridePendingTransition.invoke(this,
                        new Object[] {0, R.anim.splash_exit});
            } catch (NoSuchMethodException e) {
                // do nothing
            } catch (SecurityException security) {
                // do nothing
            } catch (IllegalArgumentException illegal) {
                // do nothing
            } catch (IllegalAccessException illegalAcc) {
                // do nothing
            } catch (InvocationTargetException invocationT) {
                // do nothing
            }
        }
    }

    /**
     * Accepts every application state, so the base class never treats this screen as invalid for
     * the current state.
     */
    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState applicationState) {
        return true;
    }

    /**
     * Left empty, as are doAuthOnResume, refreshViews and onClick below: the splash has no views
     * to set up or refresh.
     */
    @Override
    protected void setUpViews(Constants.AuthResponseStage action, boolean hasUpdate) {
    }

    @Override
    protected void doAuthOnResume() {
    }

    @Override
    protected void refreshViews(boolean updateStatus) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected boolean hasAllowPermissionCheck() {
        return false;
    }

    /**
     * Called when the incompatibility screen is dismissed; shows the splash view again and starts
     * the normal delayed navigation.
     */
    @Override
    public final void onIncompatibilityDismissed() {
        if (splashView != null) {
            splashView.setVisibility(View.VISIBLE);
        }
        scheduleNavigation(delayMillis);
    }

}

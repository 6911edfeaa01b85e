package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.gui.activities.ExitableActivity;
import com.minonia.storage.DataStorage;
import com.minonia.syncdrive.android.nab.NabManager;

import javax.inject.Inject;

/**
 * This class represents the main activity of the application and its main
 * purpose is to manage the application state flow
 */
public abstract class MainActivity extends AbstractLauncherActivity implements ExitableActivity {

    private static final String LOG_TAG = "gui.activities.MainActivity";

    /**
     * Set in onPause and cleared only in onRestart, so it stays true through a resume that has no
     * restart.
     */
    protected boolean suspended = false;

    @Inject
    public NabManager mNabManager;

    @Inject
    protected DataStorage mDataStorage;

    protected boolean mFirstActivity;

    /*
     * (non-Javadoc) This method shouldn't be called in general, use the
     * 'onCreate(Bundle savedInstanceState, boolean firstActivity)' method instead, which provides the
     * information about whether this is the 'FirstActivity' or not
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Not the first activity; the first activity of the application
        // calls the two-argument variant with true
        onCreate(savedInstanceState, false);
    }

    /*
     * If your activity overrides this method (onCreate(Bundle savedInstanceState, boolean
     * firstActivity)) you have to call it immediately for updating the application state.
     */
    protected void onCreate(Bundle savedInstanceState, boolean firstActivity) {
        super.onCreate(savedInstanceState);
        Object[] args = { getClass().getName(), firstActivity };
        mFirstActivity = firstActivity;
        // The first activity marks the app STARTING. Any other activity marks it RUNNING, unless
        // the app has already exited.
        if (mFirstActivity) {
            mApiConfigManager.setApplicationState(ApplicationState.STARTING);
        }
        if (!getExited() && !mFirstActivity) {
            mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
        }
    }

    public void finishAllActivities() {
        Object[] args = { getClass().getName(), mApiConfigManager.getApplicationState() };
        // The exited flag and EXITING state are set before finishing. Any MainActivity that
        // resumes afterwards sees EXITING and finishes as well.
        setExited(true);
        mApiConfigManager.setApplicationState(ApplicationState.EXITING);
        // An activity that is already finishing is skipped. Only the first activity runs the
        // app-exit handling, passing the clean-session flag.
        if (!isFinishing()) {
            if (mFirstActivity) {
                String className = LOG_TAG;
                boolean cleanSession = mApiConfigManager.isCleanSession();
                mDataStorage.handleAppExit(className, true, cleanSession);
            }
            finish();
        }

        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Object[] args = { getClass().getName() };
        // Back first closes an open sliding menu or drawer and consumes the key. Otherwise it
        // exits the whole app and still passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
                mSlidingMenu.showContent();
                return true;
            } else if (isSlidingMenuDrawerOpen()) {
                toggleSlidingMenu();
                return true;
            }
            finishAllActivities();
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, boolean fromBackStack) {
        Object[] args = { getClass().getName() };

        if (fromBackStack) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Saves EXITING through saveApplicationState before finishing, rather than only
                // setting it.
                mApiConfigManager.saveApplicationState(ApplicationState.EXITING);
                finishAllActivities();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        Object[] args = { getClass().getName() };
        super.onResume();

        // Keep running unless the application is exiting or an exit has been requested
        if (mApiConfigManager.getApplicationState() != ApplicationState.EXITING && !mApiConfigManager.isExitRequested()) {
            mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
        } else {
            // the application is exiting and needs to finish properly
            finishAllActivities();
        }
    }

    @Override
    protected void onPause() {
        Object[] args = { getClass().getName() };
        super.onPause();
        suspended = true;
    }

    @Override
    protected void onRestart() {
        Object[] args = { getClass().getName() };
        super.onRestart();
        suspended = false;
    }

    @Override
    protected void onApplicationExitBroadcastReceived() {
        super.onApplicationExitBroadcastReceived();
        finishAllActivities();
    }

    @Override
    public void onAuthSucceed() {
        super.onAuthSucceed();

        checkUpdate();
    }

    public Activity getActivity() {
        return this;
    }
}

package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Dialog;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityAuthListener;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.OnAppModeChangedListener;

import javax.inject.Inject;

/**
 * Base of the screens that can be opened from a launch intent. Such a screen listens to the
 * authentication that IntentActivityManager runs for the app: while it has not passed the screen
 * waits (mWaitForAuth, with a progress dialog), and each result is handed to setUpViews.
 */
public abstract class AbstractLauncherActivity extends BaseActivity implements IntentActivityAuthListener {

    @Inject
    protected IntentActivityManager mIntentActivityManager;
    @Inject
    protected DialogFactory mDialogFactory;

    /** True until authentication has passed or failed; subclasses clear it once their data is loaded. */
    protected boolean mWaitForAuth;
    /** Set by subclasses once their views are built. */
    protected boolean mUIInitialised;
    /** Set by subclasses once they reloaded their data for offline mode. */
    protected boolean mOfflineModeRefreshed;

    /**
     * Called with each authentication result; offline is true when only cached data can be used.
     */
    protected abstract void setUpViews(Constants.AuthResponseStage stage, boolean offline);

    /**
     * Reloads the data shown, when the wait for authentication ended without a result for this
     * screen.
     */
    protected abstract void refreshViews(boolean flag);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWaitForAuth = mIntentActivityManager.getAuthStage() != Constants.AuthResponseStage.ALL_PASS;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIntentActivityManager.setAuthListener(this);
        doAuthOnResume();
    }

    @Override
    protected void onPause() {
        dismissProgressDialog();
        super.onPause();
    }

    /**
     * While authentication runs the screen waits for the listener calls. When it is not running,
     * the stage it ended with is applied at once.
     */
    protected void doAuthOnResume() {
        if (!mWaitForAuth || mIntentActivityManager.isRunning()) {
            return;
        }
        Constants.AuthResponseStage stage = mIntentActivityManager.getAuthStage();
        if (stage == Constants.AuthResponseStage.ALL_PASS) {
            onAuthSucceed();
        } else if (stage == Constants.AuthResponseStage.OFFLINE_MODE_ONLY) {
            onAuthReadOnly(false);
        } else {
            onAuthFailed(stage, false);
        }
    }

    @Override
    public void onAuthSucceed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!getExited()) {
                    setUpViews(Constants.AuthResponseStage.ALL_PASS, false);
                    notifyAppModeChanged(Constants.AuthResponseStage.ALL_PASS, true);
                    dismissProgressDialog();
                }
            }
        });
    }

    @Override
    public void onAuthFailed(final Constants.AuthResponseStage stage, boolean configUpdated) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!getExited()) {
                    boolean offline = stage == Constants.AuthResponseStage.OFFLINE_MODE_ONLY;
                    setUpViews(stage, offline);
                    notifyAppModeChanged(stage, false);
                    if (mWaitForAuth && !offline) {
                        // cleared first: the refresh may report the same failure again
                        mWaitForAuth = false;
                        refreshViews(false);
                    }
                    dismissProgressDialog();
                }
            }
        });
    }

    @Override
    public void onAuthReadOnly(boolean retry) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!getExited()) {
                    setUpViews(Constants.AuthResponseStage.OFFLINE_MODE_ONLY, true);
                    notifyAppModeChanged(Constants.AuthResponseStage.OFFLINE_MODE_ONLY, false);
                    dismissProgressDialog();
                }
            }
        });
    }

    private void notifyAppModeChanged(Constants.AuthResponseStage stage, boolean success) {
        for (OnAppModeChangedListener listener : mOnAppModeChangedListeners) {
            listener.onAuthStageChanged(stage, success);
        }
    }

    @Override
    public void closeApp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onApplicationExitBroadcastReceived();
            }
        });
    }

    /**
     * Creates the progress dialog shown while waiting for authentication, unless one exists.
     */
    protected void createProgressDialogIfNeeded() {
        if (progressDialog == null) {
            progressDialog = (android.app.ProgressDialog) mDialogFactory.createPlainProgressDialog(this, true,
                    getString(R.string.please_wait), null);
        }
    }

    public void displayProgressDialog() {
        createProgressDialogIfNeeded();
        if (!progressDialog.isShowing() && !isFinishing()) {
            mDialogFactory.showDialogOnUiThread(this, progressDialog);
        }
    }

    public void dismissProgressDialog() {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            mDialogFactory.dismissDialogOnUiThread(this, dialog);
        }
    }

    /**
     * Search runs against the cloud, so the search item is shown only while the app is online.
     */
    protected boolean isShowSearchMenuItem() {
        return !mOfflineModeManager.isOfflineMode();
    }
}

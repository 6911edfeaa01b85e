package com.bridato.syncdrive.android.model.gui.nativeintegration;

import com.bridato.syncdrive.android.model.Constants;

/**
 * The screen that waits for the authentication IntentActivityManager runs; it is told each
 * result.
 */
public interface IntentActivityAuthListener {

    void onAuthSucceed();

    /** configUpdated is true when the failure came with a new configuration. */
    void onAuthFailed(Constants.AuthResponseStage stage, boolean configUpdated);

    /** Only cached data can be shown; retry is true when auth runs again later. */
    void onAuthReadOnly(boolean retry);

    void closeApp();
}

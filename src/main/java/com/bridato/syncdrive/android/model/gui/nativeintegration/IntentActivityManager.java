package com.bridato.syncdrive.android.model.gui.nativeintegration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;

/**
 * Maps the app's launch actions to its screens and runs the authentication the screens wait for.
 */
public interface IntentActivityManager {

    String getContactsAction();

    String getContactsWheelAction();

    String getPicturesAction();

    String getGalleryAction();

    String getMusicAction();

    String getPlayNowAction();

    String getVideosAction();

    String getDocumentsAction();

    String getFilesAction();

    String getSettingsAction();

    String getAboutAction();

    String getUploadAction();

    String getAnonymousAction();

    String getMainAction();

    String getLastAction();

    String getShareAction();

    String getToolsAction();

    /** Starts the screen for currentIntent's action; false when the action names none. */
    boolean startActivityForAction(Intent currentIntent, Bundle bundle, Context ctx);

    Intent getDefaultIntent();

    /** The home screen: the gallery where the app lands on photos, otherwise the main menu. */
    Intent getMainActivityIntent();

    Intent getSettingsDataclassesIntent();

    boolean isActionAvailable(String actionName);

    void setAuthStage(Constants.AuthResponseStage authStage);

    void startAuth(Intent intent);

    Constants.AuthResponseStage getAuthStage();

    void setAuthListener(IntentActivityAuthListener listener);

    void stop();

    boolean isRunning();

    void exitApp();

    void onAuthRetryRequested();

    void retryAuth();

    boolean isConfigUpdated();

    boolean isOfflineFallback();

    /** True when a failed auth may fall back to cached data. */
    boolean canUseOfflineMode();

    void reset();

    /** Tells the waiting screen that the app is blocked (the sign-in answer allows nothing). */
    void showBlockedState();
}

/*
 * Sets out what transfer code and a transfer status screen need from each other. The screen hands
 * its host activity, views and saved state in through the setters. The transfer code then pushes
 * progress, remaining time and status values through the update and show methods, and the getters
 * let it read the views, mode and saved state back.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The status screen of uploads or downloads as the transfer code drives it: progress, remaining
 * time, status texts and the views they are shown in. Bound as "upload" and "download".
 */
public interface TransferStatusActivityUtils {
    /**
     * Takes raw byte counts, where the next three methods take a percentage already worked out;
     * both counts are long, so totals above the int range still fit.
     */
    void updateByteProgress(long transferredBytes, long totalBytes, String fileContent);
    /**
     * This method, completeProgress and updateRemainingTime share one signature: an int
     * percentage, the file text, and the remaining-time text as a ready string.
     */
    void updateProgress(int percentProgress, String fileContent, String remainingTimeMessage);
    void completeProgress(int percentProgress, String fileContent, String remainingTimeMessage);
    void updateRemainingTime(int percentProgress, String fileContent, String remainingTimeMessage);
    void showStatusText(String statusMessage, boolean isActivityFinished);
    void showText(String text);
    /**
     * Takes the activity to finish as an argument, while finishActivity below takes none.
     */
    void finishActivityIfDone(Activity activity);
    boolean hasActivity();
    void finishActivity();
    Button getActionButton();
    void showCustomMessage(CharSequence customText, String problemDescription);
    void showActionButton(boolean showRemainingTime);
    void updateCounterText();
    String setStatusMode(int statusMode, boolean countdownEnabled);
    int getTransferSizeKb();
    void updateProgressLayoutVisibility();
    void hideProgressLayout();
    void hideActionButton();
    void showActionAndTime(boolean isUpdateRemainingTime);
    String getUploadTitle();
    /**
     * Takes a duration in whole seconds as a long and gives back text, so callers can turn a time
     * estimate into a string for the methods above.
     */
    String formatEta(long durationSeconds);
    String getUploadRemainingTime();
    String getDownloadRemainingTime();
    String getUploadStatusText();
    void setSavedState(Bundle savedState);
    /**
     * The setters from here on hand the host activity, views and saved state to the
     * implementation; the getters among them give these back to the transfer code.
     */
    void setActivity(Activity activity);
    void setProgressText(TextView progressText);
    void setFileContentText(TextView fileContentText);
    void setProgressBar(ProgressBar progressBar);
    void setRemainingTimeText(TextView remainingTimeText);
    void showStatusResource(int resourceId);
    void setProgressLayout(RelativeLayout progressLayout);
    View getProgressLayout();
    void setActionButton(Button actionButton);
    void setCounterText(TextView counterText);
    int getStatusMode();
    Bundle getSavedState();
    TextView getFileContentText();
    ProgressBar getProgressBar();
    TextView getProgressText();
    /**
     * Values are typed only as Object under String keys, so each reader must cast what it takes
     * out.
     */
    HashMap<String, Object> getProgressValues();
    void setMode(int mode);
    void setSizePrefix(String sizePrefix);
    int getMode();
    boolean isPending();
    Activity getHostActivity();

    int getTitleResId();

    String getStatusMessage();

    /** Visibility of the remaining-time view (View.VISIBLE, INVISIBLE or GONE). */
    void setRemainingTimeVisibility(int visibility);

    /** Restore mode gives the download screen its restore wording. */
    void setRestoreMode(boolean restoreMode);
}

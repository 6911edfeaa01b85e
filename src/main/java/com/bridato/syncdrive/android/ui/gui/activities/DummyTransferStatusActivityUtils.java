/*
 * Implements TransferStatusActivityUtils without any screen: the progress, text and view setters
 * do nothing, the view and activity getters return null, and most string getters return an empty
 * string. Only two values round-trip: the saved-state Bundle and the mode int, each kept by its
 * setter and returned by its getter. A caller that uses a returned view or activity has to handle
 * null.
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

import javax.inject.Inject;

/**
 * Transfer status for the stand-alone content transfer build, which has no upload/download status
 * screen: progress reports are dropped, and there is never a screen or view to return.
 */
public class DummyTransferStatusActivityUtils implements TransferStatusActivityUtils {

    /**
     * Kept only so that getSavedState returns what setSavedState last stored; it is null until
     * then.
     */
    private Bundle savedState;
    /**
     * Stored by setMode and returned by getMode; it starts at 0, and no other method reads it.
     */
    private int mode;

    @Inject
    public DummyTransferStatusActivityUtils() {
    }

    @Override
    public void updateByteProgress(long transferredBytes, long totalBytes, String fileContent) {
    }

    @Override
    public void updateProgress(int percentProgress, String fileContent, String remainingTimeMessage) {
    }

    @Override
    public void completeProgress(int percentProgress, String fileContent, String remainingTimeMessage) {
    }

    @Override
    public void updateRemainingTime(int percentProgress, String fileContent, String remainingTimeMessage) {
    }

    @Override
    public void showStatusText(String statusMessage, boolean isActivityFinished) {
    }

    @Override
    public void showText(String text) {
    }

    @Override
    public void finishActivityIfDone(Activity activity) {
    }

    @Override
    public boolean hasActivity() {
        // false tells callers that there is no status screen to update or finish.
        return false;
    }

    @Override
    public void finishActivity() {
    }

    @Override
    public Button getActionButton() {
        // There is no button, so the result is null.
        return null;
    }

    @Override
    public void showCustomMessage(CharSequence customText, String problemDescription) {
    }

    @Override
    public void showActionButton(boolean showRemainingTime) {
    }

    @Override
    public void updateCounterText() {
    }

    /**
     * Both arguments are ignored and nothing is stored, so getStatusMode still returns 0
     * afterwards.
     */
    @Override
    public String setStatusMode(int statusMode, boolean countdownEnabled) {
        return "";
    }

    @Override
    public int getTransferSizeKb() {
        // No transfer size is tracked, so the result is 0.
        return 0;
    }

    @Override
    public void updateProgressLayoutVisibility() {
    }

    @Override
    public void hideProgressLayout() {
    }

    @Override
    public void hideActionButton() {
    }

    @Override
    public void showActionAndTime(boolean isUpdateRemainingTime) {
    }

    @Override
    public String getUploadTitle() {
        return "";
    }

    @Override
    public String formatEta(long durationSeconds) {
        // Plain seconds with no unit or formatting: 125 becomes "125", and a negative value passes
        // through, so -3 becomes "-3".
        return String.valueOf(durationSeconds);
    }

    @Override
    public String getUploadRemainingTime() {
        return "";
    }

    @Override
    public String getDownloadRemainingTime() {
        return "";
    }

    @Override
    public String getUploadStatusText() {
        return "";
    }

    @Override
    public void setSavedState(Bundle savedState) {
        // The reference itself is kept, so later changes to that Bundle show through
        // getSavedState.
        this.savedState = savedState;
    }

    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public void setProgressText(TextView progressText) {
    }

    @Override
    public void setFileContentText(TextView fileContentText) {
    }

    @Override
    public void setProgressBar(ProgressBar progressBar) {
    }

    @Override
    public void setRemainingTimeText(TextView remainingTimeText) {
    }

    @Override
    public void showStatusResource(int resourceId) {
    }

    @Override
    public void setProgressLayout(RelativeLayout progressLayout) {
    }

    @Override
    public View getProgressLayout() {
        return null;
    }

    @Override
    public void setActionButton(Button actionButton) {
    }

    @Override
    public void setCounterText(TextView counterText) {
    }

    @Override
    public int getStatusMode() {
        // The result is 0 whatever setStatusMode was given, because that call stores nothing.
        return 0;
    }

    @Override
    public Bundle getSavedState() {
        return savedState;
    }

    @Override
    public TextView getFileContentText() {
        return null;
    }

    @Override
    public ProgressBar getProgressBar() {
        return null;
    }

    @Override
    public TextView getProgressText() {
        return null;
    }

    @Override
    public HashMap<String, Object> getProgressValues() {
        // A new empty map is returned on each call, so entries one caller adds are not seen by the
        // next.
        return new HashMap<String, Object>();
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setSizePrefix(String sizePrefix) {
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public boolean isPending() {
        // false, because this class tracks no transfer that could be pending.
        return false;
    }

    @Override
    public Activity getHostActivity() {
        // setActivity discards its argument, so there is never a host activity to return.
        return null;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public String getStatusMessage() {
        return "";
    }

    @Override
    public void setRemainingTimeVisibility(int visibility) {
    }

    @Override
    public void setRestoreMode(boolean restoreMode) {
    }
}

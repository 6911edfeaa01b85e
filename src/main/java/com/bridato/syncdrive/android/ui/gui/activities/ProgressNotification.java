package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * A screen that shows a busy indicator while an adapter task runs (for example the play-now list
 * while it adds or removes songs).
 */
public interface ProgressNotification {

    void showProgress();

    void hideProgress();
}

package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;

/**
 * Told by the host activity each time the app's authentication stage changes; success is true
 * when authentication passed.
 */
public interface OnAppModeChangedListener {
    void onAuthStageChanged(AuthResponseStage stage, boolean success);
}

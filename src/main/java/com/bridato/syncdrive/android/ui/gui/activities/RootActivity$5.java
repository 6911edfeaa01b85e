package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.gui.dialogs.appfeedback.AppFeedbackDialogs;

class RootActivity$5 implements Runnable {
    final RootActivity activity;

    RootActivity$5(RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppFeedbackDialogs.createPromptDialog(this.activity, new RootActivity$5$1(this)).show();
        this.activity.visitScreen("InAppFeedbackPrompt");
    }
}

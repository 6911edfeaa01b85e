package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.gui.dialogs.appfeedback.AppFeedbackDialogs;

class RootActivity$5$1 implements AppFeedbackDialogs.RatingCallback {
    final RootActivity$5 promptTask;

    RootActivity$5$1(RootActivity$5 promptTask) {
        this.promptTask = promptTask;
    }

    @Override
    public final void onCancel() {
        this.promptTask.activity.appFeedback.reportCancel(this.promptTask.activity.mInstrumentationManager);
    }

    @Override
    public final void onStayInTouchYes(String feedback, float rate, String feedbackCode) {
        this.promptTask.activity.appFeedback.reportStayInTouchYes(this.promptTask.activity.mInstrumentationManager, feedback, rate, feedbackCode);
    }

    @Override
    public final void onFeedbackSubmitted(String feedback, float rate) {
        AppFeedbackDialogs.createStayInTouchDialog(this.promptTask.activity, this, feedback, rate).show();
        this.promptTask.activity.visitScreen("LetsStayInTouch");
    }

    @Override
    public final void onFiveStarRating() {
        this.promptTask.activity.appFeedback.reportFiveStarRating(this.promptTask.activity.mInstrumentationManager);
        this.promptTask.activity.appFeedback.openAppStorePage();
    }

    @Override
    public final void onNoThanks() {
        this.promptTask.activity.appFeedback.reportNoThanks(this.promptTask.activity.mInstrumentationManager);
    }

    @Override
    public final void onStayInTouchNo(String feedback, float rate) {
        this.promptTask.activity.appFeedback.reportStayInTouchNo(this.promptTask.activity.mInstrumentationManager, feedback, rate);
    }

    @Override
    public final void onGiveFeedback() {
        this.promptTask.activity.mInstrumentationManager.sendAction("InAppFeedbackPromptFeedback");
        AppFeedbackDialogs.createShareFeedbackDialog(this.promptTask.activity, this).show();
        this.promptTask.activity.visitScreen("ShareYourFeedback");
    }
}

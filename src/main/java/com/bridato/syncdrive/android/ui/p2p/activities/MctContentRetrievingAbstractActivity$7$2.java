package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * Second success step. It closes the dialog and sends both feedback events only when the first
 * attempt connected, then opens the transfer screen.
 */
class MctContentRetrievingAbstractActivity$7$2 implements Runnable {

	MctContentRetrievingAbstractActivity$7$2(final MctContentRetrievingAbstractActivity$7 pParentTask) {
		this.parentTask = pParentTask;
	}

	@Override
	public void run() {
		parentTask.activity.dismissProgressDialog();
		if(parentTask.activity.singleAttempt) {
			parentTask.activity.mFeedbackManager.handleScoringEvent(11);
			parentTask.activity.mFeedbackManager.handleScoringEvent(3);
		}
		parentTask.activity.launchActivity(ClientContentTransferActivity.class);
	}

	final MctContentRetrievingAbstractActivity$7 parentTask;
}

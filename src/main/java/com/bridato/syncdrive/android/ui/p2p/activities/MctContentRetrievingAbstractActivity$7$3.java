package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

/**
 * Cancelled path. It reports the failure and releases the request-status receiver.
 */
class MctContentRetrievingAbstractActivity$7$3 implements Runnable {

	MctContentRetrievingAbstractActivity$7$3(final MctContentRetrievingAbstractActivity$7 pParentTask) {
		this.parentTask = pParentTask;
	}

	@Override
	public void run() {
		parentTask.activity.dismissProgressDialog();
		parentTask.activity.showErrorMessage(parentTask.activity.getString(R.string.content_retrieval_failed));
		parentTask.activity.releaseRequestStatusReceiver();
	}

	final MctContentRetrievingAbstractActivity$7 parentTask;
}

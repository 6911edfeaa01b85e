package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

/**
 * First success step. It replaces the progress text with the connected message while the dialog is
 * still open.
 */
class MctContentRetrievingAbstractActivity$7$1 implements Runnable {

	MctContentRetrievingAbstractActivity$7$1(final MctContentRetrievingAbstractActivity$7 pParentTask) {
		this.parentTask = pParentTask;
	}

	@Override
	public void run() {
		parentTask.activity.setProgressMessage(R.string.content_retrieval_connected);
	}

	final MctContentRetrievingAbstractActivity$7 parentTask;
}

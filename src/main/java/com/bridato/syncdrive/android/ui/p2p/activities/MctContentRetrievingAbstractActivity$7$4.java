package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

/**
 * Path when all attempts failed. The failure text goes to processWifiScan instead of being shown
 * as an error directly.
 */
class MctContentRetrievingAbstractActivity$7$4 implements Runnable {

	MctContentRetrievingAbstractActivity$7$4(final MctContentRetrievingAbstractActivity$7 pParentTask) {
		this.parentTask = pParentTask;
	}

	@Override
	public void run() {
		parentTask.activity.dismissProgressDialog();
		parentTask.activity.processWifiScan(parentTask.activity.getString(R.string.content_retrieval_failed));
	}

	final MctContentRetrievingAbstractActivity$7 parentTask;
}

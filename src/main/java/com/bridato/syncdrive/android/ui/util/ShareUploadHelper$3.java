package com.bridato.syncdrive.android.ui.util;

import android.content.DialogInterface;

/**
 * Cancel listener of the progress dialog; cancelling does nothing.
 */
class ShareUploadHelper$3 implements DialogInterface.OnCancelListener {

/**
 * Cancelling leaves the groupspace listing running, and the chooser still appears when it
 * completes.
 */
final ShareUploadHelper helper;

ShareUploadHelper$3(ShareUploadHelper helper)
{
	this.helper = helper;
}

@Override
public void onCancel(DialogInterface dialog) {
	 
}
}

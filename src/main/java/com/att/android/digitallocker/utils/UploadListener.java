/*
 * For the same action string as UploadMonitor.ACTION_UPLOAD_HUNG, tells the application's cancel
 * listener that uploading was canceled, passing true; it ignores other actions.
 */
package com.att.android.digitallocker.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.att.android.digitallocker.application.DigitalLockerApplication;

public class UploadListener extends BroadcastReceiver{
	
	private static final String TAG = "DigitalLocker.UploadListener";
	private DigitalLockerApplication app;
	
	@Override
	public void onReceive(Context context, Intent intentReceived) {

		if(intentReceived.getAction().equals("com.att.android.digitallocker.upload.HUNG")){
			app = (DigitalLockerApplication)context.getApplicationContext();
			app.getCancelUplaodAllListener().onCanceled(true);
		}
	}
}

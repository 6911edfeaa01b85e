/*
 * Answers an incoming broadcast by sending a reply broadcast whose extras carry this app's package
 * name and the version string read from the application object. The application context must be a
 * DigitalLockerApplication, or the cast throws ClassCastException.
 */
package com.att.android.digitallocker.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;

public class Ready2GoVersionMonitor extends BroadcastReceiver {
	private static final String TAG = "DigitalLocker.Ready2GoVersionMonitor";


    @Override
    public void onReceive(Context context, Intent intent) {
        String appVersion = ((DigitalLockerApplication)context.getApplicationContext()).getVersion();
		Log.d(TAG, "Broadcast received from R2G.  Sending broadcast with version: " + appVersion);

        Intent versionIntent = new Intent(
			"com.minonia.dcs.att.r2g.getVersion");
        versionIntent.putExtra("launchSource", "com.att.android.digitallocker");
		versionIntent.putExtra("launchVersion", appVersion);
		context.sendBroadcast(versionIntent);
	}
}

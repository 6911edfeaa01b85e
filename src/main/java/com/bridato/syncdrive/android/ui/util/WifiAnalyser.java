/*
 * On construction, takes a log from the application's injection graph and the system WifiManager
 * from the application context.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.minonia.util.Log;

import javax.inject.Inject;

public class WifiAnalyser {

    WifiManager wifiManager;

    @Inject
    Log mLog;

    public WifiAnalyser() {
        SyncDriveApplication.getInstance().inject(this);
        wifiManager = (WifiManager) SyncDriveApplication.getInstance()
                .getSystemService(Context.WIFI_SERVICE);
    }
}

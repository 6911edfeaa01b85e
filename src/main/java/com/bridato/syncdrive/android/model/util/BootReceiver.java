/*
 * On each received broadcast, after the base receiver's handling, this requests a sync and clears
 * the Wi-Fi wait. It then reads the "startservices" entry from this receiver's own manifest
 * meta-data and starts each class named there as a service. The entry is a semicolon-separated
 * list of fully qualified class names. Empty names are skipped, and a name that does not resolve
 * to a class is skipped without stopping the rest.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.minonia.util.Log;

import javax.inject.Inject;

public class BootReceiver extends InjectedBroadcastReceiver {

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    Log mLog;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        mSyncConfigurationPrefHelper.requestSync();
        mSyncUtils.clearWifiWait();
        // start the services listed in the receiver's "startservices" meta-data
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                // Building the name from getClass makes a subclass read its own manifest entry
                // rather than this class's.
                ComponentName cn = new ComponentName(context, getClass());
                // A receiver with no meta-data has a null metaData bundle; the resulting
                // NullPointerException is caught below and ends the service-start step.
                ActivityInfo ai = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA);
                String startServices = ai.metaData.getString("startservices");
                if (startServices != null && !startServices.isEmpty()) {
                    // For example, "a.B;;c.D" splits into "a.B", "" and "c.D", and the empty
                    // middle name is skipped. String.split also drops trailing empty strings, so
                    // "a.B;" yields only "a.B".
                    String[] classes = startServices.split(";");
                    if (classes != null && classes.length > 0) {
                        for (int i = 0; i < classes.length; i++) {
                            if (classes[i] != null && !classes[i].isEmpty()) {
                                new StringBuilder("bootStartServices - start Service ").append(classes[i]);
                                try {
                                    // An explicit intent naming the class loaded by reflection;
                                    // Class.forName throws ClassNotFoundException for an unknown
                                    // name.
                                    Intent serviceIntent = new Intent(context, Class.forName(classes[i]));
                                    context.startService(serviceIntent);
                                } catch (ClassNotFoundException e) {
                                    new StringBuilder("bootStartServices startservice - The class '").append(classes[i])
                                            .append("' is not found: ").append(e);
                                }
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                new StringBuilder("bootStartServices Failed to load meta-data, NameNotFound: ").append(e);
            } catch (NullPointerException e) {
                new StringBuilder("bootStartServices Failed to load meta-data, NullPointer: ").append(e);
            }
        }
    }
}

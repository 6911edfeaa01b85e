/*
 * For any broadcast it receives, reads the app's version name and stores launch parameters in an
 * R2GIntentHandler. These are the R2G label, the version, the package name, and the canonical
 * class names of the data-class settings and splash activities. It then passes the intent to that
 * handler. Any exception is logged instead of thrown, so a failure does not escape onReceive.
 */
package com.bridato.syncdrive.android.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.r2g.R2GIntentHandler;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.SplashLogoActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;
import com.minonia.util.LogImpl;

public class R2GReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogImpl log = new LogImpl();
        try {
            // Get version.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            // Pass the launch parameters to R2G and handle the intent.
            R2GIntentHandler r2g = new R2GIntentHandler(context, log);
            // The launch parameters are saved before handleLaunchIntent runs.
            r2g.saveLaunchParameters(context.getString(R.string.r2g_app_label), version,
                context.getPackageName(), SettingsDataclassesActivity.class.getCanonicalName(),
                SplashLogoActivity.class.getCanonicalName());
            r2g.handleLaunchIntent(intent);
        } catch (Exception e) {
            log.e(R2GReceiver.class.getSimpleName(), "Failed to handle R2G launch intent", e);
        }
    }
}

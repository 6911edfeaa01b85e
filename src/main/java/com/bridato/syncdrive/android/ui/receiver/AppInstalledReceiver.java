/*
 * Reacts to package-added broadcasts, but only while the shared preference
 * play_store_launched_from_syncdrive is true. In that case it opens either the main menu or the
 * restore screen. The one-shot flag app_installed_receiver_to_homescreen picks the main menu and
 * is reset when used, so later installs go to the restore screen. The restore screen gets the
 * bytes from PackageSignatureHelper under cert_bytes.
 */
package com.bridato.syncdrive.android.ui.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

public class AppInstalledReceiver extends InjectedBroadcastReceiver {

    @Inject
    PackageSignatureHelper mPackageSignatureHelper;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    public AppInstalledReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Log.d("AppInstalledReceiver", "onReceive(AppInstalledReceiver) :" + intent.getAction());
            SharedPreferences sharedPreferences = mPreferencesEndPoint.getSharedPreferences();
            // This flag is only read here, so the redirect applies to each package-added broadcast
            // for as long as it stays true.
            if (sharedPreferences.getBoolean("play_store_launched_from_syncdrive", false)) {
                // Go to the home screen or to the restore screen after install.
                boolean toHomeScreen = sharedPreferences.getBoolean("app_installed_receiver_to_homescreen", false);
                if (toHomeScreen) {
                    Intent homeActivity = new Intent(context, MainMenuActivity.class);
                    // A receiver has no activity task of its own, so starting an activity from its
                    // context needs FLAG_ACTIVITY_NEW_TASK.
                    homeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Cleared before the launch so only one install leads to the home screen; the
                    // next one falls through to the restore branch.
                    mPreferencesEndPoint.putBoolean("app_installed_receiver_to_homescreen", false);
                    context.startActivity(homeActivity);
                } else {
                    Intent appActivity = new Intent(context, RestoreActivity.class);
                    // The signature bytes travel with the intent under cert_bytes, the same extra
                    // name LogoutReceiver checks on incoming logout broadcasts.
                    byte[] signature = mPackageSignatureHelper.getSignature();
                    appActivity.putExtra("cert_bytes", signature);
                    appActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(appActivity);
                }
            }
        }
    }
}

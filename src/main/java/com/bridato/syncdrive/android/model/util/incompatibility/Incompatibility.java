/*
 * Finds the first installed app from a list of package names and offers to remove it. The
 * constructor does the lookup once, and isIncompatible, getIcon and getMessage all read the
 * ApplicationInfo it found. performAction registers a package-removed receiver on the activity and
 * then opens the uninstall screen. When the broadcast names that package, the receiver unregisters
 * itself, forgets the app and calls the callback. release unregisters the receiver for callers
 * that stop waiting.
 */
package com.bridato.syncdrive.android.model.util.incompatibility;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bridato.syncdrive.android.model.R;
import com.minonia.util.Log;

/**
 * Finds the first installed app of a list of package names (separated by commas, semicolons or
 * white space) that this app can't run beside. Its action asks the user to uninstall it; once it
 * is gone the callback is told.
 */
public class Incompatibility {

    private static final String LOG_TAG = "Incompatibility";

    /** Told when the incompatible app was removed. */
    public interface Callback {
        void onIncompatibilityDismissed();
    }

    private final Activity activity;
    private final Log log;
    /**
     * Null when no listed package is installed, or after the removal broadcast for it arrived.
     */
    private ApplicationInfo incompatibleApp;
    private Callback callback;
    private BroadcastReceiver removedReceiver;

    /**
     * The break keeps the first installed name in list order; names that are not installed throw
     * NameNotFoundException and are skipped.
     */
    public Incompatibility(Activity activity, String packageNames, Log log) {
        this.activity = activity;
        this.log = log;
        PackageManager packageManager = activity.getPackageManager();
        for (String packageName : parsePackageNames(packageNames)) {
            try {
                incompatibleApp = packageManager.getApplicationInfo(packageName, 0);
                break;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
    }

    /**
     * Null or blank input gives an empty array; "a, b;c" splits on each run of separators into
     * "a", "b" and "c".
     */
    static String[] parsePackageNames(String packageNames) {
        String trimmed = packageNames == null ? "" : packageNames.trim();
        return trimmed.length() == 0 ? new String[0] : trimmed.split("[,;\\s]+");
    }

    public boolean isIncompatible() {
        return incompatibleApp != null;
    }

    public Drawable getIcon() {
        return incompatibleApp != null ? activity.getPackageManager().getApplicationIcon(incompatibleApp) : null;
    }

    public String getMessage() {
        if (incompatibleApp == null) {
            return null;
        }
        CharSequence label = activity.getPackageManager().getApplicationLabel(incompatibleApp);
        return activity.getString(R.string.incompatible_app_message, label);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Opens the system's uninstall screen for the incompatible app. */
    public void performAction() {
        if (incompatibleApp == null) {
            return;
        }
        final String packageName = incompatibleApp.packageName;
        // The receiver is registered only on the first call, so tapping the action again reopens
        // the uninstall screen without registering a second receiver.
        if (removedReceiver == null) {
            removedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Uri data = intent.getData();
                    // The broadcast's data is a package URI, whose scheme-specific part is the
                    // removed package's name; removals of other packages are ignored.
                    if (data != null && packageName.equals(data.getSchemeSpecificPart())) {
                        log.d(LOG_TAG, "%s removed", packageName);
                        // Unregistering first means no further broadcasts reach this receiver once
                        // the app is gone.
                        release();
                        incompatibleApp = null;
                        if (callback != null) {
                            callback.onIncompatibilityDismissed();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            // The receiver stays registered with the activity until the removal arrives or release
            // is called.
            activity.registerReceiver(removedReceiver, filter);
        }
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)));
    }

    /** Stops listening for the removal. */
    public void release() {
        // The catch covers an unregister that fails with IllegalArgumentException; the field is
        // cleared either way, so a later performAction registers anew.
        if (removedReceiver != null) {
            try {
                activity.unregisterReceiver(removedReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
            removedReceiver = null;
        }
    }
}

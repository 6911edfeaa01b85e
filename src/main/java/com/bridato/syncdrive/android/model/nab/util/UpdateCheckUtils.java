/*
 * Static helpers for the app-update check: comparing an installed version against a newer one,
 * reading this app's own version name, and deciding whether a stored config download time is at
 * least a day old. The methods share no state, so they can be called in any order.
 */
package com.bridato.syncdrive.android.model.nab.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.minonia.util.Log;

public class UpdateCheckUtils {

    public static final String DEFAULT_APP_VERSION = "1.0";
    private static final String LOG_TAG = "UpdateCheckUtils";
    public static final String MANDATORY_UPDATE = "mandatory_update";
    public static final String APP_UPDATE_URL = "failure.updUrl";

    public UpdateCheckUtils() {
    }

    /**
     * Returns true only when both strings are non-empty, differ as text, and
     * ComparableVersion.compareTo returns exactly -1. Equal strings return false before any
     * parsing.
     */
    public static boolean isAppUpgrade(String installedVersion, String newVersion) {
    	boolean isApplicable = false;
    	if (!TextUtils.isEmpty(installedVersion) && !TextUtils.isEmpty(newVersion)) {
            if (!installedVersion.equals(newVersion)) {

                ComparableVersion installedArtVersion = new ComparableVersion(installedVersion);
                ComparableVersion newArtVersion = new ComparableVersion(newVersion);
                int comparedVersion = installedArtVersion.compareTo(newArtVersion);

                if (comparedVersion == -1) { // meaning installedVersion <
                                             // newVersion
                    isApplicable = true;
                }
            }
        }
        return isApplicable;
    }

    public static String getAppVersion(final Context context, final Log log) {
        String version = DEFAULT_APP_VERSION;
        // get version name
        try {
            // If the package lookup throws NameNotFoundException, the default "1.0" set above is
            // returned.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }

        return version;
    }

    /**
     * Compares whole hours since the epoch, not exact milliseconds. With last = 3,599,999 ms (hour
     * 0) and now = 86,400,000 ms (hour 24), it returns true even though real elapsed time is just
     * under 23 hours. A last time in the future gives a negative difference, so the result is
     * false.
     */
    public static boolean isConfigRefreshNeeded(long lastConfigDownload, Log log) {
        long currentTimeMillis = System.currentTimeMillis();
        long currentHour = currentTimeMillis / (1000 * 60 * 60);
        long lastDownloadHour = lastConfigDownload / (1000 * 60 * 60);
        boolean isDayPassed = false;
        if ((currentHour - lastDownloadHour) >= 24) {
            isDayPassed = true;
        }

        return isDayPassed;
    }
}

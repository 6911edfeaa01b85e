/*
 * Reads this app's package name and, from the package manager, its version code and version name;
 * a failed lookup returns 0 or an empty string.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PackageNameHelper {
    private final Context context;

    @Inject
    public PackageNameHelper(Context context) {
        this.context = context;
    }

    public final int getVersionCode() {
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public final String getVersionName() {
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public final String getPackageName() {
        return this.context.getPackageName();
    }

    public final String getPackageNameWithSuffix(String suffix) {
        // Plain concatenation: the suffix ":sync" gives the package name followed by ":sync", and
        // a null suffix appends "null".
        return String.format("%s%s", this.context.getPackageName(), suffix);
    }
}

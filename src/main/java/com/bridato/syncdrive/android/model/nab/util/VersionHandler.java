package com.bridato.syncdrive.android.model.nab.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells a fresh install from an upgrade, by the version code that the last run stored.
 */
@Singleton
public class VersionHandler {

    static final String KEY_VERSION_CODE = "whatsNewVersionCode";

    private final Context context;
    private final PreferencesEndPoint preferencesEndPoint;

    @Inject
    public VersionHandler(Context context, PreferencesEndPoint preferencesEndPoint) {
        this.context = context;
        this.preferencesEndPoint = preferencesEndPoint;
    }

    /**
     * True when an older version ran before this one; stores the current version code.
     */
    public boolean isWhatsNewUpgrade() {
        int current = getVersionCode();
        int previous = preferencesEndPoint.getIntOrDefault(KEY_VERSION_CODE, 0);
        preferencesEndPoint.putInt(KEY_VERSION_CODE, current);
        return previous != 0 && previous < current;
    }

    int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

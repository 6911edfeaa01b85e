package com.torsavio.android.sync.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

/**
 * Checks on the callers of the providers.
 */
public final class Permissions {

    private Permissions() {
    }

    /**
     * True when the call comes from this application's own process, or from an application
     * signed with the same key that holds the given permission.
     */
    public static boolean checkSignedAndSelfCall(Context context, String permission) {
        if (context == null) {
            return false;
        }
        int callingUid = Binder.getCallingUid();
        if (callingUid == Process.myUid()) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        return pm.checkSignatures(callingUid, Process.myUid()) == PackageManager.SIGNATURE_MATCH
                && context.checkCallingPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}

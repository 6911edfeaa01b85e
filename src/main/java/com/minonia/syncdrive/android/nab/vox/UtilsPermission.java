/*
 * Checks whether the app holds every permission in a given array; PERMISSIONS lists read contacts,
 * write contacts and phone state.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class UtilsPermission {

	public static String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,
                                          Manifest.permission.WRITE_CONTACTS,
                                          Manifest.permission.READ_PHONE_STATE};


	public UtilsPermission() {
	}

    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean ret = true;
        // The loop stops at the first permission not granted, and an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ret = false;
                break;
            }
        }
        return ret;
    }

}

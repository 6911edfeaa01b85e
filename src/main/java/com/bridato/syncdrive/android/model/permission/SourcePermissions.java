package com.bridato.syncdrive.android.model.permission;

import android.Manifest;

/**
 * The permissions of the device that sends its content in a content transfer: it reads storage,
 * contacts and messages, and finds the other device over Wi-Fi (location).
 */
public class SourcePermissions extends CommonPermissionConstants {

    public SourcePermissions() {
        super(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION },
                new String[] { Manifest.permission.READ_SMS, Manifest.permission.READ_CALENDAR,
                        Manifest.permission.CAMERA });
    }
}

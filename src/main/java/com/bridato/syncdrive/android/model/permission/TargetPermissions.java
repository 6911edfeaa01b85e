package com.bridato.syncdrive.android.model.permission;

import android.Manifest;

/**
 * The permissions of the device that receives the content in a content transfer: it writes
 * storage, contacts and messages, and finds the other device over Wi-Fi (location).
 */
public class TargetPermissions extends CommonPermissionConstants {

    public TargetPermissions() {
        super(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION },
                new String[] { Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.WRITE_CALENDAR, Manifest.permission.CAMERA });
    }
}

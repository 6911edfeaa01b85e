/*
 * Fixed permission name arrays, grouped by feature, for use when requesting and checking
 * permissions at runtime.
 */
package com.bridato.syncdrive.android.model.permission;

import android.Manifest;
import android.annotation.SuppressLint;

public interface PermissionConstant {

    /**
     * Contact access also includes the phone state permission.
     */
    @SuppressLint("InlinedApi")
    public static final String[] CONTACT_PERMISSIONS = { Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE };

    @SuppressLint("InlinedApi")
    public static final String[] SMS_PERMISSIONS = { Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_MMS, Manifest.permission.RECEIVE_SMS, };

    /**
     * Every group the app may request: calendar, camera, storage, phone state, contacts and
     * messaging.
     */
    @SuppressLint("InlinedApi")
    public static final String[][] PERMISSION_GROUPS = {
            new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR },
            new String[] { Manifest.permission.CAMERA },
            new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
            new String[] { Manifest.permission.READ_PHONE_STATE },
            new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS },
            new String[] { Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS,
                    Manifest.permission.RECEIVE_SMS } };

    /**
     * A subset of the groups above. Calendar and camera are left out, and storage is reduced to
     * write access only.
     */
    public static final String[][] MANDATORY_PERMISSION_GROUPS = {
            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
            new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS },
            new String[] { Manifest.permission.READ_PHONE_STATE },
            new String[] { Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS,
                    Manifest.permission.RECEIVE_SMS } };

    /**
     * Storage lists read and write access together.
     */
    @SuppressLint("InlinedApi")
    public static final String[] STORAGE_PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * A single-element array, so it can be passed wherever a permission list is expected.
     */
    @SuppressLint("InlinedApi")
    public static final String[] PHONE_STATE_PERMISSIONS = { Manifest.permission.READ_PHONE_STATE };

}

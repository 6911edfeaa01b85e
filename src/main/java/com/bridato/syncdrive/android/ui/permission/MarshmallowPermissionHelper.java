package com.bridato.syncdrive.android.ui.permission;

import com.minonia.mct.ui.adapters.MctSelection;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Holds the content selections that can't be offered because a runtime permission (Android 6 and
 * later) is missing, until the permissions are granted.
 */
public class MarshmallowPermissionHelper {

    private final Map<String, MctSelection> deniedSelections = new LinkedHashMap<String, MctSelection>();

    @Inject
    public MarshmallowPermissionHelper() {
    }

    /** Starts a new check: the denied selections of an earlier one are dropped. */
    public synchronized void checkPermissions() {
        deniedSelections.clear();
    }

    public synchronized void addDeniedSelection(String key, MctSelection selection) {
        deniedSelections.put(key, selection);
    }

    /** The missing permissions were granted, so nothing stays denied. */
    public synchronized void onPermissionsGranted() {
        deniedSelections.clear();
    }
}

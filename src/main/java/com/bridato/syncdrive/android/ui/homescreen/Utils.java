/*
 * Reads backup progress flags from SharedPreferences for the home screen.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import android.content.SharedPreferences;

import com.bridato.syncdrive.android.model.Constants;

public class Utils implements Constants {

    /**
     * True only if backup_status holds a value other than -1 and initial_sync_key exists; a stored
     * -1 counts as no status.
     */
    public static boolean hasCompletedInitialBackup(SharedPreferences sharedPreferences) {
        final int status = sharedPreferences.getInt("backup_status", -1);
        final boolean containsLastInitialSyncKey = sharedPreferences.contains("initial_sync_key");
        return status != -1 && containsLastInitialSyncKey;
    }
}

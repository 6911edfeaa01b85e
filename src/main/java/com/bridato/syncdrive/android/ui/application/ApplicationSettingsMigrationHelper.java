/*
 * Runs a one-time migration of settings left by an older install. migrateSettings acts only when
 * ASDK is enabled but not exclusive and the attempt flag is unset. It opens three legacy
 * preference files and uses isUpgradeFromOldVersion to confirm an upgrade, then validates the
 * stored login values. On success it copies a few keys into the default preferences, marks the
 * user as authenticated and logged in, and turns the sync selection from readOldSyncSettings into
 * sync settings; on failure it clears authentication. The legacy preference fields are set only
 * during that call, and the attempt flag is written at the end of the branch so later starts skip
 * migration.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.LabConfigHelper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.TimerManager;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;

/**
 * Migrates the settings of an older app version into the current preferences.
 */

@Singleton
public class ApplicationSettingsMigrationHelper {
    private final Context context;
    private final Log log;
    private final PreferencesEndPoint preferencesEndPoint;
    private final AuthenticationStorage authenticationStorage;
    private final ApiConfigManager apiConfigManager;
    private final PreferenceManager preferenceManager;
    private final SyncConfigurationPrefHelper syncConfigPrefHelper;
    private final TimerManager timerManager;
    /**
     * These three references are opened at the start of a migration and set back to null at its
     * end.
     */
    private SharedPreferences contextTokenPrefs;
    private SharedPreferences generalPrefs;
    private LabConfigHelper labConfigHelper;
    private SharedPreferences legacyPrefs;

    /**
     * Indexed by the child index of legacy sync group 1: 0 is photos, 1 videos, 2 music and 3
     * documents.
     */
    public static final String[] syncTypeKeys = new String[]{
            "photos.sync",
            "videos.sync",
            "music.sync",
            "document.sync"
    };

    @Inject
    public ApplicationSettingsMigrationHelper(Context context, Log log,
                                              PreferencesEndPoint preferencesEndPoint,
                                              AuthenticationStorage authenticationStorage,
                                              ApiConfigManager apiConfigManager,
                                              PreferenceManager preferenceManager,
                                              SyncConfigurationPrefHelper syncConfigPrefHelper,
                                              TimerManager timerManager,
                                              LabConfigHelper labConfigHelper) {
        this.context = context;
        this.log = log;
        this.preferencesEndPoint = preferencesEndPoint;
        this.authenticationStorage = authenticationStorage;
        this.apiConfigManager = apiConfigManager;
        this.preferenceManager = preferenceManager;
        this.syncConfigPrefHelper = syncConfigPrefHelper;
        this.timerManager = timerManager;
        this.labConfigHelper = labConfigHelper;
    }


    public final void migrateSettings() {
        Resources res = context.getResources();
        boolean isAsdkEnabled = res.getBoolean(R.bool.asdk_enabled);
        boolean isAsdkOnly = res.getBoolean(R.bool.asdk_only);
        // Example: asdk_enabled true and asdk_only false gives true; any other combination skips
        // migration entirely.
        final boolean isNavigationalConfig = isAsdkEnabled && !isAsdkOnly;

        // prevent more than one attempt for migrating the app configs
        boolean attemptDone = isNavigationalConfig
                && preferencesEndPoint.getBoolean2("app_settings_migration_attempt_done");

        if (isNavigationalConfig && !attemptDone) {
            contextTokenPrefs = context.getSharedPreferences("ContextTokenPref",
                    Context.MODE_PRIVATE);
            generalPrefs = context.getSharedPreferences("GeneralPref",
                    Context.MODE_PRIVATE);
            legacyPrefs = context.getSharedPreferences("null",
                    Context.MODE_PRIVATE);

            if (isUpgradeFromOldVersion()) {
                // get preferences stored by the old version
                String contextToken = contextTokenPrefs.getString("ContextToken", "");
                String userId = generalPrefs.getString("UserID", "");
                String clientVersion = generalPrefs.getString(
                        "snc_client_version_key", "");
                String opco = generalPrefs.getString("opcokey", "");
                String isUserLogInStatus = generalPrefs.getString("user_login_status_key", "");
                Object[] array = new Object[]{contextToken, userId, clientVersion, opco,
                        isUserLogInStatus};

                // parseBoolean is case-insensitive: an empty status or "true" passes, while
                // "false" or any other text such as "yes" fails validation.
                boolean isUserLoggedIn = Boolean.parseBoolean(isUserLogInStatus);
                boolean isLogInValidated = (isUserLoggedIn
                        || TextUtils.isEmpty(isUserLogInStatus)) ? true : false;

                boolean isMigrationValid = !TextUtils.isEmpty(contextToken)
                        && !TextUtils.isEmpty(userId)
                        && !TextUtils.isEmpty(clientVersion)
                        && !TextUtils.isEmpty(opco)
                        && isLogInValidated;

                // Both runtime counters are reset whether or not the legacy values are valid.
                preferenceManager.setLegacyRuntimeCounter(0);
                preferenceManager.setUiRuntimeCounter(0);

                if (isMigrationValid) {
                    String label = labConfigHelper.getPrimaryLabel();
                    array = new Object[]{label};
                    apiConfigManager.setConfigOverride(label);

                    SharedPreferences defaultPrefs = preferencesEndPoint.getSharedPreferences();

                    // if application settings are not empty and not in sync with default settings
                    if (!legacyPrefs.getAll().isEmpty()
                            && !legacyPrefs.getAll().equals(defaultPrefs.getAll())) {
                        // Each key is copied only when the default preferences lack it, so
                        // existing current values win; missing legacy values default to false, 0
                        // or an empty string.
                        if (!defaultPrefs.contains("not_first_run")) {
                            preferencesEndPoint.putBoolean("not_first_run",
                                    legacyPrefs.getBoolean("not_first_run", false));
                        }
                        if (!defaultPrefs.contains("applicationCrashed")) {
                            preferencesEndPoint.putBoolean("applicationCrashed",
                                    legacyPrefs.getBoolean("applicationCrashed", false));
                        }
                        if (!defaultPrefs.contains("onlineStorageAll")) {
                            preferencesEndPoint.putLong("onlineStorageAll",
                                    legacyPrefs.getLong("onlineStorageAll", 0));
                        }
                        if (!defaultPrefs.contains("onlineStorageUsed")) {
                            preferencesEndPoint.putLong("onlineStorageUsed",
                                    legacyPrefs.getLong("onlineStorageUsed", 0));
                        }
                        if (!defaultPrefs.contains("lastIMSI")) {
                            preferencesEndPoint.putString("lastIMSI",
                                    legacyPrefs.getString("lastIMSI", ""));
                        }

                        // delete other non-migrated prefs
                        legacyPrefs.edit().clear().commit();
                    }

                    authenticationStorage.markAuthenticatedOnce();

                    preferencesEndPoint.putBoolean("repoandfoldercreatedkey", false);

                    preferencesEndPoint.putBoolean("home_screen_ever_shown", true);

                    authenticationStorage.setLoggedIn(true);

                    // iterate settings from legacy file to merge it on default
                    SparseBooleanArray[] oldSyncSettings = readOldSyncSettings();
                    if (oldSyncSettings != null) {
                        syncConfigPrefHelper.setSettingsMigrated(true);
                        // Group 2, child 0 holds the master sync switch; an absent entry reads as
                        // false.
                        final boolean isSync = oldSyncSettings[2].get(0);
                        array = new Object[]{isSync};
                        if (isSync) {
                            // Manual unless group 0's first key is 1. Example: group 0 holding {1:
                            // true} writes false to "is.wifi.on", and an empty group 0 writes
                            // true.
                            boolean isManual = (oldSyncSettings[0].size() > 0
                                    && oldSyncSettings[0].keyAt(0) == 1) ? false : true;
                            syncConfigPrefHelper.setSettingBoolean("is.wifi.on", isManual);
                            // adds only checked auto-sync types
                            for (int i = 0; i < oldSyncSettings[1].size(); i++) {
                                int key = oldSyncSettings[1].keyAt(i);
                                array = new Object[]{key};
                                // Keys outside 0 to 3 have no matching sync type and are ignored.
                                if (key >= 0 && key < syncTypeKeys.length) {
                                    String syncTypeKey = syncTypeKeys[key];
                                    array = new Object[]{syncTypeKey};
                                    syncConfigPrefHelper.setSettingBoolean(syncTypeKey, true);
                                } else {
                                    array = new Object[]{key};
                                }
                            }
                        } else {
                            // Legacy sync was off, so any scheduled alarm is cancelled.
                            timerManager.cancelAlarm();
                        }
                    }
                } else {
                    // not fulfill by upgrade flow conditions, so set logout flag
                    authenticationStorage.clear();
                    authenticationStorage.setLoggedIn( false);
                }
            }

            // release shared preferences
            contextTokenPrefs = null;
            // Dropping the references keeps these legacy preference objects from outliving the
            // migration.
            generalPrefs = null;
            legacyPrefs = null;

            // mark application settings attempt done, to prevent runtime migration
            preferencesEndPoint.putBoolean("app_settings_migration_attempt_done",
                    true);
        }
    }


    /**
     * Checks that the old settings file exists while no current settings are present.
     */
    private boolean isUpgradeFromOldVersion() {
        // Despite the name, this becomes true when current settings exist, meaning an opco code is
        // set or home_screen_ever_shown is stored; the file check is then skipped and the method
        // returns false.
        boolean areSharedPreferencesEmpty = false;
        if (!TextUtils.isEmpty(apiConfigManager.getOpcoCode())) {
            areSharedPreferencesEmpty = true;
        } else {
            SharedPreferences preferences = preferencesEndPoint.getSharedPreferences();
            if (preferences.contains("home_screen_ever_shown")) {
                areSharedPreferencesEmpty = true;
            }
        }

        boolean oldConfigExists = false;
        if (!areSharedPreferencesEmpty) {
            try {
                String[] fileList = context.fileList();
                // Arrays.binarySearch needs a sorted array, so the file list is sorted first.
                Arrays.sort(fileList);
                oldConfigExists = (Arrays.binarySearch(fileList, "configSyncPreferences.txt") >= 0);
            } catch (Exception e) {
                ;
            }
        }

        // know if preferences were just put or was installed on an older version
        boolean isUpgrade = oldConfigExists && !areSharedPreferencesEmpty;
        Object[] array = new Object[]{isUpgrade, oldConfigExists, areSharedPreferencesEmpty};
        return isUpgrade;
    }


    /**
     * Reads a serialized list of group and child pairs and builds three sparse arrays indexed by
     * group, each marking its children true. Example: pairs (2,0), (1,0) and (1,3) give sync on
     * with photos and documents selected. It returns null when the file can't be opened or holds a
     * null list. A failure while filling, such as a group outside 0 to 2, returns the entries put
     * so far.
     */
    private SparseBooleanArray[] readOldSyncSettings() {
        SparseBooleanArray[] array = null;

        FileInputStream fis = null;
        OldSettingsObjectInputStream is = null;
        try {
            fis = context.openFileInput("configSyncPreferences.txt");
            is = new OldSettingsObjectInputStream(fis);

            ArrayList<setBooleanIndexes> mSetIndexes = (ArrayList<setBooleanIndexes>) is.readObject();
            if (mSetIndexes != null) {
                array = new SparseBooleanArray[3];
                array[1] = new SparseBooleanArray(3);
                array[0] = new SparseBooleanArray(1);
                array[2] = new SparseBooleanArray(1);
                for (int i = 0; i < mSetIndexes.size(); i++) {
                    setBooleanIndexes setIndexes = mSetIndexes.get(i);
                    if (setIndexes != null) {
                        Object[] array2 = new Object[]{i, setIndexes.group, setIndexes.child};
                        array[setIndexes.group].put(setIndexes.child, true);
                    }
                }
            }
        } catch (Exception ex) {
            Object[] resArray = new Object[]{ex.toString()};
        } finally {
            // Both streams are closed without throwing, whether or not reading succeeded.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fis);
        }

        return array;
    }
}

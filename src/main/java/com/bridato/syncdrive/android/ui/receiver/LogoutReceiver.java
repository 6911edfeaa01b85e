/*
 * Carries out logout requests sent as a broadcast whose action is the package name plus ".LOGOUT".
 * It acts only when the cert_bytes extra passes PackageSignatureHelper.matchesSignature. Boolean
 * extras pick one of four modes, checked in order: standalone_logout, app_logout_and_relogin,
 * media_logout_and_relogin, then a plain logout. The first three run a logout task with a
 * ResultReceiver, whose callback updates preferences and relaunches the app's launcher activity.
 * The plain logout passes no receiver. The standalone mode saves the selected data classes as a
 * comma-separated string in the NAB preferences, and the media mode reads that string back into
 * the settings table and then clears it.
 */
package com.bridato.syncdrive.android.ui.receiver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import javax.inject.Inject;

public class LogoutReceiver extends InjectedBroadcastReceiver {

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    SyncDrive mSyncDrive;

    @Inject
    NabManager mNabManager;

    @Inject
    NabUiUtils mNabUiUtils;

    @Inject
    LogOutTaskFactory mLogOutTaskFactory;

    @Inject
    Log mLog;

    @Inject
    PreferencesEndPoint mPep;

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    @Inject
    NabUtil mNabUtil;

    @Inject
    IntentActivityManager mInjectIntentActivityManager;

    @Inject
    PackageNameHelper mPackageNameHelper;

    @Inject
    PackageSignatureHelper mPackageSignatureHelper;

    @Inject
    BaseActivityUtils mBaseActivityUtils;

    public LogoutReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);
        // Matching ignores case. For a package named a.b, the expected action is a.b.LOGOUT, and
        // any other action is ignored.
        if (intent.getAction().equalsIgnoreCase(mPackageNameHelper.getPackageName()+".LOGOUT")) {
            byte[] moduleSignature = intent.getByteArrayExtra("cert_bytes");
            if (mPackageSignatureHelper.matchesSignature(moduleSignature)) {
                getClass().getName();
                // Standalone logout wins over the relogin extras; those are read only when this
                // one is false.
                boolean isStandaloneLogout = intent.getBooleanExtra("standalone_logout", false);
                if (isStandaloneLogout) {
                    // The selection is stored under selected_dataclasses before the logout task
                    // starts. commit() writes it at once, and the media relogin path reads the
                    // same key.
                    String dataClasses = getSelectedDataClasses(context);
                    SharedPreferences.Editor editor = mNabUiUtils.getNabPreferences().edit();
                    editor.putString("selected_dataclasses", dataClasses);
                    editor.commit();
                    // A ResultReceiver built with a null Handler runs onReceiveResult on whichever
                    // thread sends the result.
                    mLogOutTaskFactory.createLogOutTask(context, true, new ResultReceiver(null) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            // After the logout, contact sync is switched on, the account is marked
                            // deactivated, sync keys are disabled, and the quick start status is
                            // set to 1.
                            mSyncConfigurationPrefHelper.setSettingBoolean("contacts.sync", true);
                            mAuthenticationStorage.setAccountDeactivated(true);
                            mSyncConfigurationPrefHelper.disableSyncKeys(true);
                            mPep.putInt("quick_start_view_status", 1);
                            // Restarts the app at its launcher entry through the application
                            // context, so the relaunch does not depend on the receiver's
                            // short-lived context.
                            Intent gtfu = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
                            gtfu.addCategory(Intent.CATEGORY_LAUNCHER);
                            // FLAG_ACTIVITY_CLEAR_TASK is added only above Honeycomb. On those
                            // devices the existing task is wiped, so the launcher starts from an
                            // empty back stack; older devices just get a new task.
                            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB ) {
                                gtfu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                gtfu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                            context.getApplicationContext().startActivity(gtfu);
                        }
                    }, false).execute();
                } else {
                    boolean autouploadAndReSync = intent.getBooleanExtra("app_logout_and_relogin", false);
                    if (autouploadAndReSync) {
                        // Reactivates the account and drops the stored account status code before
                        // logging out, so the relaunched app does not start as deactivated.
                        resetAccountStatus();
                        mLogOutTaskFactory.createLogOutTask(context, true, new ResultReceiver(null) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                super.onReceiveResult(resultCode, resultData);
                                getClass().getName();
                                StringBuilder sb = new StringBuilder("onReceiveResult Invoked for ");
                                sb.append(resultCode);
                                Intent gtfu = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
                                gtfu.addCategory(Intent.CATEGORY_LAUNCHER);
                                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB ) {
                                    gtfu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                } else {
                                    gtfu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }
                                context.getApplicationContext().startActivity(gtfu);
                            }
                        }, true).execute();
                    } else {
                        boolean syncmedia = intent.getBooleanExtra("media_logout_and_relogin", false);
                        if (syncmedia) {
                            // Clears the deactivated flag and status code the same way as the
                            // auto-upload relogin path.
                            resetAccountStatus();
                            mLogOutTaskFactory.createLogOutTask(context, true, new ResultReceiver(null) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    SharedPreferences nabPreferences = mNabUiUtils.getNabPreferences();
                                    String selectedDataString = nabPreferences.getString("selected_dataclasses", null);
                                    // A null or blank saved string skips the restore. This happens
                                    // when nothing was selected, since getSelectedDataClasses then
                                    // returns an empty string.
                                    if (selectedDataString != null && selectedDataString.trim().length() > 0) {
                                        // Each comma-separated type is written back as a setting
                                        // with value 1. For example, "contacts,calendar" gives two
                                        // updates, one for each name.
                                        String[] selectedDatalClasses = selectedDataString.split(",");
                                        for (String dataClassType : selectedDatalClasses) {
                                            ContentValues statusValues = new ContentValues();
                                            statusValues.put("name", dataClassType);
                                            statusValues.put("value", 1);

                                            SettingsTable.updateSettingByName(context.getContentResolver(), dataClassType, statusValues);
                                        }
                                    }
                                    SharedPreferences.Editor editor = nabPreferences.edit();
                                    // Storing null under a SharedPreferences key removes it, so
                                    // the saved selection is used only once.
                                    editor.putString("selected_dataclasses", null);
                                    editor.commit();
                                    mPep.putInt("quick_start_view_status", 1);
                                    mSyncConfigurationPrefHelper.setSettingBoolean("contacts.sync", true);
                                    Intent gtfu = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
                                    gtfu.addCategory(Intent.CATEGORY_LAUNCHER);
                                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB ) {
                                        gtfu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    } else {
                                        gtfu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }
                                    context.getApplicationContext().startActivity(gtfu);
                                }
                            }, false).execute();
                        } else {
                            // A plain logout passes false and no ResultReceiver, so no preferences
                            // change and no relaunch happens in this receiver.
                            mLogOutTaskFactory.createLogOutTask(context, false, null).execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins the type of every selected DataClass with commas in array order. For example,
     * selections true, false, true for types a, b, c give "a,c". With nothing selected it returns
     * "".
     */
    private String getSelectedDataClasses(Context context) {
        DataClass[] mDataClasses = DataClass.getDataClasses(context, mApiConfigManager, mBaseActivityUtils, mAuthenticationStorage, mSyncDrive, mNabManager, false);
        StringBuilder selectedDataClasses = new StringBuilder();
        for (int i = 0; i < mDataClasses.length; i++) {
            if (mDataClasses[i].selected) {
                if (selectedDataClasses.length() > 0 && i < mDataClasses.length) {
                    selectedDataClasses.append(",");
                }
                selectedDataClasses.append(mDataClasses[i].type);
            }
        }
        return selectedDataClasses.toString();
    }

    private void resetAccountStatus() {
        // Marks the account active again and removes dvAccountStatusCode from the NAB preferences,
        // committing synchronously.
        mAuthenticationStorage.setAccountDeactivated(false);
        SharedPreferences pref = mNabUiUtils.getNabPreferences();
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("dvAccountStatusCode");
        editor.commit();
    }
}

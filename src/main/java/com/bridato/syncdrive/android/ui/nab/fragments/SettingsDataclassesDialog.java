/*
 * A screen for choosing which data types to back up and saving those choices; it runs either as a
 * dialog or embedded in an activity. onCreateView loads the DataClass array and binds it to a list
 * adapter, selecting every entry on first use. Checkbox and row clicks then edit the shared
 * dataClasses_data array in place. onOk uses buildPermissions to gather missing runtime
 * permissions and launches a permission screen with request code 8 if any are needed; otherwise it
 * goes straight to okAfterPermissionCheck, which writes the settings on a background task and then
 * notifies a hosting SettingsContainer, dismisses the dialog or redirects home. Contacts and
 * photos auto-sync states are sampled before and after each save, so a reporting event is sent
 * only when one of them changed.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.model.analytics.adobe.AdobeAnalytics;
import com.bridato.syncdrive.android.model.appfeedback.AppFeedback;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.r2g.R2GIntentHandler;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractLauncherActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.adapters.SelectDataClassesAdapter;
import com.bridato.syncdrive.android.ui.nab.adapters.SelectDataClassesAdapter$DataClasseHolder;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.permission.SettingsPermissions;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.NabAccount;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class SettingsDataclassesDialog extends AbsSettingsDialogFragment<AbstractLauncherActivity> implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "SettingsDataclassesDialog";
    @Inject
    protected ActivityLauncher mActivityLauncher;
    /**
     * Selection state shared by the adapter, the click listeners, the permission checks and the
     * save. It is replaced as a whole in onCreateView and in the tablet branch of dismiss.
     */
    DataClass[] dataClasses_data;
    /**
     * Accounts returned by the activity with request code 2. While null, the save leaves the sync
     * manager's account list untouched.
     */
    private Parcelable[] accounts;
    @Inject
    ApiConfigManager mApiConfigManager;
    @Inject
    BaseActivityUtils mBaseActivityUtils;
    @Inject
    AuthenticationStorage mAuthenticationStorage;
    /**
     * Read from the "sign_up_object_13_5" argument and handed to the adapter; stays null without
     * arguments.
     */
    private SignUpObject signUpObject;
    @Inject
    SyncDrive mSyncDrive;
    @Inject
    Log mLog;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    IntentActivityManager mIntentActivityManager;
    @Inject
    protected AdobeAnalytics adobeAnalytics;
    @Inject
    PermissionManager mPermissionManager;
    /**
     * Set only through setStartBackupOnSave and read only by redirectToHome.
     */
    boolean startBackupOnSave;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    ToastFactory mToastFactory;
    @Inject
    NabManager mNabManager;
    @Inject
    NabUtil mNabUtil;
    @Inject
    PreferenceManager mPreferenceManager;
    @Inject
    NabUiUtils mNabUiUtils;
    @Inject
    InstrumentationManager mInstrumentationManager;
    /**
     * Created in onPreExecute only when an activity is attached, so onPostExecute must null-check
     * it.
     */
    Dialog mProgressBar;
    private SelectDataClassesAdapter dataclassAdapter;
    @Inject
    SyncUtils mSyncUtils;
    /**
     * Recreated in each onCreateView; buildPermissions clears and refills it before each
     * permission check.
     */
    private SettingsPermissions mSettingsPermissions;
    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
    /**
     * Auto-sync snapshot taken before a save by setBooleanForPhotoAndContactForReporting and
     * compared after it by checkingBooleanValuesForReporting.
     */
    private boolean isContactSync = false;
    private boolean isphotoSync = false;
    /**
     * Set when any settings write throws. onPostExecute then skips the success toast and all
     * navigation, so the screen stays open.
     */
    private boolean mSettingsSaveFailed = false;
    public SettingsDataclassesDialog() {
    }

    /**
     * The tag is forwarded unchanged to the base dialog fragment.
     */
    public SettingsDataclassesDialog(String aTag) {
        super(aTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.de, null);
        mSettingsPermissions = new SettingsPermissions();
        final boolean dialog = getShowsDialog();
        /** EVENT TRACKING TO ADOBE ANALYTIC **/
        if (canRedirectToHome()) {
            adobeAnalytics.trackSettingsWhatToBackup();
        }
        boolean isPanelNavigation = false;
        // With "ok_button_only" set, the up arrow is hidden and a boolean resource becomes
        // isPanelNavigation for DataClass.getDataClasses; otherwise that value stays false.
        if (getArguments() != null) {
            signUpObject = getArguments().getParcelable("sign_up_object_13_5");
            if (getArguments().getBoolean("ok_button_only")) {
                if (mActivity != null) {
                    mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                isPanelNavigation = getResources().getBoolean(com.bridato.syncdrive.android.ui.R.bool.x);
            }
        }
        dataClasses_data = DataClass.getDataClasses(mActivity, mApiConfigManager, mBaseActivityUtils, mAuthenticationStorage, mSyncDrive, mNabManager, isPanelNavigation);
        // The flag stays false until setActioned runs from a save, cancel or back press, so until
        // then every data class is shown selected regardless of stored settings.
        if (!mPreferencesEndPoint.getBoolean2("dataclass_settings_actioned")) {
            enableAllDataClassOnStartUp();
        }

        // The adapter holds the same array object, so selection changes made here are seen by it
        // after notifyDataSetChanged.
        dataclassAdapter = new SelectDataClassesAdapter(mActivity, this, mBaseActivityUtils, mNabUtil,
                R.layout.aQ, dataClasses_data, this, dialog, false, true, mActivityLauncher, signUpObject, mSyncDrive, mPreferenceManager);
        CloudSDK.getInstance().getSDKInfo().getSupportedDataClasses();
        final ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setAdapter(dataclassAdapter);
        list.setOnItemClickListener(this);

        // Dialog mode uses narrower padding and hides a view. Embedded mode shows a button bar
        // whose buttons all report clicks to this fragment.
        if (getShowsDialog()) {
            list.setPadding(5, 0, 0, 0);
            view.findViewById(R.id.nO).setVisibility(View.GONE);
        } else {
            list.setPadding(10, 0, 10, 5);
            view.findViewById(R.id.bW).setVisibility(View.VISIBLE);
            // && binds before ||, so the buttons are swapped for a single one when
            // "ok_button_only" is true or the R2G flag is on. Clearing the R2G flag right after
            // makes it affect this display only.
            boolean hideButtons = getArguments() != null && getArguments().getBoolean("ok_button_only") || R2GIntentHandler.isEnabled(getActivity());
            R2GIntentHandler.setEnabled(getActivity(), false);
            if (hideButtons) {
                view.findViewById(android.R.id.button1).setVisibility(View.GONE);
                view.findViewById(android.R.id.button2).setVisibility(View.GONE);
                view.findViewById(android.R.id.button3).setVisibility(View.VISIBLE);
                View okButton = view.findViewById(android.R.id.button3);
                okButton.setOnClickListener(this);
            } else {
                view.findViewById(android.R.id.button1).setOnClickListener(this);
                view.findViewById(android.R.id.button2).setOnClickListener(this);
            }
        }
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        // Each checkbox is expected to carry its DataClass as its tag.
        DataClass dataclass = (DataClass) btn.getTag();
        dataclass.selected = isChecked;
        // Unchecking contacts also unchecks the "google.contacts.sync" entry. Checking contacts
        // does not reselect it.
        if ("contacts.sync".equals(dataclass.type)) {
            if (!isChecked) {
                for (DataClass otherDataClass : dataClasses_data) {
                    if ("google.contacts.sync".equals(otherDataClass.type)) {
                        otherDataClass.selected = false;
                    }
                }
            }
        }
        dataclassAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object holder = view.getTag();
        // A row tap toggles the row's checkbox and copies its state into the array. The list
        // position is used directly as the array index, so rows must keep array order. Rows
        // without a holder tag are ignored.
        if (holder != null && holder instanceof SelectDataClassesAdapter$DataClasseHolder) {
            ((SelectDataClassesAdapter$DataClasseHolder) holder).cbxSelected.toggle();
            dataClasses_data[position].selected = ((SelectDataClassesAdapter$DataClasseHolder) holder).cbxSelected.isChecked();
        }
    }

    @Override
    public void onOk() {
        // Permissions are checked only when canUseFeatureOnSdk is true. Request code 8 is what
        // onActivityResult waits for before continuing the save.
        if (mApiConfigManager.canUseFeatureOnSdk()) {
            buildPermissions();
            if(mSettingsPermissions.getRequiredPermissionsCount() > 0) {
                mActivityLauncher.launchPermissionActivity(getActivity(), 8, 1, true, 12, mSettingsPermissions);
            } else {
                okAfterPermissionCheck();
            }
        } else {
            okAfterPermissionCheck();
        }
    }

    public void okAfterPermissionCheck() {
        // The save runs off the UI thread, with the current array passed as the single execute
        // parameter.
        new AsyncTask(mLog) {
            @Override
            protected Object doInBackground(Object[] params) {
                // params[0] is the DataClass[] supplied to execute below.
                DataClass[] dataClass = (DataClass[]) params[0];
                onDataClassSettingUpdated(dataClass);
                return null;
            }

            @Override
            protected void onPreExecute() {
                FragmentActivity activity = getActivity();
                if(activity != null) {
                    // The progress dialog cannot be cancelled, so the user cannot leave during the
                    // save.
                    mProgressBar = mDialogFactory.createPlainProgressDialog(activity, false, null, null);
                    mProgressBar.setCancelable(false);
                    mDialogFactory.showDialogOnUiThread(activity, mProgressBar);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                Activity activity = getActivity();
                if(activity != null) {
                    // The toast appears only on success, but the progress dialog is dismissed
                    // either way.
                    if (!mSettingsSaveFailed) {
                        mToastFactory.makeToast(activity.getString(R.string.rA), Toast.LENGTH_SHORT).show();
                    }
                    if (mProgressBar != null) {
                        mProgressBar.dismiss();
                    }
                }
                // On failure nothing more happens, leaving the selections on screen for another
                // try.
                if (mSettingsSaveFailed) {
                    return;
                }
                // A hosting container receives the array as it was saved, including any
                // permission-based unselections.
                if (activity instanceof SettingsContainer) {
                    ((SettingsContainer) activity).onDataClassSettingUpdated(dataClasses_data);
                }
                // A dialog simply dismisses. Embedded, redirectToHome runs first, so the result is
                // set before any finish. The activity then finishes when the redirect flag is set
                // or on phone UI; on a tablet without the flag it stays.
                if (getShowsDialog()) {
                    dismiss();
                } else {
                    redirectToHome();
                    if (canRedirectToHome() || !mBaseActivityUtils.isTabletUi()) {
                        if(activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        }.execute(new DataClass[][]{dataClasses_data});
    }

    private void buildPermissions() {
        // Clearing prevents permissions gathered on an earlier Ok press from carrying over.
        mSettingsPermissions.clear();
        for (DataClass data : dataClasses_data) {
            // Unselected classes need no permission.
            if (!data.selected) {
                continue;
            }
            // The branches are exclusive per entry, so each selected type checks only the
            // permission group it maps to. For example, "photos.sync" only ever checks storage.
            if (!mPermissionManager.hasStoragePermissions()
                    && ("videos.sync".equals(data.type)
                    || "music.sync".equals(data.type)
                    || "photos.sync".equals(data.type)
                    || "document.sync".equals(data.type)
                    || "settings".equals(data.type))){
                mSettingsPermissions.addPermission(PermissionConstant.STORAGE_PERMISSIONS);
            } else if(!mPermissionManager.hasContactsPermission()
                    && "contacts.sync".equals(data.type)) {
                mSettingsPermissions.addPermission(PermissionConstant.CONTACT_PERMISSIONS);
            } else if(!mPermissionManager.hasSmsPermissions()
                    && "messages.sync".equals(data.type)) {
                mSettingsPermissions.addPermission(PermissionConstant.SMS_PERMISSIONS);
            } else if (!mPermissionManager.hasPhoneStatePermissions()
                    && "calllogs.sync".equals(data.type)) {
                mSettingsPermissions.addPermission(PermissionConstant.PHONE_STATE_PERMISSIONS);
            }
        }
    }

    @Override
    public void dismiss() {
        // Within a container, phone UI dismisses normally. Tablet UI keeps the panel and reloads
        // the selection from stored settings, discarding unsaved edits; the reload always passes
        // false for panel navigation. A non-container embedded screen finishes its activity with
        // RESULT_CANCELED.
        if (mActivity instanceof SettingsContainer) {
            if (!mBaseActivityUtils.isTabletUi()) {
                super.dismiss();
            } else {
                dataClasses_data = DataClass.getDataClasses(mActivity, mApiConfigManager, mBaseActivityUtils, mAuthenticationStorage, mSyncDrive, mNabManager,false);
                dataclassAdapter.resetToOldData(dataClasses_data);
            }
        } else if (!this.getShowsDialog() && mActivity != null) {
            mActivity.setResult(Activity.RESULT_CANCELED);
            mActivity.finish();
        }
        // The container is told of the dismissal in both container branches, including the tablet
        // reload.
        if (mActivity instanceof SettingsContainer) {
            ((SettingsContainer) mActivity).onDialogDismissed();
        }
    }

    /**
     * update selected dataclasses in the settings.
     *
     * @param dataclasses : selected dataclass list.
     */
    final void onDataClassSettingUpdated(DataClass[] dataclasses) {
        // The flag is set even if writes fail below, so later displays no longer force every class
        // selected.
        setActioned();
        // Reset on each save so an earlier failure does not linger.
        mSettingsSaveFailed = false;
        boolean hasAnyAutoSelected = false;
        // Snapshot taken before any write, for comparison at the end.
        setBooleanForPhotoAndContactForReporting();

        for (DataClass dataclass : dataclasses) {
            try {
                // Without an activity the main setting is skipped. The photo update below then
                // throws inside its try, which marks the save as failed.
                if (mActivity != null) {
                    Settings.createOrUpdateSetting(mActivity.getContentResolver(), dataclass.type, dataclass.selected ? 1 : 0);
                    // Runs only when a class goes from unselected to selected.
                    if (!dataclass.previousSelectedState && dataclass.selected) {
                        AppFeedback.noOpStatic();
                    }
                }
            } catch (Exception ee) {
                mSettingsSaveFailed = true;
                new StringBuilder("Unable to create or update settings : ").append(ee.getMessage());
            }
            // The flag accumulates in array order, so at the contacts entry it reflects only that
            // entry and earlier ones. Example: if an earlier photos entry is selected, contacts
            // auto-sync follows contacts' instantUpload even when contacts itself is unselected.
            // If contacts comes first and is unselected, auto-sync is switched off even when later
            // classes are selected.
            if (dataclass.selected) {
                hasAnyAutoSelected = true;
            }

            if ("photos.sync".equals(dataclass.type)) {
                ContentValues photoSettings = new ContentValues();
                photoSettings.put("name", "instant.photo.upload");
                // A negative instantUpload is stored as 0.
                photoSettings.put("value", dataclass.instantUpload >= 0 ? dataclass.instantUpload : 0);
                try {
                    SettingsTable.updateSettingByName(mActivity.getContentResolver(), "instant.photo.upload", photoSettings);
                } catch (Exception ec) {
                    mSettingsSaveFailed = true;
                    new StringBuilder("Unable to update photo settings : ").append(ec.getMessage());
                }
            } else if ("contacts.sync".equals(dataclass.type)) {

                try {
                    if (hasAnyAutoSelected) {
                        // The sync manager and the stored preference are given the same value, so
                        // they agree.
                        mNabManager.getSyncManager().setAutoSync(isInstantUploadEnabled(dataclass), null);
                        mPreferenceManager.setContactsAutoSyncEnabled(isInstantUploadEnabled(dataclass));
                    } else {
                        mNabManager.getSyncManager().setAutoSync(false, null);
                    }
                } catch (RuntimeException ee1) {
                    (new Object[1])[0] = ee1;
                }
            }
        }

        // After the loop the flag is true if any class at all is selected.
        if (mNabUiUtils.isCloudAccountCreated()) {
            mNabUiUtils.enableSyncInSettings(hasAnyAutoSelected);
        }

        // collect the names of the selected dataclasses
        if (dataClasses_data != null) {
            // Builds the prefix before the first dot of each selected type, comma separated.
            // Example: "photos.sync" and "contacts.sync" give "photos,contacts," and the trailing
            // comma is then removed. Types without a dot, such as "settings", are left out.
            StringBuilder classNames = new StringBuilder();

            for (int i = 0; i < dataClasses_data.length; i++) {
                if (dataClasses_data[i].selected) {
                    String name = dataClasses_data[i].type;
                    if (!TextUtils.isEmpty(name) && name.indexOf(".") != -1) {
                        classNames.append(name.substring(0, name.indexOf(".")));
                        classNames.append(",");
                    }
                }
            }
            int end = classNames.lastIndexOf(",");

            if (classNames.length() > 0 && end != -1 && end < classNames.length()) {
                int comma = classNames.lastIndexOf(",");
                // Removes only the final comma; commas between names stay.
                classNames.deleteCharAt(comma);
            }
            // Reports a page start named "SettingsWhatToBackup" after each save that has a data
            // array.
            mInstrumentationManager.startPage("SettingsWhatToBackup");
        }
        // update accounts enable flags
        if(accounts != null) {
            // Each Parcelable is cast to NabAccount. A mismatched type raises a
            // ClassCastException, which the RuntimeException catch absorbs, and the sync accounts
            // are then not updated.
            try {
                ArrayList<NabAccount> nabAccounts = new ArrayList<>(accounts.length);
                for(Parcelable acc : accounts) {
                    nabAccounts.add((NabAccount) acc);
                }
                mNabManager.getSyncManager().setSyncAccounts(nabAccounts);
            } catch (RuntimeException ne) {
                (new Object[1])[0] = ne;
            }

        }
        // Compares the post-save state with the snapshot taken at the start.
        checkingBooleanValuesForReporting();
    }

    /**
     * @param dataclass : single dataclass.
     * @return true if dataclass is to be uploaded automatically.
     */
    private boolean isInstantUploadEnabled(DataClass dataclass) {
        // Only exactly 1 counts as enabled; values such as 0, -1 or 2 give false.
        return (dataclass.instantUpload == 1) ? true : false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling counts as actioned, so the next display shows stored selections instead of
        // all selected.
        setActioned();
        if (mActivity instanceof SettingsContainer) {
            ((SettingsContainer) mActivity).onDialogDismissed();
        }
    }

    @Override
    protected boolean onBackKeyPressed() {
        // Back marks the settings as actioned except in "ok_button_only" mode, where the
        // all-selected default keeps applying.
        if (getArguments() == null || !getArguments().getBoolean("ok_button_only")) {
            setActioned();
        }
        if (mActivity instanceof SettingsContainer) {
            ((SettingsContainer) mActivity).onDialogBackKeyPressed();
        }
        // Returns false in every case, after notifying any container.
        return false;
    }

    /**
     * Marks the dataclass settings as actioned.
     */
    private void setActioned() {
        // Writes the preference only when it is not already set, so repeat calls cost a read only.
        if (!mPreferencesEndPoint.getBoolean2("dataclass_settings_actioned")) {
            mPreferencesEndPoint.putBoolean("dataclass_settings_actioned", true);
        }
    }

    @Override
    protected void onShown() {
        if (mActivity instanceof SettingsContainer) {
            ((SettingsContainer) mActivity).onDialogShown();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The accounts are kept for the next save and shown by the adapter at once. A result for
        // code 2 without data is ignored.
        if (requestCode == 2 && data != null) {
            accounts = data.getParcelableArrayExtra("accounts");
            dataclassAdapter.setAccounts(accounts);
        } else if(requestCode == 8) {
            // 8 is the value onOk passes to launchPermissionActivity. After 300 ms the classes
            // whose permission is still missing are unselected, and the save runs whatever the
            // result code was; the save's end redirects home, once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Unselecting first makes the save write 0 for every class whose permission
                    // was denied.
                    disableDataClassOnPermissionCheck();
                    okAfterPermissionCheck();
                }
            }, 300);
        }
    }

    private void setBooleanForPhotoAndContactForReporting() {
        try {
            // Any exception, such as a null activity, leaves the previous snapshot values in
            // place.
            ContentResolver cr = mActivity.getContentResolver();
            isContactSync = mNabManager.getSyncManager().isAutoSync();
            // Only a stored value of exactly 1 counts as photo auto-upload on.
            int photos = SettingsTable.getIntSetting(cr, "instant.photo.upload");
            if (photos == 1) {
                isphotoSync = true;
            } else {
                isphotoSync = false;
            }
        } catch (Exception ee) {

        }
    }
    private void checkingBooleanValuesForReporting() {
        try {
            ContentResolver cr = mActivity.getContentResolver();
            boolean isContactSync_new = mNabManager.getSyncManager().isAutoSync();
            boolean isphotoSync_new = false;
            int photos = SettingsTable.getIntSetting(cr, "instant.photo.upload");
            if (photos == 1) {
                isphotoSync_new = true;
            }
            // Both changed: report the combined state. Only photos or only contacts changed: use
            // the matching single-item rule. Nothing changed: send no event.
            if ((isContactSync != isContactSync_new) && (isphotoSync != isphotoSync_new)) {
                changevaluesForReporting(isContactSync_new, isphotoSync_new);
            } else if (isphotoSync != isphotoSync_new) {
                changevaluesForReportingIndividualItemPhotos(isContactSync_new, isphotoSync_new);
            } else if (isContactSync != isContactSync_new) {
                changevaluesForReportingIndividualItemContacts(isContactSync_new, isphotoSync_new);
            }
        } catch (Exception ee) {

        }
    }

    /**
     * Sends "0" only when both are now off; otherwise "1".
     */
    private void changevaluesForReporting(boolean contact, boolean photos) {
        if ((contact == false) && (photos == false)) {
            addEventforAutoSync(false);
        } else {
            addEventforAutoSync(true);
        }

    }

    /**
     * Contacts changed alone. Sends "0" if both are now off, and "1" only if photos was off in the
     * pre-save snapshot. Example: turning contacts on while photos was already on sends nothing,
     * since auto backup was already on.
     */
    private void changevaluesForReportingIndividualItemContacts(boolean contact, boolean photos) {
        if ((contact == false) && (photos == false)) {
            addEventforAutoSync(false);
        } else if (isphotoSync == false) {
            addEventforAutoSync(true);
        }
    }

    /**
     * Photos changed alone; mirrors the contacts rule, using the contacts snapshot instead.
     */
    private void changevaluesForReportingIndividualItemPhotos(boolean contact, boolean photos) {
        if ((contact == false) && (photos == false)) {
            addEventforAutoSync(false);
        } else if (isContactSync == false) {
            addEventforAutoSync(true);
        }
    }


    /**
     * Sends one "event" with action "OnAutoBackupEnable", value "1" or "0", type "a" and the
     * instrumentation client id.
     */
    private void addEventforAutoSync(boolean state) {
        String deviceOrientation = state ? "1" : "0";
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "OnAutoBackupEnable");
        map.put("value", deviceOrientation);
        map.put("type", "a");
        map.put("lcid", mInstrumentationManager.getClientId());
        mInstrumentationManager.sendEventWithParams("event", map);
    }

    final void redirectToHome() {
        // Only hosts that are not a SettingsContainer are redirected; containers handle the
        // outcome through their callbacks.
        if (mActivity != null && !(mActivity instanceof SettingsContainer)) {
            if (canRedirectToHome()) {
                // Opens the main activity only when the "redirect_to_main" argument is true.
                startActivity(mIntentActivityManager.getMainActivityIntent());
            }
            if(startBackupOnSave) {
                startBackupIfNecessary();
            }
            // RESULT_OK is set before onPostExecute may finish the activity, so the caller sees
            // success.
            mActivity.setResult(Activity.RESULT_OK);
        }
    }

    boolean canRedirectToHome() {
        // False when there are no arguments or the key is missing.
        return getArguments() != null && getArguments().getBoolean("redirect_to_main", false);
    }

    /**
     * <p>If permission not given by the user for whatever Dataclass are disabled</p>
     */
    final void disableDataClassOnPermissionCheck(){
        // Uses the same type-to-permission mapping as buildPermissions, but checks every entry
        // whether selected or not and clears its selection.
        for (DataClass data : dataClasses_data) {
            if (!mPermissionManager.hasStoragePermissions()
                    && ("videos.sync".equals(data.type)
                    || "music.sync".equals(data.type)
                    || "photos.sync".equals(data.type)
                    || "document.sync".equals(data.type)
                    || "settings".equals(data.type))){
                data.selected = false;
            } else if(!mPermissionManager.hasContactsPermission()
                    && "contacts.sync".equals(data.type)) {
                data.selected = false;
            } else if(!mPermissionManager.hasSmsPermissions()
                    && "messages.sync".equals(data.type)) {
                data.selected = false;
            } else if (!mPermissionManager.hasPhoneStatePermissions()
                    && "calllogs.sync".equals(data.type)) {
                data.selected = false;
            }
        }
    }

    /**
     * <p>Enable all the whatToBackup to TRUE at onStartUP</p>
     */
    private void enableAllDataClassOnStartUp() {
        // Marks every entry selected; called only while the preference flag is still unset.
        for (DataClass data : dataClasses_data) {
            data.selected = true;
        }
    }

    public void setStartBackupOnSave(boolean startBackup) {
        this.startBackupOnSave = startBackup;
    }

    /**
     * Restarts the default backup when sync is enabled, unless the hybrid provisioning flag is set.
     */
    private void startBackupIfNecessary() {
        SharedPreferences prefs = null;
        // The backup restarts only when some sync is enabled and "provision_hybrid_hux" in
        // "ch_prefs" is not true (it defaults to false).
        if (mSyncConfigurationPrefHelper.isAnySyncEnabled()) {
            prefs = getActivity().getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("provision_hybrid_hux", false)) {
                    mSyncUtils.restartDefaultBackup();
            }
        }
    }

    /**
     * Callbacks for a hosting activity. When the activity implements this interface, the fragment
     * reports show, dismiss, back and save events through it and does not redirect home or finish
     * the activity itself.
     */
    public interface SettingsContainer {
        void onDataClassSettingUpdated(DataClass[] dataclasses);

        void onDialogShown();

        void onDialogDismissed();

        void onDialogBackKeyPressed();
    }

}

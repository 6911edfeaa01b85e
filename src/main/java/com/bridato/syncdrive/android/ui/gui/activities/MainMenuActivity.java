/*
 * Runs the app's main menu screen. onCreate first checks deep links for a ready account, then
 * builds the action bar, the optional waiting-for-wifi and home-screen fragments, and starts the
 * storage meter, sync, cloud contacts and permission checks. onResume, onNewIntent, onPause and
 * onDestroy register and unregister the storage, feedback and broadcast listeners, and send
 * notification or deep-link intents on to other screens. Results from child screens,
 * backup-service calls, permission prompts and storage-state changes come back through overridden
 * callbacks, and several of these end by refreshing the shared homeScreen fragment. The persisted
 * applicationCrashed flag is set true in onCreate and set back to false in onDestroy.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.homescreen.engine.Engine;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.listeners.StorageState;
import com.bridato.syncdrive.android.model.util.listeners.StorageState$Listener;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gcm.GcmNotification;
import com.bridato.syncdrive.android.ui.gcm.GcmNotificationCreator;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractHomeScreen;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.HomeScreenFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.WaitingForWifiFragment;
import com.bridato.syncdrive.android.ui.music.MusicManager;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper;
import com.minonia.android.appfeedback.containers.Events;
import com.minonia.android.ui.widgets.QuickStartView;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Implements the paging, backup-result, storage-state and feedback callback interfaces. The paging
 * members return fixed values: null query key, paging key and query, and hasMore true. setLoading,
 * refresh2 and showEmptyView do nothing.
 */
public final class MainMenuActivity extends MainActivity
        implements Constants, NabResultHandler, StorageState$Listener, PagingActivity,
        com.minonia.android.appfeedback.Engine.Callback {
    public static boolean isMainMenuVisible = false;

    /**
     * Fragment in R.id.home_screen_container. onCreate creates it on a fresh start or recovers it
     * from the fragment manager after recreation. It stays null when the layout has no container
     * or the recovered fragment is not a HomeScreenFragment, so each use here checks for null
     * first.
     */
    private AbstractHomeScreen homeScreen;

    @Inject
    Engine engine;
    private final int mainMenuRequestCode = 10;
    protected boolean waitingForResult = false;
    /**
     * Badge in the custom action bar view, assigned by setActionBarTitle and kept hidden until
     * onShareInfoUpdated sees a positive new-share count.
     */
    private Button newSharesButton;
    private TextView titleView;
    /**
     * onCreate sets this to GET_CLOUD_CONTACTS when it starts that call. onActivityResult compares
     * it against another action before it treats result code 2000 as success.
     */
    NabActions pendingNabAction = null;

    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    LogOutTaskFactory mLogOutTaskFactory;

    @Inject
    NabManager mNabManager;

    @Inject
    NabUtil mNabUtil;

    @Inject
    StorageState mStorageState;

    /**
     * Storage-full dialog from onStorageStateChanged. Keeping it lets that method create a new one
     * only when none exists or the previous one is no longer showing.
     */
    private CustomAlertDialog errorDialog;

    @Inject
    NabUiUtils mNabUiUtils;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    PreferenceManager mPreferenceManager;

    @Inject
    StorageMeterTaskFactory mStorageMeterTaskFactory;

    @Inject
    SyncAllNowMenuHelper mSyncAllNowMenuHelper;

    @Inject
    IPermissionNotification mIPermissionNotification;

    /**
     * Named preferences store; onCreate commits a notification-show flag into it on every
     * creation.
     */
    @Inject @Named("marshmallow_permissions")
    SharedPreferences mPermissionPreferences;

    /**
     * Holds onCreate's state bundle while onCreate decides whether to create or recover the home
     * fragment. It is set back to null near the end of onCreate.
     */
    private Bundle savedInstanceState;
    @Inject
    MusicManager mMusicManager;

    /**
     * Launches PermissionDialogActivity with the mandatory permission list under
     * requested_permissions, the same extra key that handlePermissionIntent reads.
     */
    private void startPermissionDialogActivity() {
        Intent intent = new Intent(getActivity(), PermissionDialogActivity.class);
        intent.putExtra("requested_permissions", mPermissionConstants.getMandatoryPermissions());
        startActivity(intent);
    }

    /**
     * Replaces the inherited progressDialog field with a new spinner that cannot be cancelled. A
     * null message leaves the dialog's message unset.
     */
    private void showMessageProgressDialog(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    // Opens the upload screen for the option chosen in the upload selection dialog
    private boolean startUploadForSelection(int index) {
        // The index picks the target screen: 0 is the gallery grid, 1 is music upload and 2 is the
        // document list. Any other index returns false without starting anything. All three
        // targets are launched with request code 461 and carry the upload option label and the
        // incoming upload_path.
        Bundle bundle = new Bundle();
        bundle.putInt("MODE", 2);
        // The index must be a valid position in R.array.upload_options, because the label is read
        // here before the index is matched below. The selection dialog offers positions 0 to 2.
        bundle.putString("name", getResources().getStringArray(R.array.upload_options)[index]);
        bundle.putString("upload_path", getIntent().getStringExtra("upload_path"));
        // The repository key and name are forwarded from this activity's own launch extras. When
        // the launch intent has no extras, both are left out of the bundle.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            IPDRepositoryKey repositoryKey = (IPDRepositoryKey) extras.getSerializable(getActivity()
                    .getString(R.string.extra_repository_key));
            String repositoryName = (String) extras.get(getActivity().getString(R.string.extra_repository_name));
            bundle.putSerializable(getActivity().getString(R.string.extra_repository_key), (Serializable) repositoryKey);
            bundle.putString(getActivity().getString(R.string.extra_repository_name), repositoryName);
        }
        // Music upload also gets back_from_music_upload, holding the same label. Its activity
        // class comes from MusicManager rather than being fixed here.
        if (index == 1) {
            Intent musicIntent = new Intent(getActivity(), mMusicManager.getMusicUploadActivityClass());
            bundle.putString("back_from_music_upload", getResources().getStringArray(R.array.upload_options)[index]);
            musicIntent.putExtras(bundle);
            startActivityForResult(musicIntent, 461);
        } else if (index == 0) {
            bundle.putString("adapter_type", "GALLERY");
            bundle.putString("collection_name", "");
            Intent galleryIntent = new Intent(getActivity(), GridActivity.class);
            galleryIntent.putExtras(bundle);
            galleryIntent.putExtra("is_action_bar_without_spinner", true);
            startActivityForResult(galleryIntent, 461);
        } else {
            // Reaching here with any index other than 2 is an unknown option, reported as false.
            if (index != 2) {
                return false;
            }
            bundle.putString("adapter_type", "DOCUMENT");
            bundle.putString("collection_name", getString(R.string.documents_collection_name));
            // MODE is written again with the same value 2 that was set at the top.
            bundle.putInt("MODE", 2);
            // Tablet layouts also ask the document list for a header view.
            if (showTabletUI()) {
                bundle.putBoolean("show_header_view", true);
            }
            Intent documentIntent = new Intent(getActivity(), ListActivity.class);
            documentIntent.putExtras(bundle);
            startActivityForResult(documentIntent, 461);
        }
        return true;
    }

    @Override
    public final String getQueryKey() {
        return null;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        mSyncAllNowMenuHelper.updateMenu(menu);
        if (getResources().getBoolean(R.bool.hide_sync_without_data_sync) && !mSyncConfigurationPrefHelper
                .isAnyDataSyncEnabled()) {
            menu.findItem(R.id.menu_sync_all).setVisible(false);
        }

        if(mOfflineModeManager.isOfflineMode()){
            boolean isOffline = mOfflineModeManager.isOfflineMode();
            MenuItem menuItem = menu.findItem(R.id.menu_help);
            if (menuItem != null){
                menuItem.setVisible(!isOffline);
            }
        } else {
            MenuItem menuItem = menu.findItem(R.id.menu_help);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    @SuppressLint("NewApi")
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // The sync helper gets the first chance at every item. When it consumes one, the menu is
        // invalidated on API 11 and above so that onPrepareOptionsMenu runs again. Search, Help
        // and Upload are handled here and return true; any other item goes to the superclass,
        // whose result is returned.
        boolean res = true;
        int id = item.getItemId();
        if (mSyncAllNowMenuHelper.handleMenuItem(this, item)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                invalidateOptionsMenu();
            }
        } else if (id == R.id.menu_search) {
            onSearchRequested();
        } else if (id == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == R.id.menu_upload) {
           DataViewFragment.musicActionEnabled = true;
            SelectionDialog.OnItemSelectionListener actionsListSelectionListener =
                    new SelectionDialog.OnItemSelectionListener() {
                @Override
                public void onItemSelected(int index) {
                    startUploadForSelection(index);
                }

                @Override
                public void onSelectionCancelled() {
                }
            };

            SelectionDialog actionsListDialog = new SelectionDialog(this, mLog);
            actionsListDialog.setTitle(R.string.upload_dialog_title);

            getResources().getStringArray(R.array.upload_options);
            // Offers all three upload options with the first one preselected. The chosen position
            // goes straight to startUploadForSelection, and cancelling does nothing.
            actionsListDialog.setItemsFromResourceWithSelection(R.array.upload_options, new int[]{0, 1, 2}, 0);
            actionsListDialog.setOwnerActivity(this);
            actionsListDialog.setOnItemSelectionListener(actionsListSelectionListener);
            actionsListDialog.show();
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Relaunches the app through its package launch intent as a launcher start with no action,
     * then marks the user logged out in authentication storage. Both callers finish this activity
     * before calling it.
     */
    private void restartApp(String host) {
        Intent mStartActivity = getPackageManager()
                .getLaunchIntentForPackage(getApplicationContext().getPackageName());
        mStartActivity.addCategory(Intent.CATEGORY_LAUNCHER);
        mStartActivity.setAction(null);
        startActivity(mStartActivity);
        mAuthenticationStorage.setLoggedIn(false);
    }

    /**
     * Opens NabSettingsActivity. When the caller is this menu, it finishes and then presses back,
     * but only if the feature set enables finish-on-navigate. Any other calling activity is always
     * finished.
     */
    private void openBackupSettings(Activity mainActivity) {
        Intent intent = new Intent(mainActivity, NabSettingsActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
        if (mainActivity instanceof MainMenuActivity) {
            if (featureSet.isFinishOnNavigateEnabled()) {
                finish();
                mainActivity.onBackPressed();
            }
        } else {
            mainActivity.finish();
        }
    }

    /**
     * Ready means logged in, a non-empty location URI, and non-zero user and account ids. For
     * example, a logged-in user with account id 0 gets false. Deep-link handling in onCreate and
     * onNewIntent restarts the app whenever this returns false.
     */
    private boolean isAccountReady() {
        boolean accountReady = mAuthenticationStorage.isLoggedIn();
        if (accountReady) {
            boolean urinul = TextUtils.isEmpty(mApiConfigManager.getSncLocationUri());
            boolean userInfoNul = mPreferenceManager.getUserId() == 0 || mPreferenceManager.getAccountId() == 0;
            if (urinul || userInfoNul) {
                Object[] objectArray = {urinul, userInfoNul};
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns right after the superclass setup when the app is exiting, so none of the
        // fragments, listeners or flags below are set up in that case.
        if (getExited()) {
            return;
        }
        Intent intent = getIntent();
        // Any intent whose data URI has a non-empty host counts as a deep link. Without a ready
        // account the screen finishes and the app restarts. The backupsettings host opens backup
        // settings, and other hosts fall through to normal setup.
        if (intent != null && intent.getData() != null && !TextUtils.isEmpty(
                intent.getData().getHost())) {
            if (!isAccountReady()) {
                finish();
                restartApp((String) null);
                return;
            }
            if ("backupsettings".equals(intent.getData().getHost())) {
                openBackupSettings(this);
            }
        }

        this.savedInstanceState = savedInstanceState;
        // Set true for the lifetime of this screen; onDestroy writes false again.
        mPreferencesEndPoint.putBoolean("applicationCrashed", true);
        mApiConfigManager.configLoaded = false;

        // The sync helper's listeners registered here are removed in onDestroy, so their
        // registration follows this activity's lifetime.
        mSyncAllNowMenuHelper.enableDialogs();
        mSyncAllNowMenuHelper.registerListeners();

        setContentView(R.layout.main_menu);

        // The waiting-for-wifi fragment is added only when the current layout variant has its
        // container.
        if (findViewById(R.id.waiting_for_wifi_container) != null) {
            WaitingForWifiFragment waitingFragment = new WaitingForWifiFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.waiting_for_wifi_container, waitingFragment)
                    .commit();
        }

        enableSlidingMenu(R.string.sliding_menu_title);

        setActionBarTitle(R.string.main_menu_title);

        setTouchModeForSlidingMenu(0);

        QuickStartView quickStartView = (QuickStartView) findViewById(R.id.quick_start_view);
        if (quickStartView != null) {
            if (quickStartView.isAdded()) {
                String quickStartOverlayView = "QuickStartOverlayView";
                visitScreen(quickStartOverlayView);
            }
            if (!shouldShowQuickStart()) {
                quickStartView.setVisibility(View.INVISIBLE);
            }
        }

        // Progress display starts from mWaitForAuth. Before the home screen has ever been shown,
        // it is replaced by the offline-mode flag. With storage quota checks enabled it is
        // replaced again, and is true only when storage is not upgraded, not pending and not low.
        // For example, quota check on, not upgraded, not pending and storage low gives false.
        boolean displayProgress = mWaitForAuth;

        if (isHomeScreenNotShownYet()) {
            displayProgress = mOfflineModeManager.isOfflineMode();
        }
        if (mApiConfigManager.isStorageQuotaCheckEnabled()) {
            displayProgress = !mPreferenceManager.isStorageUpgraded();
            displayProgress = displayProgress && !mPreferenceManager.isStorageUpgradePending();
            if (!mPreferenceManager.isStorageUpgraded() && !mPreferenceManager.isStorageUpgradePending()
                    && mStorageState.isStorageLow()) {
                displayProgress = false;
            }
        }
        Object[] objectArray = new Object[1];
        objectArray[0] = displayProgress;
        // While the progress dialog is shown, the quick-start overlay is hidden as well.
        if (displayProgress) {
            createProgressDialogIfNeeded();
            if (quickStartView != null) {
                quickStartView.setQuickStartVisibility(View.INVISIBLE);
            }
            displayProgressDialog();
        }

        // An intent flag triggers a confirmation dialog. OK opens backup settings, and Cancel
        // writes 0 to the endpoint setting through NabUtil.
        if (getIntent().getBooleanExtra("show_google_confirmation_dialog", false)) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(MainMenuActivity.this, NabSettingsActivity.class));
                }
            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mNabUtil.updateGoolgeEnpointSettings(0);
                }
            };

            mNabUiUtils.showAlertDialog(this, DialogDetails.MessageType.INFORMATION,
                    getString(R.string.google_confirmation_title),
                    getString(R.string.google_confirmation_message),
                    getString(R.string.ok), listener, getString(R.string.cancel), cancelListener);
        }

        CloudSdkHelper helper = new CloudSdkHelper();

        // Requests status from CloudSdkHelper with a null argument. All three callbacks are empty,
        // so nothing later in onCreate waits on the reply.
        helper.requestStatus(null, new CloudSdkHelper.Callback() {
            @Override
            public void onCallSuccess(Bundle result) {
            }

            @Override
            public void onStatus(Bundle result) {
            }

            @Override
            public void onCallFailure(Bundle result) {
            }
        });

        // Set before the home fragment is attached. setUpViews refreshes the home screen and quick
        // start for a fully passed auth stage only once this is true.
        mUIInitialised = true;

        if (findViewById(R.id.home_screen_container) != null) {
            // On a fresh start, a HomeScreenFragment is created with the waiting_for_auth argument
            // and placed in the container. After recreation, the fragment manager has already
            // restored one, so it is looked up instead of replaced, which keeps a single instance
            // in the container.
            if (this.savedInstanceState == null) {
                homeScreen = new HomeScreenFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("waiting_for_auth", mWaitForAuth);
                homeScreen.setArguments(bundle);

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.home_screen_container, homeScreen)
                        .commit();
            } else {
                Fragment currentHome = getSupportFragmentManager()
                        .findFragmentById(R.id.home_screen_container);
                if (currentHome instanceof HomeScreenFragment) {
                    homeScreen = (HomeScreenFragment) currentHome;
                }
                objectArray = new Object[1];
                objectArray[0] = this.homeScreen;
            }
        }

        // The storage meter task runs only when the screen is neither waiting for authentication
        // nor offline.
        if (!mWaitForAuth) {
            if(!mOfflineModeManager.isOfflineMode()) {
                mStorageMeterTaskFactory.create(null).execute(new Void[0]);
            }
        }

        mSyncAllNowMenuHelper.refreshBackupStatus();
        mSyncConfigurationPrefHelper.requestSync();

        // A stored waiting_for_wifi flag resumes waiting with the stored flags, or with 0 when
        // none were stored.
        if (mPreferencesEndPoint
                .getBoolean2("waiting_for_wifi")) {
            mSyncUtils.waitForWifi(mPreferencesEndPoint
                    .getIntOrDefault("waiting_for_wifi_flags", 0));
        }
        System.out.println("Outside ::" + mApiConfigManager.isCloudContactsEnabled());
        // When cloud contacts are enabled, records GET_CLOUD_CONTACTS as pending and asks the
        // backup manager to perform it, with this activity as the result handler. Success comes
        // back through onNabCallSuccess, which refreshes the home screen.
        if (mApiConfigManager.isCloudContactsEnabled()) {
            System.out.println("Inside ::" + mApiConfigManager.isCloudContactsEnabled());
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("group_feature_check", mApiConfigManager.isGroupFeatureEnabled());
            pendingNabAction = NabActions.GET_CLOUD_CONTACTS;
            mNabManager.getRemoteAccess().performAction(NabActions.GET_CLOUD_CONTACTS, args, this);
        }
        // Written after the progress decision above, so that first-run branch applies only on the
        // first creation of this screen.
        if (isHomeScreenNotShownYet()) {
            mPreferencesEndPoint.putBoolean("home_screen_ever_shown", true);
        }

        // A logout flag left in the backup preferences while logged in is handled here. It is
        // cleared first, so this block runs only once. Then, if any sync is enabled and the
        // provision_hybrid_hux flag in ch_prefs is off, a sync is marked requested. With uploads
        // disabled a backup with flags 8 starts; with uploads enabled the sync utilities are
        // paused instead.
        if (mAuthenticationStorage.isLoggedIn() && mNabUtil
                .getNabPreferences()
                .getBoolean("logout", false)) {
            SharedPreferences.Editor editor = mNabUtil.getNabPreferences().edit();
            editor.putBoolean("logout", false);
            editor.commit();

            if (mSyncConfigurationPrefHelper.isAnySyncEnabled()) {
                SharedPreferences prefs = getSharedPreferences("ch_prefs",
                        Context.MODE_PRIVATE);
                boolean provisionHux = prefs
                        .getBoolean("provision_hybrid_hux", false);

                if (!provisionHux) {
                    mSyncAllNowMenuHelper.markSyncRequested();
                    if (!mApiConfigManager.isUploadEnabled()) {
                        mSyncUtils.startBackupWithFlags(getApplicationContext(), 8);
                    } else {
                        mSyncUtils.onPause();
                    }
                }
            }
        }

        // Cleared once onCreate is done, so later callbacks never see the state bundle.
        this.savedInstanceState = null;

        // Open GridListViewPager (photos / videos / shares) from a push notification click
        Intent i = getIntent();
        // A smart-album notification resets its count and stored ids and opens the gallery pager.
        // Any other notification click resets the share count and messages and opens the share
        // pager for this intent.
        boolean pushClick = i.getBooleanExtra(
                "push_notification_click_event", false);
        if (pushClick) {
            if (getIntent().getBooleanExtra("smart_album", false)) {
                GcmNotificationCreator.setSmartAlbumCount(0);
                GcmNotification.clearIds();
                openGalleryPager();
            } else {
                GcmNotificationCreator.setShareCount(0);
                GcmNotification.clearMessages();
                openSharePager(getIntent());
            }
        }

        boolean val = true;
        // Written with commit, so the flag is stored before onCreate goes on.
        mPermissionPreferences.edit().putBoolean("permissions_notification_show ", val)
                .commit();
        String action = getIntent().getStringExtra("ACTION");
        // A LAST_ACTION request is replayed: the intent's action is set from its ACTION extra, and
        // the intent is handed to the intent activity manager with MODE 1.
        if ("com.minonia.pcloud.android.syncdrive.LAST_ACTION".equals(action)) {
            getIntent().setAction(getIntent().getStringExtra("ACTION"));
            getIntent().putExtras(getIntent().getExtras());
            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 1);
            mIntentActivityManager.startActivityForAction(getIntent(), bundle, this);

        }
        if (getResources().getBoolean(R.bool.app_feedback_enabled)) {
            appFeedback.start();
        }

        // A permission-error notification shows the dialog for the permissions it lists, with
        // request code 8. Otherwise, if mandatory permissions are missing, they are requested with
        // code 1. Both codes end in finishIfPermissionsMissing.
        if(getIntent().getBooleanExtra("permission_notification_error",false)) {
            handlePermissionIntent(getIntent());
        } else if (!mPermissionManager.hasAllPermissions(this , mPermissionConstants
                .getMandatoryPermissions())) {
            showPermissionDialog(mPermissionConstants.getMandatoryPermissions() , 1);
        }
    }

    private void handlePermissionIntent(Intent intent) {
        // Reads the requested_permissions array from the intent, the same key that
        // startPermissionDialogActivity writes.
        showPermissionDialog(intent.getStringArrayExtra("requested_permissions"), 8);
    }

    public final void showProgressWithDialog() {
        // Dismisses the inherited progressDialog on the UI thread through the dialog factory.
        // onNabCallFail and onActivityResult call this first.
        mDialogFactory.dismissDialogOnUiThread(this, progressDialog);
    }

    @Override
    public final void showEmptyView(String text) {

    }

    @Override
    public final void reset() {
        finish();
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    public final void resetWaitingForResult() {
        waitingForResult = false;
    }

    @Override
    public final void onDestroy() {
        startService(new Intent("com.bridato.syncdrive.android.ui.musicplayer.action.STOP_IF_PAUSED")
                .setClass(getApplicationContext(), MusicService.class));
        mStorageState.unregisterListener(this);
        mPreferencesEndPoint.putBoolean("applicationCrashed", false);
        mSyncAllNowMenuHelper.unregisterListeners();
        if (getResources().getBoolean(R.bool.app_feedback_enabled)) {
            appFeedback.removeCallback(this);
        }
        super.onDestroy();
    }

    @Override
    public final void setLoading(boolean loading) {
    }

    @Override
    public final void refresh2() {
        // No Op
    }

    @Override
    public final String getPagingKey() {
        return null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The storage listener is registered on every resume but removed only in onDestroy.
        mStorageState.registerListener(this);
        refreshHomeScreen(false);
        // The send-finish receiver is registered only on API 11 and lower. onPause uses the same
        // check, so registration and unregistration stay paired.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            LocalBroadcastManager.getInstance(this).registerReceiver(sendFinishReceiver,
                    new IntentFilter("com.vcast.mediamanager.SendFinishAction"));
        }

        // In offline mode with a known auth stage, the views are rebuilt as offline.
        if (mOfflineModeManager.isOfflineMode() && mIntentActivityManager
                .getAuthStage() != null) {
            setUpViews(
                    mIntentActivityManager
                            .getAuthStage(),
                    true);
        }

        // Records a HomeScreen visit on every resume; the feedback check runs only when the
        // resource flag enables it.
        String mainMenuScreen = "HomeScreen";
        visitScreen(mainMenuScreen);

        if (getResources().getBoolean(R.bool.app_feedback_enabled)) {
            checkAppFeedback();
        }

    }

    /**
     * Passes the loading flag to the home fragment. When the fragment is null, this does nothing.
     */
    private void refreshHomeScreen(boolean fromSigninOrRegister) {
        if (homeScreen != null) {
            homeScreen.setLoadingState(fromSigninOrRegister);
        }

    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshHomeScreen(false);
        if (intent != null && intent.getData() != null && !TextUtils.isEmpty(
                intent.getData().getHost())) {
            boolean accountReady = isAccountReady();
            if (!accountReady) {
                finish();
                restartApp((String) null);
                return;
            }
            if ("backupsettings".equals(intent.getData().getHost())) {
                openBackupSettings(this);
            }
        }

        // Notification routing follows onCreate. Smart-album clicks reset their count and ids and
        // open the gallery pager, and other clicks reset the share count and open the share pager
        // using the intent's group_space choice.
        if (intent != null) {
            boolean pushClick = intent.getBooleanExtra(
                    "push_notification_click_event", false);
            if (pushClick) {
                if (intent.getBooleanExtra("smart_album", false)) {
                    GcmNotificationCreator.setSmartAlbumCount(0);
                    GcmNotification.clearIds();
                    openGalleryPager();

                } else if (intent.getBooleanExtra("smart_album", false)) {
                    openSharePager(intent);
                } else
                     {
                    GcmNotificationCreator.setShareCount(0);
                    GcmNotification.clearMessages();
                    openSharePager(intent);
                }
            }
        }

        // After opening settings, the flag is written back as false on the intent, so checking the
        // same intent again does not open settings a second time.
        if (intent.getBooleanExtra("launch_backup_settings", false)) {
            Intent setIntent = new Intent(this, NabSettingsActivity.class);
            startActivity(setIntent);
            intent.putExtra("launch_backup_settings", false);
        }

        // A logout request starts the log-out task built by the factory.
        if (intent.getBooleanExtra("logout.app.requested", false)) {
            mLogOutTaskFactory.createLogOutTask(this , false,null).execute(new Void[0]);
        }

        // A permission-error extra shows the permission dialog again with code 8, as in onCreate.
        if (intent.getBooleanExtra("permission_notification_error", false)) {
            handlePermissionIntent(intent);
        }

    }

    ///Starts grid pager view with list of shares - all shares / groupspace shares only
    private void openSharePager(Intent intent) {
        // group_space true selects page 0. Anything else, including a missing extra, selects page
        // 1.
        Bundle bundle = new Bundle();
        bundle.putString("adapter_type", "SHARE");
        if(intent.getBooleanExtra("group_space", false)) {
            bundle.putInt("page_index", 0); //groupspace shares
        } else {
            bundle.putInt("page_index", 1); //all shares
        }
        Intent pagerIntent =
                new Intent(this, GridListViewPager.class);
        pagerIntent.putExtras(bundle);
        startActivity(pagerIntent);
    }

    ///Starts grid pager view with all photos/videos
    private void openGalleryPager(){
        // The format builds the exact key glvp_GALLERY_1, and 2 is stored under it before the
        // pager is launched.
        String key = String.format("glvp_%s_%d", "GALLERY", 1);
        mPreferencesEndPoint.putInt(key, 2);
        Bundle bundle = new Bundle();
        bundle.putString("adapter_type", "GALLERY");
        Intent pagerIntent =
                new Intent(this, GridListViewPager.class);
        pagerIntent.putExtras(bundle);
        startActivity(pagerIntent);
    }

    @Override
    public final boolean onSearchRequested() {
        return false;
    }

    @Override
    public final QueryDto createQuery(String requestToken) {
        return null;
    }

    @Override
    public final boolean hasMore() {
        return true;
    }

    @Override
    protected final void setUpViews(AuthResponseStage stage, boolean offline) {
        Object[] objectArray = new Object[3];
        objectArray[0] = stage;
        objectArray[1] = offline;
        objectArray[2] = mUIInitialised;

        if (mUIInitialised && stage == AuthResponseStage.ALL_PASS) {
            if (homeScreen != null) {
                if (homeScreen.hasContent()) {
                    refreshHomeScreen(false);
                } else {
                    homeScreen.refresh();
                }
            }

            QuickStartView quickStartView = (QuickStartView) findViewById(R.id.quick_start_view);
            if (quickStartView != null) {
                updateQuickStart(quickStartView);
            }
        } else if (offline) {
            if (homeScreen != null && !homeScreen.hasContent()) {
                homeScreen.refresh();
            } else if (!mOfflineModeRefreshed) {
                mOfflineModeRefreshed = true;
                refreshHomeScreen(false);
            }
        }
    }

    /**
     * Shows the overlay when the resource flag allows it; otherwise the whole view is made
     * invisible.
     */
    private void updateQuickStart(QuickStartView quickStartView) {
        if (shouldShowQuickStart()) {
            quickStartView.setQuickStartVisibility(View.VISIBLE);
        } else {
            quickStartView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final String getActionTag() {
        return mIntentActivityManager.getMainAction();
    }

    @Override
    public final void onNabCallSuccess(NabActions action,
            Map<String, Object> args) {
        if (NabActions.GET_CLOUD_CONTACTS == action) {
            refreshHomeScreen(false);
        }
    }

    @Override
    public final void onNabCallFail(NabException nabException) {
        // Any backup-service failure first dismisses the progress dialog.
        showProgressWithDialog();
        Activity activity = getActivity();
        if (activity != null) {
            if (nabException.getErrorCode() == 37) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Dismisses progress first, then branches on the codes. Request 37 with RESULT_OK repeats
        // the action named by the child screen. Result 2000 with the matching pending action
        // stores endpoint setting 1, marks a sync requested and starts a backup with flags 1.
        // Results 2001 to 2004 or 800 store 0 and show an error dialog. RESULT_CANCELED stores 0.
        showProgressWithDialog();
        if ((requestCode == 37) && (resultCode == Activity.RESULT_OK)) {
            String actionStr = data.getStringExtra("service_call");
            // valueOf throws IllegalArgumentException when the service_call extra names no
            // NabActions constant, so the child screen must return a valid name.
            NabActions action = NabActions.valueOf(actionStr);
            mNabManager.getRemoteAccess().performAction(action, null, this);
        } else if((resultCode == 2000) && pendingNabAction == NabActions.GET_GOOGLE_ENDPOINT){
            /* All goes well */
            mNabUtil.updateGoolgeEnpointSettings(1);
            mSyncAllNowMenuHelper.markSyncRequested();
            mSyncUtils.startBackupWithFlags(getApplicationContext(), 1);
        } else if (resultCode == 2002 ||
                resultCode == 2003 ||
                resultCode == 2004 ||
                resultCode == 2001 ||
                resultCode == 800){
            mNabUtil.updateGoolgeEnpointSettings(0);
            // The message is the error text, then the code prefix, then the result code and a
            // closing parenthesis. For example, result 2003 ends with "2003)".
            mNabUiUtils.showAlertDialog(MainMenuActivity.this, DialogDetails.MessageType.INFORMATION,
                    getString(R.string.google_error_title),
                    getString(R.string.google_error_message)+getString(R.string.error_code_prefix)+resultCode+")",
                    null, null,getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else if (resultCode == Activity.RESULT_CANCELED){
            mNabUtil.updateGoolgeEnpointSettings(0);
        }
    }

    private boolean isHomeScreenNotShownYet() {
        // True until onCreate first stores home_screen_ever_shown.
        return !(mPreferencesEndPoint.getBoolean2("home_screen_ever_shown"));
    }

    @Override
    protected final void refreshViews(boolean fromSigninOrRegister) {
        // Dismisses the progress dialog, updates quick start, then passes the sign-in flag on to
        // the home fragment.
        Object[] objectArray = new Object[1];
        objectArray[0] = fromSigninOrRegister;

        this.dismissProgressDialog();

        QuickStartView quickStartView = (QuickStartView) findViewById(R.id.quick_start_view);
        if (quickStartView != null) {
            updateQuickStart(quickStartView);
        }

        refreshHomeScreen(fromSigninOrRegister);
    }

    @Override
    protected final boolean isInterestedInShareInfoUpdates() {
        return true;
    }

    @Override
    protected final void onShareInfoUpdated(Bundle bundle) {
        if (homeScreen != null) {
            if (bundle != null && bundle.containsKey("new_shares_count")) {
                int count = bundle.getInt("new_shares_count", -1);
                Object[] objectArray = new Object[1];
                objectArray[0] = count;
                if (!getResources().getBoolean(R.bool.hide_new_shares_badge)) {
                    if (newSharesButton != null) {
                        if (count > 0) {
                            newSharesButton.setVisibility(View.VISIBLE);
                            newSharesButton.setText(String.valueOf(count));
                        } else {
                            newSharesButton.setVisibility(View.GONE);
                        }
                    }
                }
                if (count > 0) {
                    getSupportActionBar();
                    homeScreen.clearContent();
                    getSupportActionBar();
                    mSlidingMenuFragment.refreshMenuLater();
                }

            }

        }
    }

    @Override
    public final void setActionBarTitle(int title) {
        super.setActionBarTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setIcon(null);

            LayoutInflater i = LayoutInflater.from(this);
            View customView = i.inflate(R.layout.main_menu_action_bar, null);
            titleView = (TextView) customView.findViewById(R.id.action_bar_title);
            newSharesButton = (Button) customView.findViewById(R.id.new_shares_button);
            newSharesButton.setVisibility(View.GONE);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
            // The custom layout must contain android.R.id.home, or setting the listener fails.
            // Tapping it reports any pending feedback events through tripped.
            View home = customView.findViewById(android.R.id.home);
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getResources().getBoolean(R.bool.app_feedback_enabled) && appFeedback.hasEvents()) {
                        tripped(appFeedback.getEvents(),
                                appFeedback.getTrippedCode());

                    }

                }
            });
        }

        if (titleView != null) {
            titleView.setText(title);
        }

    }

    @Override
    final void checkAppFeedback() {

        if (getResources().getBoolean(R.bool.app_feedback_enabled)) {
            appFeedback.addCallback(this);
            if (appFeedback.hasEvents()) {
                tripped(appFeedback.getEvents(),
                        appFeedback.getTrippedCode());

            }
        }
    }

    @Override
    public final void tripped(Events events, int tripCount) {
        StringBuilder sb = new StringBuilder("InapFeedback tripped with value ");
        sb.append(String.valueOf(tripCount));

        if (getResources().getBoolean(R.bool.app_feedback_enabled) && appFeedback.isFeedbackDisabled()) {
            appFeedback.acceptFeedback();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new RootActivity.FeedbackPromptRunnable(MainMenuActivity.this).run();
                }
            });
        }
    }

    @Override
    protected final void onPause() {
        // Mirrors onResume: the receiver is unregistered under the same API check, and the
        // feedback callback is removed.
        super.onPause();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sendFinishReceiver);
        }
        if (getResources().getBoolean(R.bool.app_feedback_enabled)) {
            appFeedback.removeCallback(this);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Object[] tmp = new Object[1];
        tmp[0] = getClass().getName();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
                mSlidingMenu.showContent();
            } else if (isSlidingMenuDrawerOpen()) {
                toggleSlidingMenu();
            } else if (isLastActivityInStack()) {
                startMainMenuActivity();
                if (featureSet.isFinishOnNavigateEnabled()) {
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Information dialog whose OK button asks the permission manager for the given permissions
     * with the given request code. No cancel button is passed.
     */
    private void showPermissionDialog(final String[] permissions, final int requestCode) {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPermissionManager.requestPermissions(MainMenuActivity.this, permissions,
                        requestCode);
            }

        };
        mNabUiUtils.showAlertDialog(this,
                DialogDetails.MessageType.INFORMATION,
                getString(R.string.permission_dialog_title),
                getString(R.string.permission_dialog_message),
                getString(R.string.ok), okListener, null, null);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                finishIfPermissionsMissing();
            }
            break;
            case 8: {
                finishIfPermissionsMissing();
            }
            break;
            default:
                break;
        }
    }
    /**
     * Checks the mandatory permissions again instead of reading grantResults. If any are still
     * missing, the result is RESULT_CANCELED and all activities finish; otherwise the result is
     * RESULT_OK.
     */
    private void finishIfPermissionsMissing() {
        if (!mPermissionManager.hasAllPermissions(this,  mPermissionConstants
                .getMandatoryPermissions())) {
            Intent data = new Intent();
            setResult(RESULT_CANCELED, data);
            finishAllActivities();
        } else {
            setResult(RESULT_OK);
        }
    }

    /**
     * Finishes this screen when the send-finish local broadcast arrives. onResume registers it
     * only on API 11 and lower.
     */
    private final BroadcastReceiver sendFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public final void onStorageStateChanged(boolean isStorageLow) {
        Object[] objectArray = new Object[1];
        objectArray[0] = isStorageLow;

        boolean displayDlg = !mPreferenceManager.isStorageUpgraded();
        displayDlg = displayDlg && !mPreferenceManager.isStorageUpgradePending();
        displayDlg = displayDlg && isStorageLow;
        if (displayDlg) {

            displayProgressDialog();
            if (errorDialog == null || !errorDialog.isShowing()) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // invalidateOptionsMenu is called only on API 11 and above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            invalidateOptionsMenu();
                        }
                    }
                };
                errorDialog = mNabUiUtils.showDialog(MainMenuActivity.this, DialogDetails.MessageType.ERROR,
                        getString(R.string.storage_full_title),
                        getString(R.string.storage_full_message), getString(R.string.ok), listener);
            }
        }
    }

    @Override
    public final boolean isListening() {
        return true;
    }

    /**
     * Read from resources on every call, so onCreate and updateQuickStart always see the current
     * flag.
     */
    private boolean shouldShowQuickStart() {
        return getResources().getBoolean(R.bool.show_quick_start);
    }
}

/*
 * Runs the app's start-up authentication and maps package-prefixed action strings to the screens
 * they open. startAuth saves the launch intent, builds a callback and picks a starting stage. It
 * then authenticates at once or waits for a network through a connectivity receiver and a 200 ms
 * poller, and both paths meet in finishAuth. The callback sets authStage and networkType, tells a
 * weakly held listener, and each branch ends in resetAuth, which clears the per-run flags and
 * unregisters receivers. On success, triggerInitialSync can hold the callback's thread on this
 * object's monitor until a vault sync callback calls notifyAll.
 */
package com.bridato.syncdrive.android.ui.nativeintegration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.UserEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityAuthListener;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.VersionHandler;
import com.bridato.syncdrive.android.model.util.GenericExceptionHelper;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.features.FeatureSetImpl;
import com.bridato.syncdrive.android.ui.gui.activities.AboutActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.ArtistViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.BackupActionActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ItemsBackupScreenActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PlayNowActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SongsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadMediaActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WhatsNewActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.music.MusicManager;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.util.ActivityState;
import com.bridato.syncdrive.android.ui.util.ActivityStateHandler;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.sng.SnsAuthToken;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.EConfigInfoKey;
import com.minonia.storage.DataStorage;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * One shared instance serves as the action router, the auth driver, the listener for API config
 * changes and the listener for vault sync results.
 */
@Singleton
public class IntentActivityManagerImpl implements Constants, ApiConfigManager.ApiConfigManagerChangeListener, IntentActivityManager, VaultSyncManager.OnVaultSyncListener {

    /**
     * Set to true only when onError gets a null exception, and cleared by retryAuth before it
     * restarts. Volatile, so a write from a callback thread is seen by readers on other threads.
     */
    volatile boolean offlineFallback;
    /**
     * Runs on the main looper every 200 ms while a run is active and mobile data is not connected.
     * Calls that repeat are harmless because finishAuth returns at once once authFinished is set.
     */
    private final Runnable delayedAuthCheck = new Runnable() {
        public void run() {
            // Polling stops by itself once resetAuth clears started. telephonyManager is null
            // until startAuth finds no Wi-Fi address.
            if (started && telephonyManager != null) {
                int phoneDataState = telephonyManager.getDataState();
                if (phoneDataState == TelephonyManager.DATA_CONNECTED) {
                    finishAuth();
                } else {
                    // Reposts itself, so there is at most one pending check per chain. The chain
                    // ends when data connects or the run ends.
                    handler.postDelayed(delayedAuthCheck, 200);
                }
            }
        }
    };

    final ApiConfigManager apiConfigManager;
    /**
     * Null until startAuth, setAuthStage or showBlockedState sets it. resetAuth leaves it as it
     * is, so ALL_PASS lasts across runs, and only reset() sets it back to null.
     */
    volatile Constants.AuthResponseStage authStage;
    /**
     * Ensures that authenticate is called at most once per run. finishAuth sets it and resetAuth
     * clears it.
     */
    private boolean authFinished;
    /**
     * Records whether telephonyReceiver is registered, so finishAuth and resetAuth unregister it
     * only when this is true and then clear it.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver telephonyReceiver = new IntentActivityManagerImpl.TelephonyStateListener();

    /**
     * True from the start of startAuth until resetAuth. stop, retryAuth, isRunning, both receivers
     * and the poller check it.
     */
    volatile boolean started;
    private final UserEndPoint userEndPoint;
    /**
     * A new callback is built on every startAuth call and handed to userEndPoint.authenticate by
     * finishAuth.
     */
    private GuiCallback<SnsAuthToken> authCallback;
    final Context context;
    /**
     * Set by onAuthRetryRequested and by client config changes, and passed to onAuthFailed.
     * Nothing in this class sets it back to false after construction.
     */
    boolean configUpdated;
    final WifiStatusProvider wifiStatusProvider;

    private TelephonyManager telephonyManager;
    final PreferenceManager preferenceManager;
    private final DataStorage dataStorage;
    private final FileFactory fileFactory;
    final OfflineModeManager offlineModeManager;
    /**
     * Kept across resetAuth(true), which happens when handleAuthError dealt with the error, and
     * set to null otherwise.
     */
    private Intent launchIntent;
    final WarningFactory warningFactory;
    /**
     * Stays -1 until a callback records the active network type, and reset() sets it back to -1.
     */
    volatile int networkType;
    /**
     * Held weakly, so getAuthListener can return null at any time once the listener has been
     * collected.
     */
    private WeakReference<IntentActivityAuthListener> authListener;

    /**
     * Created in startAuth, where its constructor registers it. resetAuth unregisters it and sets
     * it to null.
     */
    private AuthDialogEventReceiver authDialogReceiver;

    final StorageMeterTaskFactory storageMeterTaskFactory;
    final VaultSyncManager vaultSyncManager;
    final Resources resources;
    final Log log;
    private final SyncConfigurationPrefHelper syncConfigPrefHelper;
    private final Provider<ActivityStateHandler> activityStateHandlerProvider;
    private final BaseActivityUtils baseActivityUtils;
    final ActivityRuntimeState runtimeState;
    private final PackageNameHelper packageNameHelper;
    private final NabUiUtils nabUiUtils;
    private final MusicManager musicManager;
    /**
     * Bound to the main looper, so every delayed runnable posted here runs on the main thread.
     */
    private final Handler handler;
    private final NabManager nabManager;
    private final AuthenticationManager authenticationManager;
    private final PreferencesEndPoint preferencesEndPoint;
    private final FeatureSetImpl featureSet;
    private final VersionHandler versionHandler;
    /**
     * Decides what onSuccess does when vault sync is not ready. A non-anonymous run becomes an
     * error, and an anonymous run ends quietly.
     */
    volatile boolean anonymousMode;

    /**
     * Only stores dependencies and default flags. No receiver or config listener is registered
     * until startAuth runs.
     */
    @Inject
    public IntentActivityManagerImpl(Context context, UserEndPoint userEndPoint, ApiConfigManager apiConfigManager, Log log,
                                     WifiStatusProvider wifiStatusProvider, PreferenceManager preferenceManager,
                                     DataStorage dataStorage, FileFactory fileFactory, OfflineModeManager offlineModeManager,
                                     Resources resources, SyncConfigurationPrefHelper syncConfigPrefHelper,
                                     Provider<ActivityStateHandler> activityStateHandlerProvider, StorageMeterTaskFactory storageMeterTaskFactory,
                                     BaseActivityUtils baseActivityUtils, WarningFactory warningFactory,
                                     PackageNameHelper packageNameHelper, VaultSyncManager vaultSyncManager,
                                     NabUiUtils nabUiUtils, ActivityRuntimeState runtimeState,
                                     MusicManager musicManager, AuthenticationManager authenticationManager,
                                     NabManager nabManager, PreferencesEndPoint preferencesEndPoint, FeatureSetImpl featureSet,
                                     VersionHandler versionHandler) {
        this.receiverRegistered = false;
        this.offlineFallback = false;
        this.started = false;
        this.authFinished = false;
        this.authDialogReceiver = null;
        this.networkType = -1;
        this.configUpdated = false;
        this.anonymousMode = false;
        this.context = context;
        this.userEndPoint = userEndPoint;
        this.apiConfigManager = apiConfigManager;
        this.log = log;
        this.wifiStatusProvider = wifiStatusProvider;
        this.preferenceManager = preferenceManager;
        this.dataStorage = dataStorage;
        this.fileFactory = fileFactory;
        this.offlineModeManager = offlineModeManager;
        this.resources = resources;
        this.syncConfigPrefHelper = syncConfigPrefHelper;
        this.activityStateHandlerProvider = activityStateHandlerProvider;
        this.storageMeterTaskFactory = storageMeterTaskFactory;
        this.baseActivityUtils = baseActivityUtils;
        this.warningFactory = warningFactory;
        this.packageNameHelper = packageNameHelper;
        this.vaultSyncManager = vaultSyncManager;
        this.nabUiUtils = nabUiUtils;
        this.runtimeState = runtimeState;
        this.musicManager = musicManager;
        // Tied to the main looper whatever thread constructs the instance.
        this.handler = new Handler(Looper.getMainLooper());
        this.nabManager = nabManager;
        this.authenticationManager = authenticationManager;
        this.preferencesEndPoint = preferencesEndPoint;
        this.featureSet = featureSet;
        this.versionHandler = versionHandler;
    }

    /**
     * Each action getter joins the current package name and a fixed suffix, so the action strings
     * differ between packages built from the same code. For example, package "x.y" gives
     * "x.y.ACTION_CONTACTS".
     */
    @Override
    public final String getContactsAction() {
        return packageNameHelper.getPackageName() + ".ACTION_CONTACTS";
    }

    @Override
    public final String getContactsWheelAction() {
        return packageNameHelper.getPackageName() + ".ACTION_CONTACTS_WHEEL";
    }

    @Override
    public final String getPicturesAction() {
        return packageNameHelper.getPackageName() + ".ACTION_PICTURES";
    }

    @Override
    public final String getGalleryAction() {
        return packageNameHelper.getPackageName() + ".ACTION_GALLERY";
    }

    @Override
    public final String getMusicAction() {
        return packageNameHelper.getPackageName() + ".ACTION_MUSIC";
    }

    @Override
    public final String getPlayNowAction() {
        return packageNameHelper.getPackageName() + ".ACTION_PLAY_NOW";
    }

    @Override
    public final String getVideosAction() {
        return packageNameHelper.getPackageName() + ".ACTION_VIDEOS";
    }

    @Override
    public final String getDocumentsAction() {
        return packageNameHelper.getPackageName() + ".ACTION_DOCUMENTS";
    }

    @Override
    public final String getFilesAction() {
        return packageNameHelper.getPackageName() + ".ACTION_FILES";
    }

    @Override
    public final String getSettingsAction() {
        return packageNameHelper.getPackageName() + ".ACTION_SETTINGS";
    }

    @Override
    public final String getAboutAction() {
        return packageNameHelper.getPackageName() + ".ACTION_ABOUT";
    }

    @Override
    public final String getUploadAction() {
        return packageNameHelper.getPackageName() + ".ACTION_UPLOAD";
    }

    @Override
    public final String getAnonymousAction() {
        return packageNameHelper.getPackageName() + ".ACTION_ANONYMOUS";
    }

    @Override
    public final String getMainAction() {
        return packageNameHelper.getPackageName() + ".ACTION_MAIN";
    }

    /**
     * A meta-action that startActivityForAction resolves from the saved ActivityState rather than
     * mapping it to a screen. Its suffix has no "ACTION_" prefix.
     */
    @Override
    public final String getLastAction() {
        return packageNameHelper.getPackageName() + ".LAST_ACTION";
    }

    @Override
    public final String getShareAction() {
        return packageNameHelper.getPackageName() + ".ACTION_SHARE";
    }

    @Override
    public final String getToolsAction() {
        return packageNameHelper.getPackageName() + ".ACTION_TOOLS";
    }

    /**
     * Chooses a target activity for currentIntent's action, fills in the caller's bundle and
     * starts it as a fresh task. It returns false when the action is empty or matches no branch,
     * and the anonymous action falls into the second case. The caller's bundle and currentIntent
     * are both changed along the way.
     */
    @Override
    public final boolean startActivityForAction(Intent currentIntent, Bundle bundle, Context ctx) {
        Intent intent;
        // The loop runs again only when LAST_ACTION resolves to a saved action other than MAIN.
        // Every other branch reaches the break after one pass.
        while(true) {
            String action = currentIntent.getAction();

            // A null or empty action starts nothing.
            if(TextUtils.isEmpty(action)) {
                return false;
            }

            // Cleared on each pass, so an unmatched action leaves it null and the method returns
            // false.
            intent = null;
            if(this.getPicturesAction().equals(action)) {
                // This writes into the caller's bundle, so the caller sees adapter_type after the
                // call.
                bundle.putString("adapter_type", "PICTURE");
                intent = new Intent(ctx, GridListViewPager.class);
                intent.putExtras(bundle);
            } else if(this.getGalleryAction().equals(action)) {
                bundle.putString("adapter_type", "GALLERY");
                intent = new Intent(ctx, GridListViewPager.class);
                intent.putExtras(bundle);
            } else if((this.packageNameHelper.getPackageName() + ".ACTION_PICTURES_CATEGORY").equals(action) || (this.packageNameHelper.getPackageName() + ".ACTION_GALLERY_CATEGORY").equals(action) || (this.packageNameHelper.getPackageName() + ".ACTION_VIDEOS_CATEGORY").equals(action)) {
                intent = new Intent(ctx, GridActivity.class);
                intent.putExtras(bundle);
            } else if(this.getMusicAction().equals(action)) {
                // The music activity class is asked of musicManager on every call, not fixed here.
                intent = new Intent(ctx, this.musicManager.getMusicActivityClass());
                intent.putExtras(bundle);
            } else if((this.packageNameHelper.getPackageName() + ".ACTION_MUSIC_CATEGORY").equals(action)) {
                intent = new Intent(ctx, SongsActivity.class);
                intent.putExtras(bundle);
            } else if((this.packageNameHelper.getPackageName() + ".ACTION_MUSIC_ARTIST").equals(action)) {
                intent = new Intent(ctx, ArtistViewPager.class);
                intent.putExtras(bundle);
            } else if(this.getPlayNowAction().equals(action)) {
                // The bundle is not attached here, but currentIntent's extras are still copied in
                // after the loop.
                intent = new Intent(ctx, PlayNowActivity.class);
            } else if(this.getVideosAction().equals(action)) {
                bundle.putString("adapter_type", "MOVIE");
                intent = new Intent(ctx, GridListViewPager.class);
                intent.putExtras(bundle);
            } else if(this.getDocumentsAction().equals(action)) {
                // These sort keys overwrite any value the caller gave, unlike the Files branch,
                // which keeps them.
                bundle.putString("adapter_type", "DOCUMENT");
                bundle.putString("field", "versionCreated");
                bundle.putString("direction", "desc");
                bundle.putInt("options_menu_res_id", R.menu.r);

                // A caller with no "name" gets R.string.dD, and so lands on GridListViewPager. For
                // example, a bundle named "Reports" keeps that name and opens ListActivity
                // instead.
                if(!bundle.containsKey("name")) {
                    bundle.putString("name", ctx.getString(R.string.dD));
                }

                if(ctx.getString(R.string.dD).equals(bundle.getString("name"))) {
                    intent = new Intent(ctx, GridListViewPager.class);
                } else {
                    intent = new Intent(ctx, ListActivity.class);
                }

                intent.putExtras(bundle);
            } else if(this.getFilesAction().equals(action)) {
                // putDefaultString keeps any value already present, so a caller can set its own
                // adapter type or name.
                this.putDefaultString(bundle, "adapter_type", "REPOSITORY");
                this.putDefaultString(bundle, "name", ctx.getString(R.string.dE));
                // Tablet layouts get GridActivity and other layouts get ListActivity, with the
                // same bundle.
                if(!this.baseActivityUtils.isTabletUi()) {
                    intent = new Intent(ctx, ListActivity.class);
                    intent.putExtras(bundle);
                } else {
                    intent = new Intent(ctx, GridActivity.class);
                    intent.putExtras(bundle);
                }
            } else if(this.getContactsAction().equals(action)) {
                // With the "contacts.sync" setting off, the backup action screen opens with the
                // CONTACTS adapter. With it on, the contacts pager opens.
                if(!this.syncConfigPrefHelper.getSettingAsBoolean2("contacts.sync")) {
                    bundle.putString("adapter_type", "CONTACTS");
                    intent = new Intent(ctx, BackupActionActivity.class);
                    intent.putExtras(bundle);
                } else {
                    intent = new Intent(ctx, ContactsViewPager.class);
                    intent.putExtras(bundle);
                }
            } else if(this.getSettingsAction().equals(action)) {
                intent = new Intent(ctx, NabSettingsActivity.class);
                intent.putExtras(bundle);
            } else if(this.getToolsAction().equals(action)) {
                intent = new Intent(ctx, ToolsActivity.class);
                intent.putExtras(bundle);
            } else if(this.getAboutAction().equals(action)) {
                intent = new Intent(ctx, AboutActivity.class);
                intent.putExtras(bundle);
            } else if(this.getUploadAction().equals(action)) {
                intent = new Intent(ctx, UploadMediaActivity.class);
                intent.putExtras(bundle);
            } else if(this.getMainAction().equals(action)) {
                // getDefaultIntent can write the "whatsNewDisplayed" preference as a side effect.
                // The caller's bundle is not attached here.
                intent = this.getDefaultIntent();
            } else if(this.getLastAction().equals(action)) {
                // There are three outcomes. With no saved state, or a saved LAST_ACTION, the
                // default intent is used. A saved MAIN goes straight to MainMenuActivity with the
                // saved bundle. Any other saved action is run through the loop again, for example
                // a saved music action with bundle B opens the music activity with B.
                ActivityState lastState = this.activityStateHandlerProvider.get().loadState();
                // Leaving out a saved LAST_ACTION keeps the rewrite below from feeding the same
                // action back into the loop without end.
                if(lastState != null && !this.getLastAction().equals(lastState.getActionName())) {
                    // Changes the caller's intent, which keeps the restored action after this
                    // method returns.
                    currentIntent.setAction(lastState.getActionName());
                    if(!this.getMainAction().equals(lastState.getActionName())) {
                        // Resolve the restored action on the next pass
                        bundle = lastState.getBundle();
                        continue;
                    }

                    // A saved MAIN skips getDefaultIntent, so the what's-new and data-class
                    // settings screens are not offered on this path.
                    intent = new Intent(ctx, MainMenuActivity.class);
                    currentIntent.putExtras(lastState.getBundle());
                } else {
                    intent = this.getDefaultIntent();
                }
            } else if(this.getShareAction().equals(action)) {
                // Here and in the wheel branch the bundle goes into currentIntent rather than
                // intent. It reaches the target only through the copy after the loop.
                intent = new Intent(ctx, GridListViewPager.class);
                bundle.putString("adapter_type", "SHARE");
                currentIntent.putExtras(bundle);
            } else if(this.getContactsWheelAction().equals(action)) {
                intent = new Intent(ctx, ItemsBackupScreenActivity.class);
                bundle.putInt("MODE", 1);
                bundle.putString("adapter_type", "CONTACTS");
                currentIntent.putExtras(bundle);
            }
            break;
        }

        if(intent != null) {
            // currentIntent's extras are merged last, so their keys replace the same keys set from
            // the bundle.
            if(currentIntent.getExtras() != null) {
                intent.putExtras(currentIntent.getExtras());
            }

            // NEW_TASK lets a non-activity context start the activity. CLEAR_TASK replaces
            // whatever stack that task already had.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
            return true;
        }
        (new Object[1])[0] = currentIntent.getAction();
        return false;
    }

    @Override
    public final Intent getDefaultIntent() {
        Intent intent;

        if (this.featureSet.isWhatsNew() && !this.preferencesEndPoint.getBoolean2("whatsNewDisplayed")) {
            // The flag is written before the intent is returned, so what's-new counts as shown
            // even if the caller never starts it.
            this.preferencesEndPoint.putBoolean("whatsNewDisplayed", true);
            intent = new Intent(this.context, WhatsNewActivity.class);
            // True when the install is not an upgrade, as versionHandler reports it.
            intent.putExtra("whatsNewOverrideNew", !this.versionHandler.isWhatsNewUpgrade());
            intent.putExtra("whatsNewNavigateSettings", true);
        } else if (!this.preferencesEndPoint.getBoolean2("dataclass_settings_actioned")) {
            intent = getSettingsDataclassesIntent();
        } else {
            intent = getMainActivityIntent();
        }

        return intent;
    }

    @Override
    public final Intent getMainActivityIntent() {
        Intent intent;
        // With land-on-photos enabled, start-up goes to the gallery pager in MODE 1 instead of the
        // main menu.
        if (this.featureSet.isLandOnPhotos()) {
            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 1);
            bundle.putString("adapter_type", "GALLERY");
            intent = new Intent(this.context, GridListViewPager.class);
            intent.putExtras(bundle);
        } else {
            intent = new Intent(this.context, MainMenuActivity.class);
        }

        return intent;
    }

    @Override
    public final Intent getSettingsDataclassesIntent() {
        // The title comes from R.string.jD. start_backup_on_save follows the land-on-photos
        // feature flag.
        Intent intent1 = (new Intent(this.context, SettingsDataclassesActivity.class)).putExtra("title", this.context.getString(R.string.jD));
        intent1.putExtra("ok_button_only", true);
        intent1.putExtra("display_title_exactly", true);
        intent1.putExtra("redirect_to_main", true);
        intent1.putExtra("start_backup_on_save", this.featureSet.isLandOnPhotos());
        return intent1;
    }

    /**
     * A key already present is left alone, even when its stored value is null, because containsKey
     * is what decides.
     */
    private static void putDefaultString(Bundle bundle, String key, String value) {
        if(!bundle.containsKey(key)) {
            bundle.putString(key, value);
        }

    }

    @Override
    public final boolean isActionAvailable(String actionName) {
        // Both conditions must hold. The offline state must allow it, meaning quiet offline mode
        // or no offline display. The action must also be one of the eleven listed, so Documents,
        // Upload, Tools, About, Play Now and the category actions always give false.
        return (this.offlineModeManager.isQuietOfflineMode() || !this.offlineModeManager.shouldShowOffline()) && (this.getContactsAction().equals(actionName) || this.getPicturesAction().equals(actionName) || this.getGalleryAction().equals(actionName) || this.getVideosAction().equals(actionName) || this.getFilesAction().equals(actionName) || this.getMusicAction().equals(actionName) || this.getSettingsAction().equals(actionName) || this.getAnonymousAction().equals(actionName) || this.getMainAction().equals(actionName) || this.getLastAction().equals(actionName) || this.getShareAction().equals(actionName));
    }

    /**
     * Called from the main-thread poller, the connectivity receiver, the dialog receiver and
     * startAuth. The lock and the authFinished/started guard make every call after the first in a
     * run a no-op.
     */
    final synchronized void finishAuth() {
        if(!this.authFinished && this.started) {
            if(this.receiverRegistered) {
                // Unregistering throws if the receiver is not registered, and that exception is
                // swallowed here.
                try {
                    if(this.telephonyReceiver != null && this.context != null) {
                        this.context.unregisterReceiver(this.telephonyReceiver);
                    }
                } catch (Exception e) {
                    // receiver was not registered
                }

                this.receiverRegistered = false;
            }

            // The flag is set before authenticate is called, so a receiver or poller firing during
            // the call sees the run as finished.
            this.authFinished = true;
            this.userEndPoint.authenticate(this.authCallback, false);
        }

    }

    @Override
    public final void setAuthStage(Constants.AuthResponseStage authStage) {
        this.authStage = authStage;
    }

    @Override
    public final void startAuth(Intent intent) {
        synchronized(this) {
            this.started = true;
            this.apiConfigManager.addChangeListener(this);
            // With no stage set by an earlier run or by setAuthStage, a run starts blocked.
            if(this.authStage == null) {
                this.authStage = AuthResponseStage.ALL_BLOCKED;
            }

            synchronized(this) {
                // The receiver's constructor registers it for auth-dialog-resumed broadcasts,
                // which may end the wait through finishAuth.
                this.authDialogReceiver = new AuthDialogEventReceiver();
            }

            boolean shouldStartAuth = true;
            this.launchIntent = intent;
            this.authCallback = new AbstractGuiCallback() {
                @Override
                public final void onSuccess(Object response) {
                    SnsAuthToken auth = (SnsAuthToken)response;
                    new StringBuilder("onSuccess() called for IntentActivityManagerImpl with value response").append(auth.getToken());
                    // This runs before any stage change and can block the thread delivering
                    // onSuccess until a vault sync callback calls notifyAll.
                    IntentActivityManagerImpl.this.triggerInitialSync();
                    // ALL_PASS is reached when vault sync is off, already running, skipped by the
                    // user or done. Otherwise a non-anonymous run is sent to onError as
                    // "err_generic", and an anonymous run ends without any listener call.
                    if (!IntentActivityManagerImpl.this.apiConfigManager.isVaultSyncEnabled()
                            || IntentActivityManagerImpl.this.vaultSyncManager.isSyncing()
                            || IntentActivityManagerImpl.this.preferenceManager.isInitialSyncSkipped()
                            || IntentActivityManagerImpl.this.vaultSyncManager.hasSynced()) {
                        IntentActivityManagerImpl.this.authStage = AuthResponseStage.ALL_PASS;
                        IntentActivityManagerImpl.this.networkType = IntentActivityManagerImpl.this.wifiStatusProvider.getActiveNetworkType();
                        Object[] logArgs = new Object[]{IntentActivityManagerImpl.this.authStage, IntentActivityManagerImpl.this.networkType};

                        try {
                            IntentActivityAuthListener listener;
                            if ((listener = IntentActivityManagerImpl.this.getAuthListener()) != null) {
                                // The storage meter task starts only when a listener is still
                                // reachable. dispatchAppOnline runs either way.
                                IntentActivityManagerImpl.this.storageMeterTaskFactory.create(null).execute(new Void[0]);
                                listener.onAuthSucceed();
                            }

                            IntentActivityManagerImpl.this.offlineModeManager.dispatchAppOnline();
                        } finally {
                            // Passing false drops launchIntent, since the run succeeded.
                            IntentActivityManagerImpl.this.resetAuth(false);
                        }
                    } else {
                        if (!IntentActivityManagerImpl.this.anonymousMode) {
                            // onError runs its own resetAuth in its finally block, so this branch
                            // needs no separate reset.
                            this.onError(new ModelException("err_generic"));
                        } else {
                            if (IntentActivityManagerImpl.this.canUseOfflineMode()) {
                                IntentActivityManagerImpl.this.authStage = AuthResponseStage.OFFLINE_MODE_ONLY;
                            }

                            IntentActivityManagerImpl.this.networkType = IntentActivityManagerImpl.this.wifiStatusProvider.getActiveNetworkType();
                            IntentActivityManagerImpl.this.resetAuth(false);
                        }
                    }
                }

                @Override
                public final boolean onError(Exception e) {
                    new StringBuilder("onError() called for IntentActivityManagerImpl with e value ").append(e);
                    // Falls back to offline-only only when local data can be used. Otherwise the
                    // stage stays as it was.
                    if (IntentActivityManagerImpl.this.canUseOfflineMode()) {
                        IntentActivityManagerImpl.this.authStage = AuthResponseStage.OFFLINE_MODE_ONLY;
                    }

                    IntentActivityManagerImpl.this.networkType = IntentActivityManagerImpl.this.wifiStatusProvider.getActiveNetworkType();
                    boolean handled = false;

                    try {
                        // A null exception sets the offline fallback without telling the listener
                        // or showing a warning, and dispatchNetworkError still gets the null.
                        if (e != null) {
                            if (IntentActivityManagerImpl.this.getAuthListener() != null) {
                                IntentActivityManagerImpl.this.getAuthListener().onAuthFailed(IntentActivityManagerImpl.this.authStage, IntentActivityManagerImpl.this.configUpdated);
                            }

                            // A true result keeps launchIntent through resetAuth(true) and is
                            // returned to the caller.
                            handled = IntentActivityManagerImpl.this.handleAuthError(e);
                        } else {
                            IntentActivityManagerImpl.this.offlineFallback = true;
                        }

                        IntentActivityManagerImpl.this.offlineModeManager.dispatchNetworkError(e);
                    } finally {
                        IntentActivityManagerImpl.this.resetAuth(handled);
                    }

                    return handled;
                }

                // Progress carries stage changes; payloads that are not stages are ignored. Only a
                // switch to OFFLINE_MODE_ONLY tells the listener, as a non-retry read-only notice.
                @Override
                public final void onProgress(Object object) {
                    if (object instanceof Constants.AuthResponseStage) {
                        IntentActivityManagerImpl.this.authStage = (AuthResponseStage) object;
                        // networkType is refreshed on every stage update, not only at the end of a
                        // run.
                        IntentActivityManagerImpl.this.networkType = IntentActivityManagerImpl.this.wifiStatusProvider.getActiveNetworkType();
                        (new Object[2])[0] = IntentActivityManagerImpl.this.authStage;
                        (new Object[2])[1] = IntentActivityManagerImpl.this.networkType;
                        if (object == AuthResponseStage.OFFLINE_MODE_ONLY && IntentActivityManagerImpl.this.getAuthListener() != null) {
                            IntentActivityManagerImpl.this.getAuthListener().onAuthReadOnly(false);
                        }
                    }

                }
            };
            // Stored local data lets getAuthStage report offline-only while authentication is
            // still in flight. An ALL_PASS from an earlier run is left as it is.
            if(this.authStage != Constants.AuthResponseStage.ALL_PASS && this.canUseOfflineMode()) {
                this.authStage = Constants.AuthResponseStage.OFFLINE_MODE_ONLY;
            }

            // Authentication is skipped only when the intent asks for it and an earlier run
            // reached ALL_PASS. That stage survives resetAuth.
            if(intent.getBooleanExtra("no_auth_if_succeed_earlier", false) && this.authStage == AuthResponseStage.ALL_PASS) {
                shouldStartAuth = false;
            }

            if(shouldStartAuth) {
                // A Wi-Fi address means the network is ready, so authentication starts at once.
                if(!this.wifiStatusProvider.hasWifiIpAddress()) {
                    this.telephonyManager = ((TelephonyManager)this.context.getSystemService("phone"));
                    if(this.telephonyManager.getDataState() != 2) {
                        // Wait for mobile data before authenticating
                        this.context.registerReceiver(this.telephonyReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                        // From here the connectivity receiver and the 200 ms poller race each
                        // other, and whichever reaches finishAuth first starts authentication.
                        this.receiverRegistered = true;
                        this.handler.postDelayed(this.delayedAuthCheck, 200L);
                    } else {
                        this.finishAuth();
                    }
                } else {
                    this.finishAuth();
                }
            } else {
                // When authentication is skipped, started stays true and no callback will reset
                // it. Only stop, exitApp, reset or a later callback ends the run.
                Object[] logArgs = new Object[2];
                logArgs[0] = this.authStage;
                logArgs[1] = Boolean.valueOf(intent.getBooleanExtra("no_auth_if_succeed_earlier", false));
            }

            // Set on every path, whether authentication was started or skipped.
            this.apiConfigManager.updateApplicationState(ApplicationState.RUNNING);
            // An anonymous launch, as used by retryAuth, opens no screen. Any other launch is
            // routed with MODE 1 after the what's-new extra is added, and startActivityForAction
            // copies that extra onto the target.
            if(this.getAnonymousAction().equals(this.launchIntent.getAction())) {
                this.anonymousMode = true;
            } else {
                this.anonymousMode = false;
                this.launchIntent.putExtra("whatsNewOverrideNew", !this.versionHandler.isWhatsNewUpgrade());
                this.launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putInt("MODE", 1);
                this.startActivityForAction(this.launchIntent, extras, this.context);
            }
        }

    }

    @Override
    public final Constants.AuthResponseStage getAuthStage() {
        return this.authStage;
    }

    /**
     * Shows a warning screen for an authentication error unless another app is in front.
     * Returns true when the error was handled.
     */
    private boolean handleAuthError(Exception e) {
        // Only the top running task is inspected. If another package's activity is in front, or
        // there is no context, it returns false and no screen is shown.
        if(this.context != null) {
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) this.context.getSystemService("activity")).getRunningTasks(1);
            boolean otherAppOnTop = !runningTasks.isEmpty()
                    && !runningTasks.get(0).topActivity.getPackageName().equals(this.context.getPackageName());
            if(!otherAppOnTop) {
                (new Object[1])[0] = e;
                Bundle bundle = new Bundle();
                bundle.putBoolean("do_intent_activity_manager_exit", true);
                if(e instanceof ModelException) {
                    String code = ((ModelException) e).getCode();
                    // If the factory has no intent for this code, the method falls through to the
                    // generic WarningActivity, which then carries only the exit flag.
                    if("err_no_space_on_device".equals(code)) {
                        Intent warningIntent = this.warningFactory.getWarningIntent(this.context, "err_no_space_on_device");
                        if(warningIntent != null) {
                            warningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            warningIntent.putExtras(bundle);
                            this.context.startActivity(warningIntent);
                            return true;
                        }
                    } else {
                        // The null check lets the contains calls run safely. Connection-type codes
                        // are left unhandled, so the caller gets false.
                        if(code != null && ("err_conn".equals(code) || code.contains("Network unreachable")
                                || code.contains("java.net.UnknownHostException"))) {
                            (new Object[1])[0] = code;
                            return false;
                        }
                        // For ModelExceptions, a hidden app gets false before any bundle text is
                        // chosen.
                        if(!this.runtimeState.isAppVisible()) {
                            return false;
                        }
                        ModelException modelException = (ModelException) e;
                        String message = modelException.getMessage();
                        // A message that is present picks TITLE vr, HEAD wf and BODY we. An empty
                        // or null message picks the text by code instead.
                        if(message != null && !"".equals(message)) {
                            bundle.putInt("TITLE", R.string.vr);
                            bundle.putInt("HEAD", R.string.wf);
                            bundle.putInt("BODY", R.string.we);
                        } else {
                            int titleRes;
                            // For example, code "401" gives TITLE=HEAD=R.string.vv with BODY
                            // R.string.vu. Code "500" gives TITLE=HEAD=R.string.xy, with BODY_FULL
                            // set to the text of wf followed by the text of we.
                            if("401".equals(modelException.getCode())) {
                                titleRes = R.string.vv;
                                bundle.putInt("BODY", R.string.vu);
                            } else {
                                titleRes = R.string.xy;
                                bundle.putString("BODY_FULL",
                                        this.resources.getString(R.string.wf) + this.resources.getString(R.string.we));
                            }
                            bundle.putInt("TITLE", titleRes);
                            bundle.putInt("HEAD", titleRes);
                        }
                        GenericExceptionHelper.logException(this.log, modelException);
                    }
                }
                // For non-ModelException errors this is the only visibility check. The method
                // still returns true when the app is hidden and no screen starts.
                if(this.runtimeState.isAppVisible()) {
                    Intent warningIntent = new Intent(this.context, WarningActivity.class);
                    warningIntent.putExtras(bundle);
                    warningIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.context.startActivity(warningIntent);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the current run and leaves authStage, networkType, authListener and the config listener
     * untouched. launchIntent is kept only when fallback is true.
     */
    private void resetAuth(boolean fallback) {
        synchronized(this) {
            (new Object[1])[0] = fallback;
            // The nested lock on the same object is re-entered at once and does not block.
            synchronized(this) {
                if(this.authDialogReceiver != null) {
                    this.authDialogReceiver.unregister();
                    this.authDialogReceiver = null;
                }
            }

            if(this.receiverRegistered) {
                try {
                    this.context.unregisterReceiver(this.telephonyReceiver);
                } catch (Exception e) {
                    // receiver was not registered
                }
                this.receiverRegistered = false;
            }

            if(!fallback) {
                this.launchIntent = null;
            }

            // Clearing started also stops any pending delayedAuthCheck on its next tick, and lets
            // retryAuth start again.
            this.authFinished = false;
            this.started = false;
            this.anonymousMode = false;
        }
    }

    @Override
    public final void setAuthListener(IntentActivityAuthListener listener) {
        (new Object[1])[0] = listener;
        if(listener != null) {
            this.authListener = new WeakReference(listener);
        }

    }

    final IntentActivityAuthListener getAuthListener() {
        return this.authListener != null?this.authListener.get():null;
    }

    @Override
    public final void stop() {
        try {
            if(!this.started) {
                return;
            }

            // EXITING is reported and pending authentication is cancelled only while a run is
            // active.
            this.apiConfigManager.updateApplicationState(ApplicationState.EXITING);
            if(this.userEndPoint != null) {
                this.userEndPoint.cancelAuthentication();
            }
        } finally {
            this.resetAuth(false);
        }

    }

    @Override
    public final boolean isRunning() {
        return this.started;
    }

    @Override
    public final void exitApp() {
        if(this.getAuthListener() != null) {
            this.getAuthListener().closeApp();
        }

        this.resetAuth(false);
    }

    /**
     * Returns whether a listener was there to receive onAuthReadOnly(true). Callers use false to
     * schedule one retry.
     */
    final boolean notifyReadOnlyAuth() {
        boolean notified = false;
        (new Object[1])[0] = this.getAuthListener();
        if(this.getAuthListener() != null) {
            this.getAuthListener().onAuthReadOnly(true);
            notified = true;
        }

        return notified;
    }

    @Override
    public final void onAuthRetryRequested() {
        this.configUpdated = true;
        if(this.offlineModeManager.isOfflineMode() && !this.notifyReadOnlyAuth()) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    IntentActivityManagerImpl.this.notifyReadOnlyAuth();
                }
            }, 1000L);
        }

    }

    @Override
    public final void onConfigChanged(ApiConfigUpdater.ConfigChangedType type) {
        if(type == ApiConfigUpdater.ConfigChangedType.CLIENT || type == ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT) {
            this.configUpdated = true;
            if(this.authStage != null && type == ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT && CloudSDK.getInstance().getConfigurationManager() != null) {
                try {
                    String nabAccountFilePath = CloudSDK.getInstance().getConfigurationManager().retrieveDefaultConfig().getStringValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_NAB_ACCOUNT_FILE_PATH);
                    new StringBuilder("onConfigChanged CARRIER_AND_CLIENT setAccountFilePath ").append(nabAccountFilePath);
                    this.nabManager.setAccountFileAsync(nabAccountFilePath, new NabResultHandler() {
                        @Override
                        public void onNabCallSuccess(NabActions nabActions, Map<String, Object> map) {

                        }

                        @Override
                        public void onNabCallFail(NabException e) {

                        }
                    });
                } catch (NabException e) {
                }
            }

            // An offline-only stage gets the read-only notice now, or once after 1000 ms if no
            // listener is reachable yet.
            if(this.authStage == AuthResponseStage.OFFLINE_MODE_ONLY && !this.notifyReadOnlyAuth()) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        IntentActivityManagerImpl.this.notifyReadOnlyAuth();
                    }
                }, 1000L);
            }
        }

    }

    @Override
    public final void retryAuth() {
        if(!this.started) {
            this.offlineFallback = false;
            this.startAuth(new Intent(this.getAnonymousAction()));
        }

    }

    @Override
    public final boolean isConfigUpdated() {
        return this.configUpdated;
    }

    public final boolean canUseOfflineMode() {
        // Needs the stored version code to equal the installed one, and the database, cache and
        // thumbnails paths to exist. For example, stored 40 and installed 41 gives false without
        // checking any file.
        boolean canUseOfflineMode = false;
        int backendVersion = this.preferenceManager.getStoredVersionCode();
        int currentVersion = this.packageNameHelper.getVersionCode();
        if (backendVersion != currentVersion) {
            Object[] logArgs = new Object[]{Integer.valueOf(backendVersion), Integer.valueOf(currentVersion)};
        } else {
            // The && chain stops at the first missing path.
            canUseOfflineMode = this.fileFactory.createFile(this.dataStorage.getDatabasePath()).exists() && this.fileFactory.createFile(this.dataStorage.getCachePath()).exists() && this.fileFactory.createFile(this.dataStorage.getThumbnailsPath()).exists();
        }

        return canUseOfflineMode;
    }

    @Override
    public final boolean isOfflineFallback() {
        return this.offlineFallback;
    }

    @Override
    public final void showBlockedState() {
        this.authStage = AuthResponseStage.ALL_BLOCKED;
        if (this.getAuthListener() != null) {
            this.getAuthListener().onAuthFailed(AuthResponseStage.ALL_BLOCKED, this.configUpdated);
        }
    }

    @Override
    public final void reset() {
        this.offlineModeManager.logout();
        this.preferenceManager.setLoggedIn(false);
        this.preferenceManager.setRegistered(false);
        this.resetAuth(false);
        this.networkType = -1;
        this.authStage = null;
        this.authListener = null;
    }

    @Override
    public void onSyncSucceed(long mediaItemCount, boolean hasPhotos) {
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public void onSyncFailed() {
        // Failure wakes the waiting thread in the same way as success, so triggerInitialSync
        // cannot tell the two apart.
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Its constructor registers it with the context, so creating one also starts listening. It
     * decides whether a resumed auth dialog should end the wait for a network.
     */
    class AuthDialogEventReceiver extends BroadcastReceiver {
        public AuthDialogEventReceiver() {
            IntentFilter filter = new IntentFilter("com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED");
            context.registerReceiver(this, filter);
        }

        /**
         * Unregistering twice, or after it was never registered, throws, and that exception is
         * swallowed here.
         */
        public final void unregister() {
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {
                // receiver was not registered
            }

        }

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            boolean finish = false;
            boolean fromRegistration = false;
            boolean activityForceClosed = false;
            if(intent != null) {
                fromRegistration = intent.getBooleanExtra("app_in_registration_process", false);
                activityForceClosed = intent.getBooleanExtra("activity_force_closed", false);
                (new Object[2])[0] = Boolean.valueOf(fromRegistration);
                (new Object[2])[1] = Boolean.valueOf(activityForceClosed);
            }

            // With no intent, or neither flag set, the run finishes only when the carrier opco is
            // set and is not "default". When activity_force_closed is true and
            // app_in_registration_process is false, it finishes. When app_in_registration_process
            // is true, it does not.
            if(intent == null || !fromRegistration && !activityForceClosed) {
                String carrierOpco = IntentActivityManagerImpl.this.apiConfigManager.getCarrierOpco();
                if(!TextUtils.isEmpty(carrierOpco) && !"default".equals(carrierOpco)) {
                    finish = true;
                }
            } else {
                finish = !fromRegistration;
            }

            if(finish) {
                IntentActivityManagerImpl.this.finishAuth();
            }

        }
    }

    /**
     * Any connectivity broadcast while a run is active, with the network connected, calls
     * finishAuth, and finishAuth then unregisters this receiver.
     */
    class TelephonyStateListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(IntentActivityManagerImpl.this.started && IntentActivityManagerImpl.this.wifiStatusProvider.isNetworkConnected()) {
                IntentActivityManagerImpl.this.finishAuth();
            }

        }
    }

    /**
     * Called from onSuccess before the stage is chosen, so onSuccess waits for this method to
     * return.
     */
    public final void triggerInitialSync() {
        // The account of the app's type is set up after every sign-in, for the sync framework
        // and other apps. The rest does nothing unless vault sync is enabled. Without an account
        // of the configured type, it returns without requesting a sync or waiting.
        if (!nabUiUtils.isCloudAccountCreated()) {
            nabUiUtils.addAccount();
        }
        if (this.apiConfigManager.isVaultSyncEnabled()) {
            // The listener is added before requestSync, so a completion callback has a registered
            // target.
            vaultSyncManager.addListener(this);
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            Account[] accounts = accountManager.getAccountsByType(resources.getString(R.string.nn));
            if (accounts.length != 0) {
                // Only the first account of the configured type is used.
                Account account = accounts[0];
                new StringBuilder("triggerInitialSyncIfNecessary(), account: ").append(account);
                vaultSyncManager.setAccount(account);
                vaultSyncManager.requestSync(VaultSyncManager.RequestSyncType.INITIAL);
                // wait() is called once, not in a loop, so any notify on this object ends it. That
                // is onSyncSucceed, onSyncFailed or an interrupt, and the listener is removed
                // either way.
                // Block until the sync listener reports completion
                synchronized (this) {
                    // The check and the wait run under the same monitor that the callbacks use for
                    // notifyAll. wait releases that monitor, so finishAuth, resetAuth and
                    // startAuth can still run meanwhile. When hasSynced is already true, both the
                    // wait and the removal are skipped.
                    if (!vaultSyncManager.hasSynced()) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // do nothing
                        }
                        vaultSyncManager.removeListener(this);
                    }
                }
            }
        }
    }

}

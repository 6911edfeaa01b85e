/*
 * Base activity that checks the stored application state on creation, can listen for app-wide exit
 * and share-info broadcasts, and reports page visits and in-app feedback events. onCreate injects
 * dependencies, then finishes the activity when the stored state is not valid, possibly
 * relaunching the app once. onResume marks the activity visible, refreshes a stale client config
 * and hooks the feedback engine; onPause reverses the visibility, alert and feedback registrations
 * and ends the tracked page. Subclasses adjust behaviour through overridable hooks, and receivers
 * exist only between a registerReceiver call and the matching unregisterReceiver call.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.bridato.syncdrive.android.model.analytics.adobe.AdobeAnalytics;
import com.bridato.syncdrive.android.model.appfeedback.AppFeedback;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.configuration.LabConfigHelper;
import com.bridato.syncdrive.android.model.nab.util.UpdateCheckUtils;
import com.bridato.syncdrive.android.model.permission.ActivityCompat;
import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.features.FeatureSetImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.appfeedback.AppFeedbackDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.HelpFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.SlidingMenuFragment;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.permission.MarshmallowPermissionHelper;
import com.bridato.syncdrive.android.ui.util.MenuInflaterWrapper;
import com.minonia.android.appfeedback.Engine;
import com.minonia.android.appfeedback.containers.Events;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudshare.ShareStateManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.inject.Inject;
import javax.inject.Named;

public abstract class RootActivity extends AppCompatActivity implements
													HelpFragment.Callback, Engine.Callback {

    private static final String LOG_TAG = "RootActivity";
    /**
     * Static, so at most one crash relaunch is attempted per process across all RootActivity
     * instances; nothing here resets it to false.
     */
    private static boolean mRelauched = false;
    /**
     * Cached by onCreateView on first use. The class loaded for the first matching name is reused
     * for all three menu item names, and a failed lookup leaves both fields null so it is retried
     * on the next inflation.
     */
    protected static Class IconMenuItemView_class = null;
    protected static Constructor IconMenuItemView_constructor = null;
    /**
     * Read and written only through the synchronized accessors below, which share this instance's
     * monitor with registerReceiver and unregisterReceiver.
     */
    protected boolean mExited = false;
    /**
     * Consulted only in onCreate after the state check passes; it then writes RUNNING once and
     * clears itself.
     */
    protected boolean mResetAppStateToRunning = false;
    private boolean isMandatoryUpgrade;
    private String mAppUpgradeUrl;
    private RootActivity$ApplicationExitEventReceiver mReceiver = null;
    private RootActivity$ShareInfoUpdateReceiver mShareInfoUpdateReceiver = null;
    /**
     * Same parameter list that layout inflation uses for view constructors, so the reflected
     * constructor accepts the context and attrs passed to onCreateView.
     */
    private static final Class[] standard_inflater_constructor_signature = new Class[] {
        Context.class,
        AttributeSet.class
    };
    /**
     * True between onResume and onPause; the share-info receiver ignores broadcasts while it is
     * false.
     */
    boolean mIsResumed = false;
    /**
     * Page started by visitScreen and not yet ended, or null when none is open.
     */
    private String visitedScreenName;

    /**
     * May stay null for activities without a sliding menu; refreshSlidingMenu checks for that.
     */
    protected SlidingMenuFragment mSlidingMenuFragment;

    @Inject
	public LabConfigHelper mLabConfigHelper;
    @Inject
    public ApiConfigManager mApiConfigManager;
    @Inject
    public Log mLog;
    @Inject
    public ActivityLauncher mActivityLauncher;
    @Inject
    protected PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    protected PackageNameHelper mPackageNameHelper;
    @Inject
    protected NotificationCreator mNotificationCreator;
    @Inject
    protected MarshmallowPermissionHelper mPermissionHelper;
    @Inject
    protected ActivityCompat mActivityCompat;
    @Inject
    protected ShareStateManager mShareStateManager;
    @Inject
    protected InstrumentationManager mInstrumentationManager;
    @Inject
    protected AppFeedback appFeedback;
    @Inject
    public PermissionManager mPermissionManager;
    @Inject
    @Named("common_permissions")
    protected IPermissionConstants mPermissionConstants;
    @Inject
    protected AdobeAnalytics adobeAnalytics;
    @Inject
    protected FeatureSetImpl featureSet;
    @Inject
    protected ActivityRuntimeState mActivityRuntimeState;

    /**
     * Marks this activity as exited.
     */
    public synchronized void setExited(boolean flag) {
        mExited = flag;
    }

    /**
     * Returns true if this activity was marked as exited.
     */
    public synchronized boolean getExited() {
        return mExited;
    }

    /**
     * This no-argument method is separate from Context.registerReceiver(receiver, filter), which
     * each receiver's constructor calls on this activity. The share-info receiver is created only
     * when the subclass opts in and cloud share is enabled. The fields hold only the latest
     * receivers, so pair each call with unregisterReceiver.
     */
    protected void registerReceiver() {
        synchronized (this) {
            mReceiver = new RootActivity$ApplicationExitEventReceiver(this);

            // Register for events indicating change in Cloud Share as needed.
            if (isInterestedInShareInfoUpdates() && mApiConfigManager.isCloudShareEnabled()) {
                mShareInfoUpdateReceiver = new RootActivity$ShareInfoUpdateReceiver(this);
            }
        }

    }

    /**
     * Hook: when true, onResume starts the share service on every resume.
     */
    protected boolean isStartingShareInfoUpdatesOnResume() {
        return false;
    }

    /**
     * Hook read only by registerReceiver; the default of false means no share-info receiver is
     * created.
     */
    protected boolean isInterestedInShareInfoUpdates() {
        return false;
    }

    /**
     * Called by the share-info receiver with non-null extras, after any sliding menu refresh.
     */
    protected void onShareInfoUpdated(Bundle extras) {
        // no-op by default
    }

    /**
     * Runs under the same lock as registerReceiver. Null checks make it a no-op when nothing is
     * registered, and clearing the fields lets a later registerReceiver start fresh.
     */
    protected void unregisterReceiver() {
        synchronized (this) {
            if (null != mReceiver) {
                mReceiver.unregister();
                mReceiver = null;
            }
            if (null != mShareInfoUpdateReceiver) {
                mShareInfoUpdateReceiver.unregister();
                mShareInfoUpdateReceiver = null;
            }
        }
    }

    /**
     * Whether the sliding menu shows new item count badges, which are refreshed
     * when share info is updated.
     */
    public boolean isNewItemsCountBadgesVisibleOnSlidingMenu() {
        // Default true, so every accepted share-info broadcast also refreshes the sliding menu
        // unless a subclass overrides this.
        return true;
    }

    /**
     * Called when the application exit broadcast is received.
     */
    protected void onApplicationExitBroadcastReceived() {
        // When reached from the exit receiver, this runs under the RootActivity class lock as well
        // as the instance lock taken in setExited.
        setExited(true);
        mApiConfigManager.updateApplicationState(ApplicationState.EXITING);
        finish();
    }

    /**
     * Restarts the app from its launcher activity.
     */
    final void relaunchApp() {
        // Used both directly and, on older platforms, through RelaunchAppRunnable after a delay,
        // possibly when this activity is already finishing.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(intent);
    }

    /**
     * Returns true when the stored state fails isApplicationStateValidForActivity; notifications
     * are then cancelled, the activity is marked exited and finished, and a CRASHED state triggers
     * one relaunch per process. Example: CRASHED, first time, all mandatory permissions held, SDK
     * at ICE_CREAM_SANDWICH or above gives an immediate relaunchApp and a return of true; a second
     * crashed activity in the same process only finishes.
     */
    private boolean checkIfAppForceCloseOrCrashed() {
        ApplicationState state = mApiConfigManager.getApplicationState();
        boolean ret = false;
        if (!isApplicationStateValidForActivity(state)) {
            mNotificationCreator.cancelAllNotifications();
            setExited(true);
            // finish is requested only if the activity is not already finishing.
            if (!isFinishing()) {
                finish();
            }
            if (state == ApplicationState.CRASHED && !mRelauched) {
                mRelauched = true;
                // Without the mandatory permissions, the permission screen opens with request code
                // 3, and onActivityResult answers that code by broadcasting exit and relaunching.
                if (mPermissionManager.hasAllPermissions(this, mPermissionConstants.getMandatoryPermissions())) {
                    if (mApiConfigManager.getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //Delay for "visually seamless relaunch" on pre-ICS devices
                        new Handler().postDelayed(new RelaunchAppRunnable(this), 200);
                    } else {
                        relaunchApp();
                    }
                } else {
                    mActivityLauncher.launchPermissionActivity(this, 3, 2, true);
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Default accepts only RUNNING; a subclass can widen or narrow the accepted states by
     * overriding this.
     */
    protected boolean isApplicationStateValidForActivity(ApplicationState state) {
        return state == ApplicationState.RUNNING;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectedApplication) getApplication()).inject(this);
        // Injection must come first because this check reads mApiConfigManager and
        // mNotificationCreator. When the check finishes the activity, a subclass's onCreate still
        // continues after super returns, so it can test getExited.
        if (!checkIfAppForceCloseOrCrashed()) {
            if (mResetAppStateToRunning) {
                mApiConfigManager.updateApplicationState(ApplicationState.RUNNING);
                mResetAppStateToRunning = false;
            }
        }
    }

	/**
	 * Tints item titles on every preparation and returns true so the menu is displayed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        getMenuInflater();
		MenuInflaterWrapper.tintMenuTitles(this, menu);
		return true;
	}

    @Override
    public MenuInflater getMenuInflater() {
        // A new wrapper around the platform inflater is built on each call, with the application
        // context; getRawMenuInflater returns the unwrapped one.
        return new MenuInflaterWrapper(getApplicationContext(), super.getMenuInflater());
    }

    protected MenuInflater getRawMenuInflater() {
        return super.getMenuInflater();
    }

	/**
	 * For the three menu item view classes named below, the view is built by reflection from the
	 * cached class and constructor, and its background is set in a later main-loop pass. Any
	 * lookup or construction failure returns null, so inflation falls back to its default
	 * handling; other names go to the superclass.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View view = null;
		if("com.android.internal.view.menu.IconMenuItemView".equals(name)
				|| "com.android.internal.view.menu.ListMenuItemView".equals(name)
				|| "android.support.v7.internal.view.menu.ListMenuItemView".equals(name)){
			if(null==IconMenuItemView_class){
				try {
					IconMenuItemView_class = getClassLoader().loadClass(name);
				} catch (ClassNotFoundException ignored) {
					return view;
				}
			}
			if(null==IconMenuItemView_class){
				return view;
			}
			if(null==IconMenuItemView_constructor){
				try {
					IconMenuItemView_constructor = IconMenuItemView_class.getConstructor(standard_inflater_constructor_signature);
				} catch (SecurityException ignored) {
					return view;
				} catch (NoSuchMethodException ignored) {
					return view;
				}
			}
			if(null==IconMenuItemView_constructor){
				return view;
			}
			try {
				view = (View) IconMenuItemView_constructor.newInstance(new Object[]{context,attrs});
			} catch (IllegalArgumentException ignored) {
				return view;
			} catch (InstantiationException ignored) {
				return view;
			} catch (IllegalAccessException ignored) {
				return view;
			} catch (InvocationTargetException ignored) {
				return view;
			}
			if(null==view){
				return null;
			}
			// Posting defers the background change until the current inflation has finished with
			// this view.
			new Handler().post(new MenuItemBackgroundRunnable(this, view));
		}
		else {
			// inflated item is not a menu item view
			view = super.onCreateView(name, context, attrs);
		}
		return view;
	}
	
	@Override
	public ActionMode startSupportActionMode(ActionMode.Callback callback) {
		// A newly started mode is invalidated at once so its callback prepares it again; a null
		// mode is passed through unchanged.
		ActionMode mode = super.startSupportActionMode(callback);
		if(null!=mode){
			mode.invalidate();
		}
		return mode;
	}
	
	@Override
	protected void onResume() {
		// Order: mark resumed and visible first so receivers and visibility checks see it. Then
		// refresh the config if stale, enable alerts, set the dialog flag, optionally start the
		// share service, and finally hook the feedback engine, which may show a prompt
		// immediately.
		super.onResume();
        mIsResumed = true;
        mActivityRuntimeState.setActivityVisible(this, true);
		maintainConfig();
        setAllowConnectivityWarnings(true);
        setInMctActivity();
		if (isStartingShareInfoUpdatesOnResume()) {
			mShareStateManager.startShareService();
		}
        checkAppFeedback();
	}

	@Override
	protected void onPause() {
        // Undoes onResume before super.onPause: the share receiver starts ignoring broadcasts,
        // alerts go off, the open page is ended and the feedback callback is removed.
        mIsResumed = false;
        mActivityRuntimeState.setActivityVisible(this, false);
		setAllowConnectivityWarnings(false);
        leaveScreen();
        appFeedback.removeCallback(this);
		super.onPause();
	}

    protected void setAllowConnectivityWarnings(boolean isAllowed) {
    	// Alerts are active only when the caller allows them and the getAllowConnectivityWarnings
    	// hook returns true; onResume passes true, but a subclass returning false keeps them off.
    	mActivityRuntimeState.setAlertActive(this, isAllowed && getAllowConnectivityWarnings());
    }

    protected boolean getInMctActivity() {
    	return false;
    }

    /**
     * Refreshed on every resume from the getInMctActivity hook, which is false by default.
     */
    protected void setInMctActivity() { mActivityRuntimeState.setDialogActive(this, getInMctActivity());
	}

	protected boolean getAllowConnectivityWarnings() {
    	return true;
    }

    /**
     * Refreshes the sliding menu, if this activity has one.
     */
    public void refreshSlidingMenu() {
        if (null != mSlidingMenuFragment) {
            mSlidingMenuFragment.refreshMenu();
        }
    }

    public Bundle getExtras() {
    	// Returns null when there is no intent or when the intent carries no extras.
    	Intent i = getIntent();
    	if(null==i){
    		return null;
    	}
    	return i.getExtras();
    }
    
    protected void showWarningActivity(String message) {
        // The title comes from a string resource; only the body varies by caller.
        showWarningActivity(getString(R.string.vr), message);
    }
    
    protected void showWarningActivity(String title, String message) {
        final Intent warningIntent = new Intent(getApplicationContext(), WarningActivity.class);
        warningIntent.putExtra("TITLE_FULL", title);
        warningIntent.putExtra("BODY_FULL", message);
        // NO_HISTORY drops the warning from the back stack once the user leaves it, and CLEAR_TOP
        // clears activities above an existing warning instance instead of stacking another.
        warningIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(warningIntent);
    }
    
    /**
     * Shows a warning dialog if the app is not running as the primary user.
     * Does nothing before Android 5.0.
     */
    @SuppressLint("NewApi")
	protected void showErrorIfUserNotPrimary(DialogFactory factory, boolean closeAppFlag) {
        // Any exception, including a missing system service, is swallowed and no dialog appears.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final UserManager um = (UserManager) getSystemService(Context.USER_SERVICE);
                final long serialNumber = um.getSerialNumberForUser(android.os.Process.myUserHandle());
                // the primary user has serial number 0
                if (serialNumber != 0) {
                    // closeAppFlag selects the button label and whether pressing it broadcasts app
                    // exit; the dialog is not cancellable, so the button is the only way to close
                    // it.
                    NotPrimaryUserDialogListener dismissListener = new NotPrimaryUserDialogListener(this, closeAppFlag);
                    AlertDialog dlg = DialogFactory.createDialog(new DialogDetails(RootActivity.this,
                            DialogDetails.MessageType.WARNING,
                            getString(R.string.lQ),
                            getString(R.string.lP),
                            closeAppFlag ? getString(R.string.fF) : getString(R.string.cu), dismissListener));
                    dlg.setOwnerActivity(RootActivity.this);
                    dlg.setCancelable(false);
                    dlg.show();
                }
            }
        } catch (Exception ignored) {
            // the dialog is optional
        }
    }
    
	private void maintainConfig() {
		long configUpdateTime = mApiConfigManager.getClientConfigDownloadTime();
		// A download time of -1 skips the refresh; otherwise UpdateCheckUtils decides from the
		// timestamp whether one is due.
		if (configUpdateTime != -1 && UpdateCheckUtils.isConfigRefreshNeeded(configUpdateTime, mLog)) {
			refreshConfig();
		}
	}

	private void refreshConfig() {
		// Each call starts a new task. Its doInBackground registers the config listener, and its
		// onPostExecute may call checkUpdate.
		ConfigListenerRegisterTask task = new ConfigListenerRegisterTask(this, mLog);
		task.execute();
	}

    /**
     * Returns true only when a mandatory upgrade is needed, after starting
     * ApplicationUpgradeActivity and finishing this activity; it returns false when
     * mApiConfigManager is null.
     */
    public boolean checkUpdate() {
        if (mApiConfigManager != null) {
            // The URL is stored before the check because createStartActivityIntent reads it from
            // this field.
            mAppUpgradeUrl = mApiConfigManager.getAppUpgradeUrl();

            new StringBuilder("getOptionalVersion : ").append(mApiConfigManager.getOptionalVersion());
            new StringBuilder("getMandatoryVersion : ").append(mApiConfigManager.getMandatoryVersion());
            new StringBuilder("getAppUpgradeUrl : ").append(mAppUpgradeUrl);

            // Compares the installed app version with the configured mandatory version.
            isMandatoryUpgrade = UpdateCheckUtils.isAppUpgrade(UpdateCheckUtils.getAppVersion(getApplicationContext(), mLog), mApiConfigManager.getMandatoryVersion());

            if (isMandatoryUpgrade) {
                Intent i = createStartActivityIntent();
                startActivity(i);
                finish();
                return true;
            }
        }
        return false;
    }

    private Intent createStartActivityIntent() {
        Intent i = new Intent(this, ApplicationUpgradeActivity.class);
        // Up to HONEYCOMB only NEW_TASK is set; above it, CLEAR_TASK also removes the task's
        // existing activities so the upgrade screen stands alone.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        i.putExtra("mandatory_update", true);
        // The URL extra is omitted when the config has none.
        if (mAppUpgradeUrl != null) {
            i.putExtra(
                    "failure.updUrl",
                    mAppUpgradeUrl);
        }
        return i;
    }

	/**
	 * Calling this again before leaveScreen overwrites the name, so only the most recent page is
	 * ended by leaveScreen in onPause.
	 */
	protected void visitScreen(String pageName) {
		mInstrumentationManager.startPage(pageName);
		visitedScreenName = pageName;
	}
	
	protected void leaveScreen() {
		if (visitedScreenName!=null) {
			mInstrumentationManager.endPage(visitedScreenName);
			visitedScreenName = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 3 is the request code passed to launchPermissionActivity in
		// checkIfAppForceCloseOrCrashed. Whatever the result code, the app is marked exiting,
		// activities with a registered exit receiver are told to finish, and the app is
		// relaunched.
		if (requestCode == 3) {
			setExited(true);
			mApiConfigManager.updateApplicationState(ApplicationState.EXITING);
			com.bridato.syncdrive.android.ui.application.SyncDrive.sendAppExitBroadcast(this);
			relaunchApp();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	protected boolean hasAllowPermissionCheck(){
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results go to the permission manager first, and the mandatory permissions are
        // checked again afterwards.
        mPermissionManager.onPermissionsResult(requestCode, grantResults);
        mPermissionManager.hasAllPermissions(this, mPermissionConstants.getMandatoryPermissions());
	}

	@Override
	public boolean launchHelp() {
		// HelpFragment callback, answered from a boolean resource.
		return getResources().getBoolean(R.bool.p);
	}

	@Override
	protected void onDestroy() {
		final SharedPreferences preferences = mPreferencesEndPoint.getSharedPreferences();
		// When the launch preference read here is set, the home-screen flag is stored and a
		// HomeScreen page visit starts before destruction.
		if(preferences.getBoolean("play_store_launched_from_syncdrive", false)){
			mPreferencesEndPoint.putBoolean("app_installed_receiver_to_homescreen", true);
			visitScreen("HomeScreen");
		}
		super.onDestroy();
	}

    /**
     * InApp Feedback engine callbacks
     */
    @Override
    public void tripped(Events event, int trippedCode) {
        // The prompt appears only when isFeedbackDisabled returns true. acceptFeedback runs first,
        // then the dialog is posted to the UI thread because tripped may arrive off it.
        if (appFeedback.isFeedbackDisabled()) {
            appFeedback.acceptFeedback();
            runOnUiThread(new FeedbackPromptRunnable(this));
        }
    }

    void checkAppFeedback() {
        // The callback is registered before pending events are replayed, so events recorded
        // earlier trigger the prompt during this resume.
        appFeedback.addCallback(this);
        if (appFeedback.hasEvents()) {
            tripped(appFeedback.getEvents(), appFeedback.getTrippedCode());
        }
    }

    protected void unregisterReceiverSafely(BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                // Context.unregisterReceiver throws IllegalArgumentException for a receiver that
                // is not registered; the catch turns that into a no-op.
                unregisterReceiver(receiver);
            }
            catch (Exception ignored) {
                // receiver was not registered
            }
        }
    }

    public void unregisterLocalBroadcastManagerReceiverSafely(Context context, BroadcastReceiver receiver) {
        // Same pattern for the LocalBroadcastManager of the given context; nothing happens when
        // either argument is null.
        if (context != null && receiver != null) {
            try {
                LocalBroadcastManager.getInstance(context)
                        .unregisterReceiver(receiver);
            }
            catch (Exception ignored) {
                // receiver was not registered
            }
        }
    }

    public boolean isLandOnPhotos() {
		return featureSet.isLandOnPhotos();
	}

    /**
     * Lets the delayed relaunch posted by checkIfAppForceCloseOrCrashed run after the activity has
     * already been finished.
     */
    static class RelaunchAppRunnable implements Runnable {
        final RootActivity activity;

        RelaunchAppRunnable(RootActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.relaunchApp();
        }
    }

    /**
     * Posted from onCreateView; run applies the color resource as the background of the inflated
     * menu item view.
     */
    static class MenuItemBackgroundRunnable implements Runnable {
        final RootActivity activity;
        final View view;

        MenuItemBackgroundRunnable(RootActivity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void run() {
            this.view.setBackgroundResource(R.color.x);
        }
    }

    /**
     * Button of the "not the primary user" dialog: it closes the dialog, and the app too when
     * closeAppFlag is set.
     */
    static class NotPrimaryUserDialogListener implements DialogInterface.OnClickListener {
        final RootActivity activity;
        private final boolean closeAppFlag;

        NotPrimaryUserDialogListener(RootActivity activity, boolean closeAppFlag) {
            this.activity = activity;
            this.closeAppFlag = closeAppFlag;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Closing follows the same steps as the exit handler, except finish. It marks the
            // activity exited, stores EXITING, then broadcasts exit so activities with a
            // registered exit receiver, this one included, finish.
            if (closeAppFlag) {
                activity.setExited(true);
                activity.mApiConfigManager.updateApplicationState(ApplicationState.EXITING);
                SyncDrive.sendAppExitBroadcast(activity);
            }
        }
    }

    /**
     * onPreExecute records the current change type, doInBackground registers the config listener,
     * and onPostExecute reads the change type afresh.
     */
    static class ConfigListenerRegisterTask extends AsyncTask<Void, Void, Void> {
        private ApiConfigUpdater.ConfigChangedType configChangedType;
        final RootActivity activity;

        ConfigListenerRegisterTask(RootActivity activity, Log log) {
            super(log);
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            this.activity.mApiConfigManager.registerConfigListener();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.configChangedType = this.activity.mApiConfigManager.getConfigChangedType();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ApiConfigUpdater.ConfigChangedType changedType = this.activity.mApiConfigManager.getConfigChangedType();
            // Only the CLIENT and CARRIER_AND_CLIENT change types lead to an upgrade check; any
            // other value, null included, skips it.
            if (changedType == ApiConfigUpdater.ConfigChangedType.CLIENT || changedType == ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT) {
                this.activity.checkUpdate();
            }
        }
    }

    /**
     * Run on the UI thread from tripped: shows the rating prompt and starts its page visit. The
     * callback keeps this runnable to reach the activity.
     */
    static class FeedbackPromptRunnable implements Runnable {
        final RootActivity activity;

        FeedbackPromptRunnable(RootActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            AppFeedbackDialogs.createPromptDialog(this.activity, new FeedbackRatingCallback(this)).show();
            this.activity.visitScreen("InAppFeedbackPrompt");
        }
    }

    /**
     * Maps each prompt choice to an AppFeedback report using the activity's instrumentation
     * manager. Choices that open a further dialog pass this same callback on and start a page
     * visit for that dialog.
     */
    static class FeedbackRatingCallback implements AppFeedbackDialogs.RatingCallback {
        final FeedbackPromptRunnable promptTask;

        FeedbackRatingCallback(FeedbackPromptRunnable promptTask) {
            this.promptTask = promptTask;
        }

        @Override
        public final void onCancel() {
            this.promptTask.activity.appFeedback.reportCancel(this.promptTask.activity.mInstrumentationManager);
        }

        @Override
        public final void onStayInTouchYes(String feedback, float rate, String feedbackCode) {
            this.promptTask.activity.appFeedback.reportStayInTouchYes(this.promptTask.activity.mInstrumentationManager, feedback, rate, feedbackCode);
        }

        @Override
        public final void onFeedbackSubmitted(String feedback, float rate) {
            AppFeedbackDialogs.createStayInTouchDialog(this.promptTask.activity, this, feedback, rate).show();
            this.promptTask.activity.visitScreen("LetsStayInTouch");
        }

        @Override
        public final void onFiveStarRating() {
            this.promptTask.activity.appFeedback.reportFiveStarRating(this.promptTask.activity.mInstrumentationManager);
            // The five-star rating is reported before the store page opens.
            this.promptTask.activity.appFeedback.openAppStorePage();
        }

        @Override
        public final void onNoThanks() {
            this.promptTask.activity.appFeedback.reportNoThanks(this.promptTask.activity.mInstrumentationManager);
        }

        @Override
        public final void onStayInTouchNo(String feedback, float rate) {
            this.promptTask.activity.appFeedback.reportStayInTouchNo(this.promptTask.activity.mInstrumentationManager, feedback, rate);
        }

        @Override
        public final void onGiveFeedback() {
            this.promptTask.activity.mInstrumentationManager.sendAction("InAppFeedbackPromptFeedback");
            AppFeedbackDialogs.createShareFeedbackDialog(this.promptTask.activity, this).show();
            this.promptTask.activity.visitScreen("ShareYourFeedback");
        }
    }
}

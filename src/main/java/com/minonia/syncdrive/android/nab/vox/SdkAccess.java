package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstance;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.api.contactsimport.ContactsImport;
import com.vallevel.api.pushnotification.PushNotification;
import com.vallevel.api.remoteaccess.RemoteAccess;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncConfigTransferMode;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncHistoryList;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncType;
import com.vallevel.api.userdirectory.UserDirectory;
import com.vallevel.tools.account.ContactAccountParserConfig;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

/**
 * This class is responsible for creating and controling the connection to the sdk.
 *
 */
public class SdkAccess implements ServiceObserver {
    static final String TAG= "Nab"+SdkAccess.class.getSimpleName();
    /**
     * These API handles stay null until the start-up thread sees the service started, and
     * onServiceStopped sets them back to null. Callers must expect null.
     */
    SyncLauncher syncLauncher;
    UserDirectory userDirectory;
    RemoteAccess remoteAccess;
    PushNotification pushNotification;
    ContactsImport contactsImport;
    private ApiInstance mApiInstance = null;
	final Log log;

    /**
     * Static, so its state is shared by all SdkAccess instances; the start-up thread that
     * createSdkInstance starts reads it to retry setAccountFilePath.
     */
    static NabDefAccountServiceState serviceState = new NabDefAccountServiceState();

	// All permissions required by this app
	private static String[] REQUIRED_PERMISSIONS = new String[]{
			"android.permission.READ_CONTACTS",
			"android.permission.WRITE_CONTACTS",
			"android.permission.READ_PHONE_STATE"
	};

	private final Context context;

	private List<SdkAccess$SdkListener> listeners;

	public SdkAccess(Context context, Log log ) {
		this.context= context;
		this.log=log;
		listeners=new ArrayList<>();
	}

	/**
	 * Duplicates are skipped, so each listener is cancelled at most once per service stop.
	 */
	public final void addListener(SdkAccess$SdkListener l) {
		if(!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public final void removeListener(SdkAccess$SdkListener l) {
		listeners.remove(l);
	}

    /**
     * Each fetch returns null instead of throwing when the factory fails.
     */
    final UserDirectory fetchUserDirectory() {
        UserDirectory userDirectory = null;
        try {
            userDirectory = (UserDirectory) ApiLauncherFactory.getInstance(ApiInstanceKey.USER_DIRECTORY);
        } catch (Exception e) {
        }
        return userDirectory;
    }

    final RemoteAccess fetchRemoteAccess() {
        RemoteAccess remoteAccess = null;
        try {
            remoteAccess = (RemoteAccess) ApiLauncherFactory.getInstance(ApiInstanceKey.REMOTE_ACCESS);
        } catch (Exception e) {
        }
        return remoteAccess;
    }

    final PushNotification fetchPushNotification() {
        PushNotification pushNotification = null;
        try {
            pushNotification = (PushNotification) ApiLauncherFactory.getInstance(ApiInstanceKey.PUSH_NOTIFICATION);
        } catch (Exception e) {
        }
        return pushNotification;
    }


    final ContactsImport fetchContactsImport() {
        ContactsImport contactsImport = null;
        try {
            contactsImport = (ContactsImport) ApiLauncherFactory.getInstance(ApiInstanceKey.CONTACTS_IMPORT);
        } catch (Exception e) {
        }
        return contactsImport;
    }


    final SyncLauncher fetchSyncLauncher() {
        SyncLauncher sl = null;
        try {
			sl = (SyncLauncher) ApiLauncherFactory.getInstance(ApiInstanceKey.SYNC);
        } catch (Exception e) {
        }
        return sl;
    }

    public final SyncLauncher getSyncLauncher() {
        return syncLauncher;
    }

    public final UserDirectory getUserDirectory() {
        return userDirectory;
    }

    public final RemoteAccess getRemoteAccess() {
        return remoteAccess;
    }

    public final PushNotification getPushNotification() {
        return pushNotification;
    }

    public final ContactsImport getContactsImport() {
        return contactsImport;
    }

	/**
	 * Passes the account file path to the accounts service and the SDK APIs.
	 * Without the required permissions the path is stored to be set again later.
	 *
	 * @param filepath
	 *            The account file path.
	 * @return True if the path is empty or could be parsed as an account file, false otherwise.
	 */
	public final boolean setAccountFilePath(String filepath) {
		// An ApiException from parsing leaves the result false.
		boolean result=false;
		log.d(TAG, "setAccountFilePath, filepath " + filepath);
		try {

			//The actual accounts service needs to be notified via intent of the chosen header file.
			//However it cannot be made if we do not have permission to do this ...

			if (UtilsPermission.hasPermissions(context,UtilsPermission.PERMISSIONS) ) {
				// Only the service restart needs these permissions. The path still reaches the SDK
				// APIs without them.
				if (hasPermissions(REQUIRED_PERMISSIONS)) {
					Intent i = new Intent(context.getPackageName() + ".SyncAdapterServiceEx");
					i.setPackage(context.getPackageName());
					i.putExtra("paramaccountfilepath", filepath);
					context.stopService(new Intent(context, NabDefAccountService.class));
					context.startService(i);
				}
				ContactAccountParserConfig parserConfig = new ContactAccountParserConfig();
				// A null or empty path skips parsing and counts as success.
				if (TextUtils.isEmpty(filepath) || parserConfig.loadAndParse(context,
						filepath)) {
					if (syncLauncher != null) {
						syncLauncher.setAccountFilePath(filepath);
					}
					if (contactsImport != null) {
						contactsImport.setAccountFilePath(filepath);
					}
					result = true;
				}

			} else {
                // Without permissions the result stays false. The start-up thread of createSdkInstance
                // calls back here with serviceState.getAccountFilePath() once the APIs are fetched, and
                // only calls serviceState.setPending(null, false) after a true result.
                serviceState.setPending(filepath, true);

            }
		} catch (ApiException e) {
		}
		return result;

	}

	private boolean hasPermissions(String[] REQUIRED_PERMISSIONS) {
		for (String permission : REQUIRED_PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(context, permission)
					!= PackageManager.PERMISSION_GRANTED) {

				// Permission is missing.
				return false;
			}
		}
		return true;

	}

	/** Set to true when the service is started. */
	AtomicBoolean serviceStarted=new AtomicBoolean(false);
    /**
     * Only sets the flag. The start-up thread notices it by polling every 200 ms, not through
     * notify.
     */
    @Override
    public void onServiceStarted() {
        serviceStarted.set(true);
    }

    @Override
    public void onServiceStopped() {
		//Inform anyone that is using the sdk that the service has stopped.
		for(SdkAccess$SdkListener listener:listeners) {
			listener.cancel();
		}
		// Cleared after the loop, so every listener is cancelled once and must call addListener
		// again after a restart.
		listeners.clear(); //All listeners need to re-register when the service restarts.
        serviceStarted.set(false);
        syncLauncher = null;
        userDirectory = null;
        remoteAccess = null;
        pushNotification = null;
        contactsImport = null;
        try {
            // Unregistering drops this observer, so a later createSdkInstance registers again at
            // getSDKInstance.
            if (mApiInstance != null) {
                mApiInstance.unregisterServiceObserver(this);
                mApiInstance = null;
            }
        } catch (ApiException e) {
        }
    }

    /**
     * This ought to only ever be called at the point when the application process is closing and the SDK will not be needed again.
     *
     */
    public final void closeSdk() {
        try {
            if (mApiInstance != null) {
                ApiLauncherFactory.closeInstance(context.getApplicationContext(), true);
            }
        } catch (ApiException e) {
        }
    }


    /**
     *
     * @param observer An observer to observe when the sdk is in a usable state.
     */
    public final void createSdkInstance(final IOperationObserver observer) {
        // Runs only when the SDK is neither set up nor reported started. Otherwise it returns
        // without ever calling observer.
        if (syncLauncher == null && !serviceStarted.get()) {
            log.d(TAG, "createSDKInstance START_NABDEFACCOUNT_SERVICE " + serviceState.isPending());
            try {
                ApiLauncherFactory.createInstance(context.getApplicationContext(), R.xml.secondXmlId, R.xml.firstXmlId);
                ApiLauncherFactory.enableLogs(context.getApplicationContext(), false);
            } catch (ApiException e) {
            }

			// registers to the service event of the SDK
			try {
                // Registered before the waiting thread starts, so onServiceStarted can set the
                // flag it polls.
                mApiInstance = ApiLauncherFactory.getSDKInstance();
                if (mApiInstance != null) {
                    mApiInstance.registerServiceObserver(this);
                }
            } catch (Exception e) {
            }
			//Waits in a new thread for the SDK service to be started or for the start-up to time out.
            new Thread(new ServiceStartWaiter(this, observer)).start();
        }

    }

    /**
     * Lets the checked SyncException escape without a throws clause. Every other exception,
     * including a null syncLauncher, is swallowed.
     */
    @SneakyThrows
    public final void startSync(SyncProfile profile, boolean fullm,
            boolean forceOverwrite, boolean isAutoTrigger, boolean forceSyncAfterErrors) {
		log.d(TAG, "startSync : " + fullm + ", " + forceOverwrite);
        try {
            Map<SyncDatabaseConfigKey, Object> cfg = syncLauncher.getDataBaseConfiguration(SyncDatabase.CONTACT);
            syncLauncher.registerDatabase(SyncDatabase.CONTACT, cfg);
            SyncHistoryList lastSyncHistory = syncLauncher.getHistory();
            // A suspended last sync is resumed unless errors force a new sync. An automatic
            // trigger otherwise starts nothing.
            if (lastSyncHistory != null && lastSyncHistory.isLastSyncSuspended() && !forceSyncAfterErrors) {
                syncLauncher.resumeLastSync();
            } else if (!isAutoTrigger || forceSyncAfterErrors) {
                SyncType syncMode = SyncType.SYNC_TYPE_MODE_MANUAL;
				// fullm selects SCHEDULED mode, otherwise MANUAL.
				if (fullm) {
                    syncMode = SyncType.SYNC_TYPE_MODE_SCHEDULED;
                }
				// A forced new sync resets the sync token: the client alerts a slow sync.
				if (forceSyncAfterErrors) {
					syncMode = SyncType.SYNC_TYPE_MODE_CLIENT_ALERT;
				}

				Map<SyncConfigKey, Object> syncConfig = syncLauncher.getSyncParameters();

				if (forceOverwrite) {
                    // The previous mode is saved under SYNC_TRANSFER_MODE_AUTO only once, so
                    // repeated forced syncs keep the original value. A normal sync restores it and
                    // leaves the backup key in place.
                    if (!syncConfig.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO)) {
                        syncConfig.put(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO, syncConfig.get(SyncConfigKey.SYNC_TRANSFER_MODE));
                    }
                    syncConfig.put(SyncConfigKey.SYNC_TRANSFER_MODE, SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL);
                } else {
                    if (syncConfig.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO)) {
                        syncConfig.put(SyncConfigKey.SYNC_TRANSFER_MODE, syncConfig.get(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO));
                    }
                }
                syncLauncher.setSyncParameters(syncConfig);
				syncLauncher.startSync(profile, new SyncDatabase[] {SyncDatabase.CONTACT},
                        syncMode);
            }
		} catch (SyncException e) {
			throw e;
		} catch (Exception e) {
		}
    }


	public final void queryPendingCount() {
        try {
            // The count is not returned here, and a SyncException is ignored.
            syncLauncher.getPendingCount(new SyncDatabase[] { SyncDatabase.CONTACT });
        } catch (SyncException e) {
        }
    }

    /**
     * Waits up to 60,000 ms (one minute) for onServiceStarted, then fetches the API handles, sets a
     * pending account file path and reports code 0, or reports code 3 on timeout. observer is called
     * on this thread.
     */
    static class ServiceStartWaiter implements Runnable {
        final SdkAccess sdkAccess;
        final IOperationObserver observer;
        ServiceStartWaiter(SdkAccess sdkAccessImpl, IOperationObserver observer) {
            sdkAccess=sdkAccessImpl;
            this.observer=observer;
        }

        @Override
        public void run() {
            long start=System.currentTimeMillis();
            long end=start+60000L;
            synchronized(sdkAccess.serviceStarted) {
                while(end-System.currentTimeMillis()>0) {
                    if(sdkAccess.serviceStarted.get()) {
                        //The services has been started.
                        //Now initialise the apis.
                        sdkAccess.syncLauncher=sdkAccess.fetchSyncLauncher();
                        sdkAccess.userDirectory = sdkAccess.fetchUserDirectory();
                        sdkAccess.remoteAccess = sdkAccess.fetchRemoteAccess();
                        sdkAccess.pushNotification = sdkAccess.fetchPushNotification();
                        sdkAccess.contactsImport = sdkAccess.fetchContactsImport();
                        // Retries a path that could not be applied earlier, now that the APIs can
                        // take it. The state is cleared only when the retry succeeds.
                        if (serviceState.isPending()) {
                            sdkAccess.log.d(TAG, "createSDKInstance call again setAccountFilePath with  " + serviceState.getAccountFilePath());
                            if (sdkAccess.setAccountFilePath(serviceState.getAccountFilePath())) {
                                serviceState.setPending(null, false);
                            }
                        }
                        observer.onEnd(new OperationResult(0));
                        return;
                    }
                    try {
                        // No notify is ever sent, so this timed wait polls the flag every 200 ms.
                        // Interrupts are ignored until the deadline.
                        sdkAccess.serviceStarted.wait(200);
                    } catch (InterruptedException e) {
                    }
                }
            }
            observer.onEnd(new OperationResult(3));

        }
    }
}

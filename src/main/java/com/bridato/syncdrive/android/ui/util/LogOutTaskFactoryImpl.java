/*
 * Builds LogOutTask instances for callers that have only a context, a receiver and one or two
 * flags. The singleton receives every collaborator the task needs once, through its injected
 * constructor. It passes the same references into each task it creates, so tasks differ only in
 * the per-call arguments. The two overloads differ in which flag they fix. One keeps the caller's
 * clearHashTable and always passes nabResetApp=true. The other always passes clearHashTable=true
 * and lets the caller choose the NAB reset.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.os.ResultReceiver;

import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.ServiceUnavailableHandler;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.CancelAllDownloadTask;
import com.bridato.syncdrive.android.model.util.CancelAllUploadTask;
import com.bridato.syncdrive.android.model.util.TimerManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * One shared instance, so the collaborators held below are handed unchanged to every task it
 * builds.
 */
@Singleton
public class LogOutTaskFactoryImpl implements LogOutTaskFactory {

	private final SyncDrive syncDrive;

	private final TimerManager timerManager;

	private final ApiConfigManager apiConfigManager;

	private final AuthenticationStorage authenticationStorage;

	private final NotificationCreator notificationCreator;

	private final IntentActivityManager intentActivityManager;

	private final VaultSyncManager vaultSyncManager;

	private final UploadQueue uploadQueue;

	/**
	 * Providers are kept rather than instances, so each task calls get() itself during its logout.
	 */
	private final Provider<CancelAllUploadTask> uploadCancelProvider;

	private final Provider<CancelAllDownloadTask> downloadCancelProvider;

	private final ToastFactory toastFactory;

	private final ServiceUnavailableHandler serviceUnavailableHandler;

	private final Log log;

	private final NabManager nabManager;

    final IPermissionNotification permissionNotification;


    /**
     * Called by the injector. The parameters are LogOutTask's constructor arguments minus the
     * per-call context, receiver and flags.
     */
    @Inject
	LogOutTaskFactoryImpl(Log log, TimerManager timerManager, ApiConfigManager apiConfigManager, AuthenticationStorage authenticationStorage,
			IntentActivityManager intentActivityManager, VaultSyncManager vaultSyncManager, UploadQueue uploadQueue,
			Provider<CancelAllUploadTask> uploadCancelProvider, Provider<CancelAllDownloadTask> downloadCancelProvider, ToastFactory toastFactory,
			ServiceUnavailableHandler serviceUnavailableHandler, NotificationCreator notificationCreator, SyncDrive syncDrive, NabManager nabManager, IPermissionNotification permissionNotification) {
		this.log = log;
		this.timerManager = timerManager;
		this.apiConfigManager = apiConfigManager;
		this.authenticationStorage = authenticationStorage;
		this.intentActivityManager = intentActivityManager;
		this.vaultSyncManager = vaultSyncManager;
		this.uploadQueue = uploadQueue;
		this.uploadCancelProvider = uploadCancelProvider;
		this.downloadCancelProvider = downloadCancelProvider;
		this.toastFactory = toastFactory;
		this.serviceUnavailableHandler = serviceUnavailableHandler;
		this.notificationCreator = notificationCreator;
		this.syncDrive = syncDrive;
		this.nabManager = nabManager;
        this.permissionNotification = permissionNotification;
	}

	/**
	 * nabResetApp is fixed to true and clearHashTable comes from the caller. Example:
	 * createLogOutTask(activity, false, null) builds a task with clearHashTable=false,
	 * nabResetApp=true and no receiver.
	 */
	@Override
	public final LogOutTask createLogOutTask(Context context, boolean clearHashTable, ResultReceiver resultReceiver) {
		return new LogOutTask(log, timerManager, apiConfigManager, this.authenticationStorage, intentActivityManager, vaultSyncManager, uploadQueue,
				uploadCancelProvider, downloadCancelProvider, toastFactory, serviceUnavailableHandler, notificationCreator, context, syncDrive,
				clearHashTable, resultReceiver, true, nabManager, permissionNotification);
	}

	/**
	 * clearHashTable is always true here, whatever the caller wants. Only nabReset is chosen by
	 * the caller, and false makes a non-Activity wipe send no_nab_reset_app.
	 */
	@Override
	public final LogOutTask createLogOutTask(Context context, boolean clearHashTable, ResultReceiver resultReceiver,
			boolean nabReset) {
		return new LogOutTask(log, timerManager, apiConfigManager, authenticationStorage, intentActivityManager, vaultSyncManager, uploadQueue,
				uploadCancelProvider, downloadCancelProvider, toastFactory, serviceUnavailableHandler, notificationCreator, context, syncDrive,
				true, resultReceiver, nabReset, nabManager, permissionNotification);
	}

}

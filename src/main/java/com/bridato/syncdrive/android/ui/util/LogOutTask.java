/*
 * Logs the user out in steps split across onPreExecute, doInBackground and onPostExecute. First it
 * pauses vault sync, marks the API config as running and cancels any scheduled timer alarm. Next
 * it cancels uploads and downloads and clears the logged-in state. It then either wipes user data
 * itself (Activity context) or hands the wipe to WipeService. Last it clears notifications,
 * finishes activities and either relaunches the app or broadcasts app exit. The Activity,
 * MainActivity and auth branches are chosen by three booleans that the constructor derives from
 * the context's runtime type.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.ServiceUnavailableHandler;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.CancelAllDownloadTask;
import com.bridato.syncdrive.android.model.util.CancelAllUploadTask;
import com.bridato.syncdrive.android.model.util.TimerManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MainActivity;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import javax.inject.Provider;

public class LogOutTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Result code that onPostExecute sends to resultReceiver when the context is not an Activity.
	 */
	private static final int ERROR_RESULT = 0;

	private final Application application;

	private final SyncDrive syncDrive;

	private final TimerManager timerManager;

	private final ApiConfigManager apiConfigManager;

	private final AuthenticationStorage authenticationStorage;

	private final NotificationCreator notificationCreator;

	private final IntentActivityManager intentActivityManager;

	private final VaultSyncManager vaultSyncManager;

	private final UploadQueue uploadQueue;

	private final Provider<CancelAllUploadTask> uploadCancelProvider;

	private final Provider<CancelAllDownloadTask> downloadCancelProvider;

	private final ToastFactory toastFactory;

	private final ServiceUnavailableHandler serviceUnavailableHandler;

	private final Context context;

	/**
	 * Computed once in the constructor with instanceof on context. When true, user data is wiped
	 * inside this task; when false, the wipe goes to WipeService.
	 */
	private final boolean isActivity;

	private final boolean isMainActivity;

    private final boolean isAuthActivity;

	/**
	 * Passed to clearUserData for an Activity context, or to WipeService as the clear_hash_table
	 * extra otherwise.
	 */
	private final boolean clearHashTable;

	/**
	 * May be null; both send calls check for that first.
	 */
	private final ResultReceiver resultReceiver;

	/**
	 * When false, WipeService also receives no_nab_reset_app=true; when true, that extra is left
	 * off.
	 */
	private final boolean nabResetApp;

	private final NabManager nabManager;

    final IPermissionNotification permissionNotification;
	@Override
	protected void onPreExecute() {
		// Set before sync is paused; no method of this task sets it back to false.
		apiConfigManager.setRunning(true);
		vaultSyncManager.pause();
		// The alarm is cancelled for any context, but the toast appears only when the context is
		// an Activity.
		if (timerManager.isAlarmScheduled()) {
			timerManager.cancelAlarm();
			if (isActivity) {
				toastFactory.makeText(R.string.timer_cancelled,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return performLogOut();
	}

	private Void performLogOut() {

        // The user id is read before any state is cleared and is later passed to clearUserData.
        String userId = authenticationStorage.loadUserId();


		// Both flags are set before the cancel task is obtained and run, so the queue already
		// carries them when cancelling starts.
		uploadQueue.setLogOutInProgress(true);
		uploadQueue.setCancelPending(true);
		// Each provider call supplies the task instance that is then started.
		uploadCancelProvider.get().execute();

		downloadCancelProvider.get().execute();

		serviceUnavailableHandler.clearRetryAlarm(context);

		authenticationStorage.setLoggedIn(false);

		intentActivityManager.reset();

        vaultSyncManager.cancelSync(true);

        permissionNotification.dismiss();
		// An Activity context wipes user data and thumbnails in this call; any other context
		// defers the wipe to WipeService.
		if (isActivity) {
			syncDrive.clearUserData(clearHashTable, nabResetApp,
                    userId);
			syncDrive.clearThumbnailCache(true);

			if (resultReceiver != null) {
				// This sends code 0, which equals ERROR_RESULT. onPostExecute does not send it
				// again for an Activity context.
				resultReceiver.send(0, null);
			}
		} else {
			Intent startIntent = new Intent(context, WipeService.class);
			startIntent.putExtra("clear_hash_table", clearHashTable);
			if (!nabResetApp) {
				startIntent.putExtra("no_nab_reset_app", true);
			}
			context.startService(startIntent);
		}
		// The STOP action goes to MusicService on both wipe branches.
		Intent in = new Intent("com.bridato.syncdrive.android.ui.musicplayer.action.STOP")
				.setClass(context, MusicService.class);
		context.startService(in);
		try {
			// A NabException is dropped so the method still returns normally.
			nabManager.logout2();
		} catch (NabException e) {
			// ignored
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Notifications are cleared before any activity is finished.
		notificationCreator.cancelAllNotifications();
		notificationCreator.clearNotificationState();
		if (isActivity) {
			((Activity) context).finish();
		}
		// Every case except MainActivity combined with AtpAuthActivity sets EXITING and sends the
		// exit broadcast; that combined case skips them and relaunches the app below instead.
		if (isMainActivity) {
			((MainActivity) context).finishAllActivities();
			if (!isAuthActivity) {
                apiConfigManager.setApplicationState(ApplicationState.EXITING);
                SyncDrive.sendAppExitBroadcast(context);
            }
		} else {
            apiConfigManager.setApplicationState(ApplicationState.EXITING);
            SyncDrive.sendAppExitBroadcast(context);
		}


		// Only the case that is both MainActivity and AtpAuthActivity relaunches the app through
		// its launcher intent. Every other non-Activity case reports ERROR_RESULT when a receiver
		// is given.
		if (isMainActivity && isAuthActivity) {
			// Builds the app's own launch intent from its package name and starts it with the
			// LAUNCHER category.
			Intent i = context.getPackageManager()
					.getLaunchIntentForPackage(
							context.getApplicationContext().getPackageName());
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(i);
		} else if (resultReceiver != null && !isActivity) {
			resultReceiver.send(ERROR_RESULT, null);
		}
	}

	/**
	 * Stores the collaborators and derives isActivity, isMainActivity and isAuthActivity from
	 * context. log goes to the superclass, and application is the context's application context.
	 */
	public LogOutTask(Log log, TimerManager timerManager, ApiConfigManager apiConfigManager, AuthenticationStorage authenticationStorage,
			IntentActivityManager intentActivityManager, VaultSyncManager vaultSyncManager, UploadQueue uploadQueue, Provider<CancelAllUploadTask> uploadCancelProvider,
			Provider<CancelAllDownloadTask> downloadCancelProvider, ToastFactory toastFactory, ServiceUnavailableHandler serviceUnavailableHandler, NotificationCreator notificationCreator, Context context, SyncDrive syncDrive,
			boolean clearHashTable, ResultReceiver resultReceiver, boolean nabResetApp, NabManager nabManager, IPermissionNotification permissionNotification) {
		super(log);
		this.application = (Application) context.getApplicationContext();
		this.syncDrive = syncDrive;
		this.timerManager = timerManager;
		this.apiConfigManager = apiConfigManager;
		this.authenticationStorage = authenticationStorage;
		this.uploadQueue = uploadQueue;
		this.uploadCancelProvider = uploadCancelProvider;
		this.downloadCancelProvider = downloadCancelProvider;
		this.toastFactory = toastFactory;
		this.serviceUnavailableHandler = serviceUnavailableHandler;
		this.notificationCreator = notificationCreator;
		this.intentActivityManager = intentActivityManager;
		this.vaultSyncManager = vaultSyncManager;
		this.context = context;
		this.isActivity = this.context instanceof Activity;
		this.isMainActivity = this.context instanceof MainActivity;
        this.isAuthActivity = this.context instanceof AtpAuthActivity;
		this.clearHashTable = clearHashTable;
		this.resultReceiver = resultReceiver;
		this.nabResetApp = nabResetApp;
		this.nabManager = nabManager;
        this.permissionNotification = permissionNotification;
	}
}

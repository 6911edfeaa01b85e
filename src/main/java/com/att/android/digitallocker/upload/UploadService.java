/*
 * Runs queued media uploads in the background, one UploadWorker thread at a time, and starts or
 * stops that thread based on network state, airplane mode and the user's Wi-Fi-only preference.
 * onCreate registers three triggers: a connectivity listener, an upload-queue observer and a
 * preference observer. Each one queries the current user's queue and then either calls
 * attemptUpload or cancels the worker. The workerThread field is guarded by the service's monitor,
 * and the worker clears it through workerThreadDone. When uploads cannot run, the service shows
 * warning notifications and broadcasts an error intent carrying an UploadStatus token.
 */
package com.att.android.digitallocker.upload;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.model.Usage;
import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.utils.ConnectionMonitor;
import com.att.android.digitallocker.utils.HttpClientFactory;
import com.att.android.digitallocker.utils.NotificationHelper;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;
import com.att.eds.digitallocker.json.GsonBuilderFactory;
import com.google.gson.Gson;

import java.io.File;

public class UploadService extends Service {
	private static final String TAG = "DigitalLocker.UploadService";

	/**
	 * Internal verdict from checkUploadability; toString gives the lowercase token passed in the
	 * constructor.
	 */
	enum Uploadability {
		OK("ok"), NO_CONNECTIVITY("no_connectivity"), NO_AUTO_UPLOAD(
				"no_auto_upload"), NO_WIFI("no_wifi"), AIRPLANE_MODE(
				"airplane_mode");

		private String name;

		private Uploadability(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}
	
	/**
	 * These tokens are what notifyUploadError puts in the "errorCode" extra, and fromString maps a
	 * received token back to the constant.
	 */
	public enum UploadStatus {
		NO_CONNECTIVITY("no_connectivity"), NO_WIFI("no_wifi"), AIRPLANE_MODE(
				"airplane_mode"), SUCCESS("success"), NO_SESSION("no_session"), BSCA_ERROR(
				"bsca_error"), UCM_DUPLICATE_ERROR("ucm_duplicate_error"), OVER_QUOTA_ERROR(
				"over_quota"), NETWORK_ERROR("network_error"), FILE_READ_ERROR(
				"file_read_error"), UCM_MAX_SAFE_FILES_ERROR("ucm_max_safe_files_error"), UCM_OBJECT_TOO_LARGE("ucm_object_too_large"), UCM_FILE_CHUNK_SUCCESS("ucm_file_chunk_success"), UCM_UPLOAD_ERROR("ucm_error"), UCM_TIME_OUT("ucm_time_out");

		private String name;

		private UploadStatus(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}

		/**
		 * Scans values() in order and compares against each toString. For example, "ucm_error"
		 * yields UCM_UPLOAD_ERROR, while an unknown token yields null. A null argument throws
		 * NullPointerException because equals is called on it.
		 */
		public static UploadStatus fromString(String value) {
			for (UploadStatus type : UploadStatus.values()) {
				if (value.equals(type.toString())) {
					return type;
				}
			}
			return null;
		}

	}

	/**
	 * At most one worker exists; null means none is running. It is read and written only under
	 * this service's monitor.
	 */
	private UploadWorker workerThread = null;
	private NotificationHelper notificationHelper;
	private ConnectionMonitor.ConnectionChangeListener connectionChangeListener;
	private ContentObserver uploadQueueContentObserver;
	private ContentObserver preferencesContentObserver;
	private DigitalLockerApplication app;
	/**
	 * Installed in onDestroy so the application's cancel callback no longer reaches a destroyed
	 * service.
	 */
	private static final DigitalLockerApplication.CancelUplaodAllListener NO_OP_CANCEL_LISTENER = new DigitalLockerApplication.CancelUplaodAllListener() {

		@Override
		public void onCanceled(boolean value) {
		}
	};

	@Override
	public void onCreate() {

		Log.d(TAG, "onCreate() called");

		notificationHelper = new NotificationHelper(this);
		app = (DigitalLockerApplication) getApplication();

		// Connectivity changes only call attemptUpload when the last user's queue is non-empty;
		// attemptUpload then decides whether to start or stop the worker.
		this.connectionChangeListener = new ConnectionMonitor.ConnectionChangeListener() {

			@Override
			public void onConnectionChanged(ConnectionMonitor.NetworkState newNetworkState) {
				Log.d(TAG, "ConnectionChangeListener.onConnectionChanged()");

				String lastUserid = app.getLastUserIdHash();
				int count = UploadQueueItems.queryQueueSize(UploadService.this,
						lastUserid, UploadQueueItems.CONTENT_URI);
				if (count > 0) {
					UploadService.this.attemptUpload();
				}
			}

		};

		ConnectionMonitor.registerListener(connectionChangeListener);

		// The Handler binds to the thread running onCreate, so onChange runs there. An emptied
		// queue cancels the worker; a non-empty queue starts nothing here.
		this.uploadQueueContentObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange) {
				Log.d(TAG, "ContentObserver.onChange()");

				String lastUserid = app.getLastUserIdHash();
				int count = UploadQueueItems.queryQueueSize(UploadService.this,
						lastUserid, UploadQueueItems.CONTENT_URI);
				if (count == 0) {
					stopWorkerThread();
				}
			}
		};
		// Passing true also delivers changes made to individual item URIs beneath CONTENT_URI.
		app.getContentResolver().registerContentObserver(
				UploadQueueItems.CONTENT_URI, true,
				this.uploadQueueContentObserver);

		// The queue is looked up by user ID hash, but the quota check uses the plain user ID
		// because preferences are keyed by it.
		this.preferencesContentObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange) {
				Log.d(TAG, "PreferencesContentObserver.onChange()");

				String lastUserId = app.getUserID();
				String lastUserIdHash = app.getLastUserIdHash();

				int count = UploadQueueItems.queryQueueSize(
						UploadService.this, lastUserIdHash,
						UploadQueueItems.CONTENT_URI);
				if (count > 0) {
					// Only the head of the queue is tested against the cached quota; if it fits,
					// attemptUpload runs its normal network checks.
					MediaItem item = UploadQueueItems.queryNextItem(
							app, app.getLastUserIdHash(),
							UploadQueueItems.CONTENT_URI);

					// Do not upload if user is over quota
					if (!isOverQuota(item, lastUserId)) {
						UploadService.this.attemptUpload();
					}
				}

			}
		};
		app.getContentResolver().registerContentObserver(
				UserPreferenceMetadata.CONTENT_URI, true,
				this.preferencesContentObserver);

		// When the application reports a hung upload, the worker is cancelled, the user sees the
		// no-connection notification and listeners receive NO_CONNECTIVITY.
		app.setCancelUplaodAllListener(new DigitalLockerApplication.CancelUplaodAllListener() {

			@Override
			public void onCanceled(boolean value) {
				Log.d(TAG, "Received upload hung notfication");
				// Stop upload service worker thread
				stopWorkerThread();

				notificationHelper.displayNoConnectionNotification();
				notifyUploadError(UploadStatus.NO_CONNECTIVITY);
				// The worker's cancel() has already cleared the reference through workerThreadDone(),
				// so a later attemptUpload() can start a fresh worker.
			}
		});
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		Log.d(TAG, "onDestroy() called");

		// All three triggers are removed before stopping the worker, so no callback can start a
		// new one afterwards.
		ConnectionMonitor.unregisterListener(this.connectionChangeListener);
		app.getContentResolver().unregisterContentObserver(
				this.uploadQueueContentObserver);
		app.getContentResolver().unregisterContentObserver(
				this.preferencesContentObserver);
		app.setCancelUplaodAllListener(NO_OP_CANCEL_LISTENER);
		stopWorkerThread();

		HttpClientFactory.resetClients();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		app.setMainProcess(false);
		attemptUpload();
		// START_STICKY lets the system recreate the service after it is killed; the intent is not
		// read here, so a null redelivery is harmless.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound; binding fails with an exception.
		throw new UnsupportedOperationException("cannot bind to UploadService");
	}

	/**
	 * The next item and its uploadability are computed outside the lock. The start-or-stop
	 * decision then runs inside it, and the notification refreshes on every call even if the
	 * worker state is unchanged.
	 */
	private void attemptUpload() {
		Log.d(TAG, "attemptUpload()");

		MediaItem nextMediaItem = UploadQueueItems.queryNextItem(app,
				app.getLastUserIdHash(), UploadQueueItems.CONTENT_URI);

		Uploadability uploadability = checkUploadability(nextMediaItem);

		// Start and stop the worker thread based on uploadability state
		synchronized (this) {
			if (uploadability == Uploadability.OK) {
				// If we can start the upload progress, do it
				if (this.workerThread == null) {
					this.startWorkerThread();
				}

			} else if (this.workerThread != null) {
				// If we cannot do the upload at the moment, stop the worker
				// thread
				stopWorkerThread();
			}
		}

		// Display any warning notifications to the user about why
		// uploads are not happening
		displayUploadStatusNotification(uploadability);
	}

	/**
	 * The decision order is: disconnected with airplane mode gives AIRPLANE_MODE, disconnected
	 * with a Wi-Fi-only item gives NO_WIFI, and disconnected otherwise gives NO_CONNECTIVITY.
	 * Connected but not on Wi-Fi with a Wi-Fi-only item gives NO_WIFI, and everything else is OK.
	 * For example, on mobile data with an AUTO item and prefWifiOnly true, the result is NO_WIFI.
	 * Without a user ID, wifiOnly stays false, so only WIFI-type items count.
	 */
	private Uploadability checkUploadability(MediaItem mediaItem) {
		boolean autoUploadEnabled = false;
		boolean wifiOnly = false;
		Uploadability status = Uploadability.OK;
		Log.d(TAG, "checkUploadability().....before app.getCustomer() !=null"
				+ autoUploadEnabled);
		String userId = app.getUserID();
		if (userId != null) {
			autoUploadEnabled = UserPreferenceMetadata.getBoolean(
					getApplicationContext(), userId,
					"prefAutoUpload");
			wifiOnly = UserPreferenceMetadata.getBoolean(
					getApplicationContext(), userId,
					"prefWifiOnly");
			Log.d(TAG, "checkUploadability() app.getCustomer().getUserId()="
					+ userId);
		}

		Log.d(TAG, "Checking uploadability: autoUploadEnabled="
				+ autoUploadEnabled + " userId " + userId + ", wifiOnly="
				+ wifiOnly + ", connectionMonitor.getNetworkState()="
				+ ConnectionMonitor.getNetworkState());

		if (ConnectionMonitor.getNetworkState() == ConnectionMonitor.NetworkState.DISCONNECTED) {

			// Check for airplane mode
			if (Settings.System.getInt(app.getApplicationContext()
					.getContentResolver(), "airplane_mode_on", 0) == 1) {
				status = Uploadability.AIRPLANE_MODE;
			} else if (isWifiOnlyItem(mediaItem, wifiOnly)) {
				status = Uploadability.NO_WIFI;
			} else {
				status = Uploadability.NO_CONNECTIVITY;
			}

		} else if (ConnectionMonitor.getNetworkState() != ConnectionMonitor.NetworkState.WIFI) {

			if (isWifiOnlyItem(mediaItem, wifiOnly)) {
				status = Uploadability.NO_WIFI;
			}
		}

		Log.d(TAG, "STATUS " + status);

		return status;
	}

	
	/**
	 * This will notify network error for an item
	 * 
	 * @param mediaItem
	 *            -- Item for which network error is to be notified
	 */
	public void notifyNetworkErrorForItem(MediaItem mediaItem) {
		// Only refreshes notifications for the given item; the worker thread is left untouched.
		Uploadability uploadability = checkUploadability(mediaItem);
		displayUploadStatusNotification(uploadability);
		Log.d(TAG, "Notify network error for item =  " + uploadability.toString());
	}
	
	/**
	 * Rechecks for null under the lock so two callers cannot both start a worker.
	 */
	private synchronized void startWorkerThread() {
		if (this.workerThread == null) {
			Log.d(TAG, "Starting a new worker thread");
			this.workerThread = new UploadWorker(this);
			this.workerThread.start();
		}
	}

	/**
	 * Only asks the worker to cancel; the reference stays set until the worker calls
	 * workerThreadDone.
	 */
	private synchronized void stopWorkerThread() {
		Log.d(TAG, "Stopping the worker thread");

		if (this.workerThread != null) {

			this.workerThread.cancel();
		}
	}

	/**
	 * Called by the worker when it finishes, which allows startWorkerThread to create a new one.
	 */
	synchronized void workerThreadDone() {
		Log.d(TAG, "The worker thread has reported that it's done");
		this.workerThread = null;
	}

	private void displayUploadStatusNotification(Uploadability uploadability) {

		Log.d(TAG, "displayUploadIssueNotification(" + uploadability + ")");

		String lastUserIdHash = app.getLastUserIdHash();
		int count = UploadQueueItems.queryQueueSize(UploadService.this,
				lastUserIdHash, UploadQueueItems.CONTENT_URI);

		// Nothing is shown or cleared when the queue is empty. Each case clears the other
		// warnings, so at most one of airplane, no-connection or pending-Wi-Fi remains. For
		// example, NO_WIFI with 3 queued items shows the pending notification with count 3.
		if (count > 0) {

			switch (uploadability) {

			case NO_CONNECTIVITY:
				notificationHelper.clearAirplaneModeNotification();
				notificationHelper.clearUploadPendingWifiNotification();
				notificationHelper.displayNoConnectionNotification();
				notifyUploadError(UploadStatus.NO_CONNECTIVITY);
				break;

			case NO_WIFI:
				notificationHelper.clearAirplaneModeNotification();
				notificationHelper.clearNoConnectionNotification();
				notificationHelper.displayUploadPendingWifiNotification(count);
				notifyUploadError(UploadStatus.NO_WIFI);
				break;

			case AIRPLANE_MODE:
				notificationHelper.clearNoConnectionNotification();
				notificationHelper.clearUploadPendingWifiNotification();
				notificationHelper.displayAirplaneModeNotification();
				notifyUploadError(UploadStatus.AIRPLANE_MODE);
				break;

			case OK:
				notificationHelper.clearAirplaneModeNotification();
				notificationHelper.clearNoConnectionNotification();
				notificationHelper.clearUploadPendingWifiNotification();
				break;

			case NO_AUTO_UPLOAD:
				notificationHelper.clearNoConnectionNotification();
				notificationHelper.clearUploadPendingWifiNotification();
				break;

			}

		}
	}

	/**
	 * @param error
	 *            -- notify upload failed
	 */

	public void notifyUploadError(UploadStatus error) {
		// Delivered as a broadcast to any receiver registered for this action, with the token from
		// UploadStatus.toString.
		Intent errorIntent = new Intent(
				"com.att.android.digitallocker.upload.ERROR");
		errorIntent.putExtra("errorCode", error.toString());
		app.sendBroadcast(errorIntent);
	}

	/**
	 * WIFI-type items always need Wi-Fi, AUTO items need it only when wifiOnly is true, and a null
	 * item never does.
	 */
	private boolean isWifiOnlyItem(MediaItem item, boolean wifiOnly) {
		boolean isWifiOnlyItem = false;
		if (item != null) {
			isWifiOnlyItem = (item.getUploadType().equals(
					UploadQueueItems.UploadType.WIFI.getTypeCode()) || (item.getUploadType()
					.equals(UploadQueueItems.UploadType.AUTO.getTypeCode()) && wifiOnly));
		}
		return isWifiOnlyItem;
	}

	/**
	 * This method will check with stored usage data whether user is over quota
	 * or not
	 * 
	 * @param mediaItem
	 *            - media item to be uploaded
	 * @param userId
	 * @return true - if user exceeding quota else false
	 */
	private boolean isOverQuota(MediaItem mediaItem, String userId) {

		// The cached usage is stored as JSON under "prefOverQuota". If it is missing, unparsable
		// to a Usage, or there is no item, the result is false and the upload is allowed.
		String json = UserPreferenceMetadata.getString(getApplicationContext(),
				userId, "prefOverQuota");
		Usage cachedUsage;
		if (json != null) {
			Gson gson = GsonBuilderFactory.getGsonBuilder().create();
			cachedUsage = gson.fromJson(json, Usage.class);
			if (mediaItem != null && cachedUsage != null) {
				UploadItem uploadItem = new UploadItem(mediaItem);
				// Uses the file's length on disk as the item's byte count for the quota check;
				// File.length returns 0 for a missing file.
				uploadItem.setBytesUploaded(new File(mediaItem.getPath())
						.length());
				Log.d(TAG, " Media Item size " + uploadItem.getBytesUploaded()
						+ " Cached Usage " + json);
				return cachedUsage.isOverQuota(uploadItem);
			}
		}
		return false;
	}

}

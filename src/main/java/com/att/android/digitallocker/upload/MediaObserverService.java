/*
 * Watches the image and video media collections and feeds newly captured camera media into the
 * automatic upload queue. onCreate registers one MediaObserver per ContentType, and each reports
 * new item URIs to handleNewMedia, which builds a MediaItem, runs it through filterMedia and, when
 * the signed-in user's auto-upload preference is on, enqueues it as an AUTO upload. onStartCommand
 * applies intent extras that clear the manual candidate list or set the manual picture and video
 * capture flags, whose timestamps limit how long they suppress auto upload. Every start also
 * pushes the current session token and tidies notifications according to the auto-upload setting,
 * and onDestroy unregisters the observers.
 */
package com.att.android.digitallocker.upload;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.HttpClientFactory;
import com.att.android.digitallocker.utils.MediaDownloader;
import com.att.android.digitallocker.utils.NotificationHelper;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;

import java.util.ArrayList;
import java.util.List;

public class MediaObserverService extends Service {

	/**
	 * Only the presence of this extra is checked, so any value, even false, clears the candidate
	 * list and the images-available notification.
	 */
	public static final String EXTRA_KEY_CLEAR_MANUAL_UPLOAD_LIST = "clearManualUploads";
	/**
	 * Boolean extra; whenever it is present the picture timestamp is restamped, even when the
	 * value sent is false.
	 */
	public static final String EXTRA_KEY_IS_TAKING_MANUAL_PICTURE = "isTakingManualPicture";
	public static final String EXTRA_KEY_IS_TAKING_MANUAL_VIDEO = "isTakingManualVideo";

	private static final String TAG = "DigitalLocker.MediaObserverService";

	/**
	 * A true manual flag only suppresses auto upload until this long after its timestamp; for
	 * example, a picture flag set at 0 ms still counts at 240000 ms but not at 300000 ms.
	 */
	private static final long TAKING_MANUAL_PICTURE_TIMEOUT = 300000; //5 minutes - in milliseconds
	private static final long TAKING_MANUAL_VIDEO_TIMEOUT = 1800000; //30 minutes - in milliseconds
	/**
	 * Built when the service is instantiated on the main thread, so observer onChange callbacks
	 * are delivered on the main looper.
	 */
	private Handler handler = new Handler();
	private List<MediaObserver> observers = new ArrayList<MediaObserver>();
	private DigitalLockerApplication app;

	private NotificationHelper notificationHelper = null;
	private ArrayList<Uri> candidateUploadUris = new ArrayList<Uri>();

	//flags for manual uploads
	private volatile boolean isTakingManualPicture = false;
	/**
	 * Written by onStartCommand on the main thread and read by filterMedia on observer scan
	 * threads, which is why these fields are volatile.
	 */
	private volatile long takingManualPictureTimestamp = 0;
	private volatile boolean isTakingManualVideo = false;
	private volatile long takingManualVideoTimestamp = 0;

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate() called");
		// Observers are registered before app is assigned; their callbacks are posted to this same
		// main thread, so no scan can begin until onCreate has returned and app is set.
		registerObservers();
		notificationHelper = new NotificationHelper(this);
		candidateUploadUris = new ArrayList<Uri>();
		app = (DigitalLockerApplication) getApplication();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() called");
		super.onDestroy();
		unregisterObservers();
	}

	// a null intent resets the manual capture flags
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		Log.d(TAG, "onStartCommand() called: intent=" + intent + ", flags=" + flags + ", startId=" + startId);

		// The system can restart a sticky service with a null intent; the capture flags are
		// dropped but their timestamps are left as they were.
		if (intent == null) {

			isTakingManualPicture = false;
			isTakingManualVideo = false;

		} else {

			if (intent.hasExtra(EXTRA_KEY_CLEAR_MANUAL_UPLOAD_LIST)) {

				candidateUploadUris.clear();
				notificationHelper.clearImagesAvailableNotification();

			}

			if (intent.hasExtra(EXTRA_KEY_IS_TAKING_MANUAL_PICTURE)) {
				isTakingManualPicture = intent.getBooleanExtra(
						EXTRA_KEY_IS_TAKING_MANUAL_PICTURE, false);
				takingManualPictureTimestamp = System.currentTimeMillis();
			}
			if (intent.hasExtra(EXTRA_KEY_IS_TAKING_MANUAL_VIDEO)) {
				isTakingManualVideo = intent.getBooleanExtra(
						EXTRA_KEY_IS_TAKING_MANUAL_VIDEO, false);
				takingManualVideoTimestamp = System.currentTimeMillis();
			}

		}

		// first things first -- apply the current session token, resetting if it's not there
		useUpdatedSessionToken();

		// if auto mode is switched on, we clear out the notification indicating manual
		// image availability.
		if (isAutoUploadEnabled()) {

			// With auto upload on, new media is enqueued directly, so the manual candidate list
			// and its notification no longer apply.
			candidateUploadUris.clear();
			notificationHelper.clearImagesAvailableNotification();

		} else {

			// if auto mode has been switched off, clean up some notifications
			notificationHelper.clearNoConnectionNotification();
			notificationHelper.clearUploadErrorNotification();

		}

		// Asks the system to recreate the service after it is killed, which is the source of the
		// null intent handled above.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		throw new UnsupportedOperationException("cannot bind to MediaObserverService");
	}

	private void registerObservers() {
		ContentResolver resolver = getContentResolver();
		for (MediaObserver.ContentType type : MediaObserver.ContentType.values()) {
			Log.d(TAG, "registering observer for " + type);
			// Each listener forwards to handleNewMedia, which is called from that observer's own
			// scan thread rather than the main thread.
			MediaObserver observer = new MediaObserver(handler, this, type,
					new MediaObserver.OnNewMediaFoundListener() {
				@Override
				public void onNewMediaFound(Uri uri) {
					handleNewMedia(uri);
				}
			});
			observers.add(observer);
			// With notifyForDescendants true, notifications on item URIs below the collection URI
			// also reach the observer.
			resolver.registerContentObserver(type.getContentUri(), true, observer);
		}
	}

	private void unregisterObservers() {
		ContentResolver resolver = getContentResolver();
		for (MediaObserver observer : observers) {
			Log.d(TAG, "unregistering observer for " + observer.getType());
			resolver.unregisterContentObserver(observer);
		}
		observers.clear();
	}

	/**
	 * Synchronized because up to four observers, one per ContentType, can each be scanning on
	 * their own thread and calling in at once.
	 */
	private synchronized void handleNewMedia(Uri uri) {

		Log.i(TAG, "requesting upload for " + uri);

		ContentResolver contentResolver = app.getContentResolver();

		MediaItem mediaItem = new MediaItem(uri, contentResolver, false);

		// filterMedia runs first, so its skip reasons are logged even when auto upload is off; the
		// preference is read again for every item.
		if (filterMedia(mediaItem) && isAutoUploadEnabled()) {

			enqueueUpload(mediaItem);

		}

	}

	/**
	 * The checks run in order and the first that fails decides; for example, a null path is
	 * reported as such even during a manual capture.
	 */
	private boolean filterMedia(MediaItem mediaItem) {

		String filepath = mediaItem.getPath();
		String mimeType = mediaItem.getMimeType();

		boolean filteringResult = true;

		if (filepath == null) {

			Log.d(TAG, "filepath is null, skipping");
			filteringResult = false;

		} else if (mimeType == null) {

			Log.d(TAG, "mimeType is null, skipping");
			filteringResult = false;

		} else if (MediaDownloader.getDownloadDirectory() != null
				&& filepath.startsWith(MediaDownloader.getDownloadDirectory().getAbsolutePath())) {

			Log.d(TAG, "user just downloaded an item from DL, skipping");
			filteringResult = false;

		} else if (!UploadFilePathFilter.shouldFileBeAutoUploaded(filepath)) {

			Log.d(TAG, "the filepath indicates that this item was not taken on the native camera; skipping");
			filteringResult = false;

		} else if (isTakingManualMedia()) {

			Log.d(TAG, "The user is taking a picture from within the app -- skipping auto upload.");
			filteringResult = false;

		}

		return filteringResult;
	}

	/**
	 * A flag counts only while its timestamp is within its window; a video flag set 20 minutes ago
	 * still blocks, while a picture flag set 6 minutes ago does not.
	 */
	public boolean isTakingManualMedia() {
		//Need to check to see if the user recently took a manual photo
		boolean manualPictureTimeout = (takingManualPictureTimestamp
				+ TAKING_MANUAL_PICTURE_TIMEOUT > System.currentTimeMillis());
		boolean stillTakingManualPicture = (isTakingManualPicture
				&& manualPictureTimeout);
		Log.d(TAG, "stillTakingManualPicture:" + stillTakingManualPicture
				+ " (isTakingManualPicture:" + isTakingManualPicture
				+ " || manualPictureTimeout:" + manualPictureTimeout + ")");

		//Need to check to see if the user recently took a manual video
		boolean manualVideoTimeout = (takingManualVideoTimestamp
				+ TAKING_MANUAL_VIDEO_TIMEOUT > System.currentTimeMillis());
		boolean stillTakingManualVideo = (isTakingManualVideo
				&& manualVideoTimeout);
		Log.d(TAG, "stillTakingManualVideo:" + stillTakingManualVideo
				+ " (isTakingManualVideo:" + isTakingManualVideo
				+ " || manualVideoTimeout:" + manualVideoTimeout + ")");

		// Either capture in progress is enough to suppress auto upload of all media types.
		if (stillTakingManualPicture
				|| stillTakingManualVideo) {
			return true;
		}
		return false;
	}

	/**
	 * Items are keyed by the last user id hash; if none is available, the item is dropped with no
	 * log entry.
	 */
	private void enqueueUpload(MediaItem mediaItem) {
		String userId = app.getLastUserIdHash();
		if (userId != null) {
			Log.d(TAG, "Inserting mediaItem into uqdb:" + mediaItem);
			long id = UploadQueueItems.enqueueItem(this,
					userId, mediaItem, UploadQueueItems.UploadType.AUTO);
			// A non-positive id from the queue insert is treated as the item already being queued.
			if (id > 0) {
				Log.d(TAG, "Successfully added " + mediaItem.getDisplayName() + " to the auto-upload queue");
			} else {
				Log.d(TAG, "The item is already in the queue");
			}
		}
	}

	private boolean isAutoUploadEnabled() {

		boolean isEnabled = false;

		// The preference lookup needs a current user id, so with no user signed in auto upload
		// reads as disabled.
		String userId = app.getUserID();

		if (userId != null) {
			Log.d(TAG, "userId = " + userId);
			isEnabled = UserPreferenceMetadata.getBoolean(getApplicationContext(), userId,
					"prefAutoUpload");
		}

		return isEnabled;
	}

	/**
	 * Runs on every start command so the adapter always holds the latest token.
	 */
	private void useUpdatedSessionToken() {

		String sessionToken = app.getSessionToken();
		BSCAAdapter.setDefaultSessionToken(sessionToken);

		// Without a token the HTTP clients are reset and every notification is cleared.
		if (sessionToken == null) {

			HttpClientFactory.resetClients();
			notificationHelper.clearAllNotifications();

		}

	}

}

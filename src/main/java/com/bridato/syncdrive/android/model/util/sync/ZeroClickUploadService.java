/*
 * Queues newly found local media reported by LocalMediaScanner and, after a five-second quiet
 * period, uploads the queued items through a FileAction if settings, sign-in, network and battery
 * allow. onMediaLoaded and onMediaModified add items to three pending lists under a shared lock
 * and reschedule uploadRunnable, so a burst of events leads to a single run after the last one.
 * The runnable checks its preconditions in a fixed order, sends count and size instrumentation
 * events for each non-empty list, drops entries whose files are gone, and either uploads the batch
 * or starts a full backup when the total size exceeds 52428800. Every run ends by clearing all
 * three pending lists.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

public class ZeroClickUploadService extends InjectedService implements LocalMediaScanner.OnLocalMediaListener, FileActionListener {

	@Inject
	Log mLog;
	@Inject
	Context mContext;
	@Inject
	Provider<LocalMediaScanner> mLocalMediaScannerProvider;
	@Inject
	SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
	@Inject
	TelephonyState mTelephonyState;
	@Inject
	InstrumentationManager mInstrumentationManager;
	@Inject
	PreferenceManager mPreferenceManager;
	@Inject
	AuthenticationStorage mAuthenticationStorage;

	@Inject
	PreferencesEndPoint mPreferenceEndPoint;

	@Inject
	SyncUtils mSyncUtils;

	@Inject
	BatteryState mBatteryState;

	@Inject
	PermissionManager mPermissionManager;

    @Inject
    SyncListener mSyncListener;

    @Inject
    ConnectivityManager mConnectivityManager;

	@Inject
	ApiConfigManager mApiConfigManager;

	/**
	 * Created on the thread of the first media callback that reaches the scheduling step, which
	 * must have a Looper; uploadRunnable then always runs on that thread.
	 */
	private Handler handler;

	/**
	 * These three network flags are written by uploadRunnable on each run; wifiOn is also passed
	 * to getFileActionForSync.
	 */
	boolean wifiOn;

	boolean wifiConnected;

	boolean mobileConnected;

	/**
	 * Filled by the media callbacks and emptied by uploadRunnable at the end of every run;
	 * duplicates are checked with contains, which relies on DescriptionItem equality.
	 */
	final List<DescriptionItem> pendingPhotos = new ArrayList<DescriptionItem>();
	final List<DescriptionItem> pendingVideos = new ArrayList<DescriptionItem>();
	final List<DescriptionItem> pendingMusic = new ArrayList<DescriptionItem>();
	/**
	 * Shared by the media callbacks and the upload step so that queueing and draining do not
	 * interleave.
	 */
	final Object lock = new Object();
	/**
	 * Only the folder's own name is kept, so the later contains checks match any path with that
	 * text anywhere in it, for example ".../DCIM/Camera/a.jpg" if the name is DCIM.
	 */
	private final String dcimFolderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getName();

	/** {@inheritDoc} */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This undoes the registration from onStartCommand, and the scheduled upload is removed so
		// that no run happens after the service is destroyed.
		mLocalMediaScannerProvider.get().unregisterListener(this);
		if (handler != null) {
			handler.removeCallbacks(uploadRunnable);
		}
	}

	/** {@inheritDoc} */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Registration happens on every start command, and START_STICKY asks the system to restart
		// the service after it is killed.
		mLocalMediaScannerProvider.get().registerListener(this);
		return START_STICKY;
	}

	/** {@inheritDoc} */
	@Override
	public final void onMediaScanProgress(LatestMediaLoader.MediaType mediaType, int current, int total) {
		// Empty implementation
	}

	/**
	 * @return True - if remind me later enabled, False - otherwise
	 */
	private boolean isRemindLater() {
		// Example: an interval of 86,400,000 and a timestamp 60,000 ms old gives 60,000 <
		// 86,400,000, so the media callbacks queue nothing. With no stored timestamp the default 0
		// makes the elapsed time the current epoch time.
		long timeElapsed = Math.abs(System.currentTimeMillis() - mPreferenceEndPoint.getLongOrDefault("remind_me_later_time_stamp", 0L));
		boolean remindLater = timeElapsed < mApiConfigManager.getReminderLaterIntervalMs();
		if (remindLater) {
			double remindTime = (double) timeElapsed / (24 * 60 * 60 * 1000);
		}
		return remindLater;
	}

	/** {@inheritDoc} */
	@Override
	public final void onMediaModified(LatestMediaLoader.MediaType mediaType, DescriptionItem item, LocalMediaScanner.MediaModifiedState state) {
		// Only insertions of items that are not deleted are queued, and only outside the
		// remind-me-later window; other states neither queue an item nor reschedule the upload.
		if (state == LocalMediaScanner.MediaModifiedState.MEDIA_INSERTED && !isRemindLater() && !item.isDeleted()) {
			synchronized (lock) {
				// Without the required permissions the permission notification is posted and this
				// item is not queued, but the upload is still rescheduled below.
				if (!mPermissionManager.getPermissionNotification().canNotify(mContext)) {
				} else {
					if (mediaType == LatestMediaLoader.MediaType.PICTURE) {
						// When R.bool.A is true, a new picture is queued only if its path contains
						// the DCIM folder name; otherwise any picture qualifies. Both branches
						// require instant photo upload and skip duplicates.
						if (getResources().getBoolean(R.bool.A)) {
							if (isInstantPhotoUploadEnabled() && !pendingPhotos.contains(item) && item.getLocalFilePath().contains(dcimFolderName)) {
								pendingPhotos.add(item);
							}
						} else {
							if (isInstantPhotoUploadEnabled() && !pendingPhotos.contains(item)) {
								pendingPhotos.add(item);
							}
						}
					} else if (mediaType == LatestMediaLoader.MediaType.VIDEO) {
					} else if (mediaType == LatestMediaLoader.MediaType.AUDIO) {
					}
				}

			}
			// Reached even when the permission check queued nothing, so the upload is still
			// rescheduled.
			if (handler == null) {
				handler = new Handler();
			}
			// Removing before posting debounces events: insertions at 0 s, 2 s and 4 s produce a
			// single run at about 9 s.
			handler.removeCallbacks(uploadRunnable);
			handler.postDelayed(uploadRunnable, 5000);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onResult(FileAction fileAction, Object result) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean shouldConfirm(FileAction fileAction) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onInput(FileAction fileAction, String message) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public final void onProgress(FileAction fileAction, long max, long progress) {
		// Empty implementation
	}

	/** {@inheritDoc} */
	@Override
	public final void onMediaLoaded(LatestMediaLoader.MediaType mediaType, List<DescriptionItem> items) {
		if (!isRemindLater()) {
			synchronized (lock) {
				if (mediaType == LatestMediaLoader.MediaType.PICTURE) {
					// The duplicate and DCIM filter applies only when R.bool.A is true,
					// initial_sync_key is non-zero and instant photo upload is on; otherwise the
					// whole list is appended without these checks.
					if (getResources().getBoolean(R.bool.A)
							&& mPreferenceEndPoint.getLongOrDefault("initial_sync_key", 0L) != 0
							&& isInstantPhotoUploadEnabled()) {
						for (int i = 0; i < items.size(); i++) {
							if (!pendingPhotos.contains(items.get(i)) && items.get(i).getLocalFilePath().contains(dcimFolderName)) {
								pendingPhotos.add(items.get(i));
							}

						}
					} else {
						pendingPhotos.addAll(items);
					}

				} else if (mediaType == LatestMediaLoader.MediaType.VIDEO) {
					// Video and music lists are appended as delivered, with no setting or
					// duplicate check here.
					pendingVideos.addAll(items);
				} else if (mediaType == LatestMediaLoader.MediaType.AUDIO) {
					pendingMusic.addAll(items);
				}
			}
			if (handler == null) {
				handler = new Handler();
			}
			handler.removeCallbacks(uploadRunnable);
			handler.postDelayed(uploadRunnable, 5000);
		}
	}

	/**
	 * @return True - if instant photo upload is enabled, False - otherwise
	 */
	final boolean isInstantPhotoUploadEnabled() {
		// Reads the instant.photo.upload setting; the photo callbacks and the first check in
		// uploadRunnable depend on it.
		return mSyncConfigurationPrefHelper.getSettingAsBoolean2("instant.photo.upload");
	}

	/**
	 * @return always false
	 */
	private boolean isInstantVideoUploadEnabled() {
		return false;
	}

	/**
	 * @return always false
	 */
	private boolean isInstantMusicUploadEnabled() {
		return false;
	}

	/**
	 * Each branch below ends in clearPending, so items queued before a run never carry over to the
	 * next run.
	 */
	private final Runnable uploadRunnable = new Runnable() {

		private void clearPending() {
			pendingPhotos.clear();
			pendingVideos.clear();
			pendingMusic.clear();
		}

        /** {@inheritDoc} */
		@Override
		public void run() {
            NetworkInfo[] infos;
			// Video and music checks always return false, so this branch is taken exactly when
			// instant photo upload is off.
			if (!isInstantPhotoUploadEnabled() && !isInstantVideoUploadEnabled()
					&& !isInstantMusicUploadEnabled()) {
				clearPending();
			} else if (getResources().getBoolean(R.bool.v) && !mPreferenceManager.isFirstLaunchCompleted()) { // first launch not completed
				clearPending();
			} else if (!mAuthenticationStorage.isLoggedIn()) { // user isn't signed in
				clearPending();
			} else {
				// is.wifi.on decides whether uploads need Wi-Fi; it is read before the network
				// state is checked.
				wifiOn = mSyncConfigurationPrefHelper.getSettingAsBoolean2("is.wifi.on");

				wifiConnected = false;
				// wifiConnected becomes true when any entry named WIFI is connected.
				infos = mConnectivityManager.getAllNetworkInfo();

				if (infos != null) {
					for (NetworkInfo info: infos) {
						if (info.getTypeName().equalsIgnoreCase("WIFI")) {
							if (info.isConnected()) {
								wifiConnected = true;
								break;
							}
						}
					}
				}

				mobileConnected = false;
				infos = mConnectivityManager.getAllNetworkInfo();

				if (infos != null) {
					for (NetworkInfo info: infos) {
						// A mobile entry counts when it is connected or merely available, so
						// mobileConnected can be true without an active mobile connection.
						if (info.getTypeName().equalsIgnoreCase("MOBILE") && (info.isConnected() || info.isAvailable())) {
							mobileConnected = true;
							break;
						}
					}
				}

				// The checks run in order: no network, Wi-Fi required but missing, and low battery
				// each drop the queue; only when all pass are items uploaded.
				if (!wifiConnected && !mobileConnected) { // no internet
					clearPending();
				} else if (wifiOn && !wifiConnected) { //wifi only
					if (!mSyncUtils.isSyncInProgress()) {
						mSyncUtils.startBackupWithFlags(null, 0);
					}
					clearPending();
				} else if (!mBatteryState.isBatteryOk()) { //battery problem
					clearPending();
				} else {
					synchronized (lock) {
						final List<DescriptionItem> uploadDescriptionItems = new ArrayList<DescriptionItem>();
						if (!pendingPhotos.isEmpty() || !pendingVideos.isEmpty() || !pendingMusic.isEmpty()) {
							// The photos.sync, videos.sync and music.sync settings choose which
							// lists are uploaded; the instrumentation events below are sent for
							// every non-empty list whatever these settings are.
							if (mSyncConfigurationPrefHelper.getSettingAsBoolean2("photos.sync")) {
								uploadDescriptionItems.addAll(pendingPhotos);
							}
							if (mSyncConfigurationPrefHelper.getSettingAsBoolean2("videos.sync")) {
								uploadDescriptionItems.addAll(pendingVideos);
							}
							if (mSyncConfigurationPrefHelper.getSettingAsBoolean2("music.sync")) {
								uploadDescriptionItems.addAll(pendingMusic);
							}
							// The class of the first item picks the event names. Example: three
							// pictures of 1000, 2000 and 3000 send OnAutoUploadingPhotosNumber "3"
							// and OnAutoUploadingPhotosSize "6000". If the first item is none of
							// the four classes, no event is sent.
							if (!pendingPhotos.isEmpty()) {
								final List<DescriptionItem> items = pendingPhotos;
								if (items != null && !items.isEmpty()) {
									long totalSize = 0;
									for (int i = 0; i < items.size(); i++) {
										totalSize += items.get(i).getFileSize();
									}

									DescriptionItem mDescriptionItem = items.get(0);
									String InstrumentationMessageCount = null;
									if (mDescriptionItem != null) {
										if (mDescriptionItem instanceof PictureDescriptionItem) {
											InstrumentationMessageCount = "OnAutoUploadingPhotosNumber";
										} else if (mDescriptionItem instanceof MovieDescriptionItem) {
											InstrumentationMessageCount = "OnAutoUploadingVideosNumber";
										} else if (mDescriptionItem instanceof SongDescriptionItem) {
											InstrumentationMessageCount = "OnAutoUploadingMusicNumber";
										} else if (mDescriptionItem instanceof DocumentDescriptionItem) {
											InstrumentationMessageCount = "OnAutoUploadingDocumentsNumber";
										}
									}
									if (InstrumentationMessageCount != null) {
										sendUploadEvent(InstrumentationMessageCount, String.valueOf(items.size()));
									}
									String InstrumentationMessageSize = null;
									if (mDescriptionItem != null) {
										if (mDescriptionItem instanceof PictureDescriptionItem) {
											InstrumentationMessageSize = "OnAutoUploadingPhotosSize";
										} else if (mDescriptionItem instanceof MovieDescriptionItem) {
											InstrumentationMessageSize = "OnAutoUploadingVideosSize";
										} else if (mDescriptionItem instanceof SongDescriptionItem) {
											InstrumentationMessageSize = "OnAutoUploadingMusicSize";
										} else if (mDescriptionItem instanceof DocumentDescriptionItem) {
											InstrumentationMessageSize = "OnAutoUploadingDocumentsSize";
										}
									}
									if (InstrumentationMessageSize != null) {
										sendUploadEvent(InstrumentationMessageSize, String.valueOf(totalSize));
									}
								}
							}
							// Same counting and size events for the video list, again named by the
							// class of its first item.
							if (!pendingVideos.isEmpty()) {
								final List<DescriptionItem> items = pendingVideos;
								if (items != null && !items.isEmpty()) {
									long totalSize = 0;
									for (int i = 0; i < items.size(); i++) {
										totalSize += items.get(i).getFileSize();
									}

									DescriptionItem mDescriptionItem = items.get(0);
									String InstrumentationMessageCount = null;
									if (mDescriptionItem != null) {
										if (mDescriptionItem instanceof PictureDescriptionItem) {
											InstrumentationMessageCount = "OnAutoUploadingPhotosNumber";
										} else if (mDescriptionItem instanceof MovieDescriptionItem) {
											InstrumentationMessageCount = "OnAutoUploadingVideosNumber";
										} else if (mDescriptionItem instanceof SongDescriptionItem) {
											InstrumentationMessageCount = "OnAutoUploadingMusicNumber";
										} else if (mDescriptionItem instanceof DocumentDescriptionItem) {
											InstrumentationMessageCount = "OnAutoUploadingDocumentsNumber";
										}
									}
									if (InstrumentationMessageCount != null) {
										sendUploadEvent(InstrumentationMessageCount, String.valueOf(items.size()));
									}
									String InstrumentationMessageSize = null;
									if (mDescriptionItem != null) {
										if (mDescriptionItem instanceof PictureDescriptionItem) {
											InstrumentationMessageSize = "OnAutoUploadingPhotosSize";
										} else if (mDescriptionItem instanceof MovieDescriptionItem) {
											InstrumentationMessageSize = "OnAutoUploadingVideosSize";
										} else if (mDescriptionItem instanceof SongDescriptionItem) {
											InstrumentationMessageSize = "OnAutoUploadingMusicSize";
										} else if (mDescriptionItem instanceof DocumentDescriptionItem) {
											InstrumentationMessageSize = "OnAutoUploadingDocumentsSize";
										}
									}
									if (InstrumentationMessageSize != null) {
										sendUploadEvent(InstrumentationMessageSize, String.valueOf(totalSize));
									}
								}
							}
							// Same counting and size events for the music list.
							if (!pendingMusic.isEmpty()) {
								final List<DescriptionItem> items = pendingMusic;
								if (items != null && !items.isEmpty()) {
									long totalSize = 0;
									for (int i = 0; i < items.size(); i++) {
										totalSize += items.get(i).getFileSize();
									}

									DescriptionItem mDescriptionItem = items.get(0);
									String InstrumentationMessageCount = null;
									if (mDescriptionItem != null) {
										if (mDescriptionItem instanceof PictureDescriptionItem) {
											InstrumentationMessageCount = "OnAutoUploadingPhotosNumber";
										} else if (mDescriptionItem instanceof MovieDescriptionItem) {
											InstrumentationMessageCount = "OnAutoUploadingVideosNumber";
										} else if (mDescriptionItem instanceof SongDescriptionItem) {
											InstrumentationMessageCount = "OnAutoUploadingMusicNumber";
										} else if (mDescriptionItem instanceof DocumentDescriptionItem) {
											InstrumentationMessageCount = "OnAutoUploadingDocumentsNumber";
										}
									}
									if (InstrumentationMessageCount != null ) {
										sendUploadEvent(InstrumentationMessageCount, String.valueOf(items.size()));
									}
									String InstrumentationMessageSize = null;
									if (mDescriptionItem != null) {
										if (mDescriptionItem instanceof PictureDescriptionItem) {
											InstrumentationMessageSize = "OnAutoUploadingPhotosSize";
										} else if (mDescriptionItem instanceof MovieDescriptionItem) {
											InstrumentationMessageSize = "OnAutoUploadingVideosSize";
										} else if (mDescriptionItem instanceof SongDescriptionItem) {
											InstrumentationMessageSize = "OnAutoUploadingMusicSize";
										} else if (mDescriptionItem instanceof DocumentDescriptionItem) {
											InstrumentationMessageSize = "OnAutoUploadingDocumentsSize";
										}
									}
									if (InstrumentationMessageSize != null) {
										sendUploadEvent(InstrumentationMessageSize, String.valueOf(totalSize));
									}
								}
							}
							if (!uploadDescriptionItems.isEmpty()) {
								long totalSize = 0;
								DescriptionItem mDescriptionItem;
								// drop items whose files no longer exist and sum the size of the rest
								for (int i = 0; i < uploadDescriptionItems.size(); i++) {
									mDescriptionItem = uploadDescriptionItems.get(i);
									if (new File(mDescriptionItem.getLocalFilePath()).exists()) {
										totalSize += uploadDescriptionItems.get(i).getFileSize();
									} else {
										// Decrementing i after the removal keeps the loop on the
										// element that moved into slot i. Example: with [a, b, c]
										// and b missing, b is removed and i goes back to 1, so c
										// is checked next.
										uploadDescriptionItems.remove(i);
										i--;
									}

								}
								// Example: files of 30,000,000 and 25,000,000 total 55,000,000,
								// which is above 52,428,800, so a full backup is started instead
								// of this upload.
								final boolean hasEnoughSizeAvailable = totalSize <= 52428800L;
								if (hasEnoughSizeAvailable) {
									final Bundle fileActionBundle = new Bundle();
									DescriptionContainer mdescriptionContainer = new DescriptionContainer<>();
									mdescriptionContainer.setResultList(uploadDescriptionItems);
									// Sorted in ascending file size with FileSizeComparator.
									Collections.sort(uploadDescriptionItems, new FileSizeComparator());
									fileActionBundle.putSerializable("description_container", mdescriptionContainer);
									// The FileAction is chosen by the wifiOn setting, and this
									// service receives its callbacks, each of which returns false.
									final FileAction uploadAction = mSyncListener.getFileActionForSync(wifiOn);
									uploadAction.execute(fileActionBundle, ZeroClickUploadService.this);
								} else {
									if (!mSyncUtils.isSyncInProgress()) {
										mSyncUtils.startBackupWithFlags(null, 0);
									}
								}
							}
						}
						// The queue is cleared whether or not anything was uploaded, while the
						// lock is still held.
						clearPending();
					}
				}
			}
		}
	};

	/**
	 * Orders items by ascending file size: sizes 500 and 200 give 300, so the 200 item sorts
	 * first. Pairs that are not both DescriptionItems compare as equal.
	 */
	private class FileSizeComparator implements Comparator {
		/** {@inheritDoc} */
		@Override
		@SuppressWarnings("unchecked")
		public int compare(Object first, Object second) {
			if (first instanceof DescriptionItem && second instanceof DescriptionItem) {
				long result = (((DescriptionItem) first).getFileSize() - ((DescriptionItem) second).getFileSize());
				return (int) result;
			}
			return 0;
		}
	}


	/**
	 * Each event is sent under the name "event" with the action, the value and a fixed type of
	 * "o".
	 */
	private void sendUploadEvent (String action, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", action);
		map.put("value", value);
		map.put("type", "o");
		mInstrumentationManager.sendEventWithParams("event", map);
	}
}

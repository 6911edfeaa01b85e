package com.att.android.digitallocker.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Watches one media collection. Each change notification triggers a rescan off the callback
 * thread, and every item added since the previous scan is reported once.
 */
public class MediaObserver extends ContentObserver {

	private static final String TAG = "DigitalLocker.MediaObserver";

	private final Context mContext;
	private final ContentType mContentType;
	private final Uri mContentUri;
	private OnNewMediaFoundListener mListener;

	// keep track of media items that have been already been catalogued
	private LinkedHashMap<Long, Long> mediaIdMap = new LinkedHashMap<Long, Long>() {

		// LinkedHashMap calls this after each put. Only the single oldest entry is checked, and it
		// is dropped once its DATE_ADDED is before the last scan start, because such an item can
		// no longer pass the time filter.
		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Long> eldest) {
			Log.d(MediaObserver.TAG, "removeEldestEntry called: id=" + eldest.getKey() + ", added=" + eldest.getValue() + " (lastScanTime=" + lastScanTime + ")");
			return (eldest.getValue() < lastScanTime);
		}

	};

	private long lastScanTime;
	private boolean mPendingMedia;
	private Thread mScheduleThread;

	public MediaObserver(Handler handler, Context context, ContentType type, OnNewMediaFoundListener listener) {
		super(handler);
		mContext = context;
		mContentType = type;
		mContentUri = type.getContentUri();
		mListener = listener;
		// Kept in seconds to match DATE_ADDED, e.g. 12345678 ms becomes 12345 s.
		lastScanTime = System.currentTimeMillis() / 1000L;
	}

	@Override
	public void onChange(boolean selfChange) {
		Log.d(TAG, "received onChange(" + selfChange + ") notification for " + mContentType);
		scheduleUploads();
	}

	public ContentType getType() {
		return mContentType;
	}

	/**
	 * Changes arriving while a scan runs only set the flag. They collapse into one more pass on
	 * the existing thread instead of starting new threads.
	 */
	private void scheduleUploads() {
		synchronized (this) {
			mPendingMedia = true;
			if (mScheduleThread == null) {
				mScheduleThread = new Thread(new ScheduleTask());
				mScheduleThread.start();
			}
		}
	}

	/**
	 * Runs only on the schedule thread.
	 */
	private void performMediaScan() {

		// cache current time as time of latest scan
		// will be used next time this method is called
		// as starting point for finding media
		long currentScanTime = System.currentTimeMillis() / 1000L;

		// query all media of this content type, ordered by id
		ContentResolver resolver = mContext.getContentResolver();
		String[] projection = new String[] {

			// need _ID for checking for duplicates
			// with DATE_ADDED for deletion from hash map
			BaseColumns._ID,

			Images.ImageColumns.DATA,

			// date added as unix timestamp
			// will be compared against lastScanTime
			// to determine which items are new
			Images.ImageColumns.DATE_ADDED,

		};
		Log.d(TAG, "looking for new content for " + mContentType);
		// The sort order is _ID ascending, so items are reported oldest id first.
		Cursor cursor = resolver.query(mContentUri, projection, null, null, projection[0]);
		if (cursor == null) {
			Log.d(TAG, "no content found");
		} else {

			// iterate over found media
			try {
				if (cursor.moveToFirst()) {
					int idCol = cursor.getColumnIndex(projection[0]);
					int dataCol = cursor.getColumnIndex(projection[1]);
					int dateCol = cursor.getColumnIndex(projection[2]);
					do {
						long id = cursor.getInt(idCol);
						String pathname = cursor.getString(dataCol);
						long added = cursor.getLong(dateCol);

						// filter out any items that don't fall
						// within the time range we're interested in
						if (added < lastScanTime) {
							continue;
						}

						// check whether we've already seen this image
						if (mediaIdMap.containsKey(id)) {
							Log.i(TAG, "ignoring - already found");
						} else {
							Log.i(TAG, "new media found!");

							// add to map of media id's we've already seen
							mediaIdMap.put(id, added);

							// notify the watchers
							if (mListener != null) {

								// Re-make the uri
								Uri uri = Uri.withAppendedPath(mContentUri, id + "");

								mListener.onNewMediaFound(uri);
							}
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		// cache prior scan time for next time
		lastScanTime = currentScanTime;

	}

	/**
	 * The flag test and the clearing of mScheduleThread share one lock, so a request made while
	 * this thread is deciding to exit is never lost.
	 */
	private class ScheduleTask implements Runnable {
		@Override
		public void run() {
			while (true) {
				synchronized (MediaObserver.this) {
					if (!mPendingMedia) {
						Log.d(TAG, "no more pending media requests - stopping schedule thread");
						mScheduleThread = null;
						return;
					}
					// Cleared before scanning, so a change during the scan forces another pass.
					mPendingMedia = false;
				}
				performMediaScan();
			}
		}
	}

	public static enum ContentType {

		INTERNAL_IMAGES(Images.Media.INTERNAL_CONTENT_URI),
		EXTERNAL_IMAGES(Images.Media.EXTERNAL_CONTENT_URI),
		INTERNAL_VIDEO(Video.Media.INTERNAL_CONTENT_URI),
		EXTERNAL_VIDEO(Video.Media.EXTERNAL_CONTENT_URI),
		;

		private final Uri mContentUri;

		private ContentType(Uri uri) {
			mContentUri = uri;
		}

		public Uri getContentUri() {
			return mContentUri;
		}

	}

	public static interface OnNewMediaFoundListener {
		void onNewMediaFound(Uri uri);
	}

}

package com.att.android.digitallocker.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;

/**
 * Watches the device's image store while the camera app is open, to learn the Uri of the photo it
 * takes. The Uri is also kept in the user's preferences under TAKE_PHOTO_IMAGE_URI, for a screen
 * that was recreated while the camera was open.
 */
public class ImageEventManager {

	private static final String TAG = "DigitalLocker.ImageEventManager";
	private static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	private final Context mContext;
	private final ContentObserver mObserver;
	private boolean mRegistered = false;
	private boolean mIgnoreEvents = false;
	/**
	 * Start of listening, in seconds since the epoch as DATE_ADDED holds it.
	 */
	private long mListenStart;
	private Uri mNewImageUri;

	public ImageEventManager(Context context) {
		mContext = context;
		mObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				onImagesChanged();
			}
		};
	}

	public void listenForCameraEvents() {
		mListenStart = System.currentTimeMillis() / 1000;
		mIgnoreEvents = false;
		mNewImageUri = null;
		if (!mRegistered) {
			mContext.getContentResolver().registerContentObserver(IMAGES_URI, true, mObserver);
			mRegistered = true;
		}
	}

	/**
	 * The camera was cancelled: forget any image seen and stop watching.
	 */
	public void ignoreCameraEvents() {
		mIgnoreEvents = true;
		mNewImageUri = null;
		storeUri(null);
		unRegisterContentObserver();
	}

	/**
	 * The newest image added since listening started, or null if none was seen.
	 */
	public Uri getNewImageUri() {
		return mNewImageUri;
	}

	/**
	 * The camera's result has been taken: stop watching and clear the stored Uri.
	 */
	public void cameraIntentComplete() {
		storeUri(null);
		unRegisterContentObserver();
	}

	public void unRegisterContentObserver() {
		if (mRegistered) {
			mContext.getContentResolver().unregisterContentObserver(mObserver);
			mRegistered = false;
		}
	}

	private void onImagesChanged() {
		if (mIgnoreEvents) {
			return;
		}
		Cursor cursor = mContext.getContentResolver().query(IMAGES_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATE_ADDED + " >= ?",
				new String[] { String.valueOf(mListenStart) },
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				mNewImageUri = ContentUris.withAppendedId(IMAGES_URI, cursor.getLong(0));
				Log.d(TAG, "New camera image: " + mNewImageUri);
				storeUri(mNewImageUri.toString());
			}
		} finally {
			cursor.close();
		}
	}

	private void storeUri(String uri) {
		Context appContext = mContext.getApplicationContext();
		if (appContext instanceof DigitalLockerApplication) {
			UserPreferenceMetadata.setString(appContext, ((DigitalLockerApplication) appContext).getUserID(),
					DLConstants.TAKE_PHOTO_IMAGE_URI, uri);
		}
	}
}

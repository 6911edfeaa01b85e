/*
 * Answers storage questions by running a full detection each time. Every query creates a new
 * HandsetStorageDetails, has the handler fill it for the caller's class name and reason, and
 * returns one field. Nothing is cached, so two calls can reflect different detections, and each
 * call pays the full detection cost. State getters return "" in place of null, while directory and
 * path getters return null when nothing was found. Several methods are aliases: primary, storage
 * root and plain storage map to external storage, and internal and secondary map to phone storage.
 */
package com.minonia.storage;

import android.net.Uri;

import com.minonia.util.Log;

import java.io.File;

public class Storage {

  private final HandsetStorageHandler handler;
  private final Log log;

	public Storage(final Log log, final HandsetStorageHandler handler) {
    this.handler = handler;
    this.log = log;
	}

	/**
	 * False also when the chosen handler never set the flag, since that is the default.
	 */
	public final boolean supportsPhoneStorage(final String className,
	  final HandsetStorageDetectionReason reason) {
	  final HandsetStorageDetails details = new HandsetStorageDetails();
		handler.detectStorage(className, reason, details);
		return details.getSupportsPhoneStorage();
	}

	public final String getPhoneStorageState(final String className,
	  final HandsetStorageDetectionReason reason) {
    final HandsetStorageDetails details = new HandsetStorageDetails();
		handler.detectStorage(className, reason, details);

		// The raw value is logged before null is replaced, so the log can show null while the
		// caller receives "".
		final String phoneStorageState = details.getPhoneStorageState();
		log.info(this, phoneStorageState, className);

		return phoneStorageState == null ? "" : phoneStorageState;
	}

	public final String getExternalStorageState(final String className,
	  final HandsetStorageDetectionReason reason) {
    final HandsetStorageDetails details = new HandsetStorageDetails();
		handler.detectStorage(className, reason, details);

		// Same null-to-"" rule as the phone state: a handler that sets no state gives "".
		final String externalStorageState = details.getExternalStorageState();
		log.info(this, externalStorageState, className);

		return externalStorageState == null ? "" : externalStorageState;
	}

	/**
	 * The primary storage is the external storage.
	 */
	public final String getPrimaryStorageState(final String className,
	  final HandsetStorageDetectionReason reason) {
		return getExternalStorageState(className, reason);
	}

	public final File getPhoneStorageDirectory(final String className,
	  final HandsetStorageDetectionReason reason) {
    final HandsetStorageDetails details = new HandsetStorageDetails();
		handler.detectStorage(className, reason, details);
		return details.getPhoneStorageDirectory();
	}

	/**
	 * One detection, made through getPhoneStorageDirectory; a null directory gives a null path.
	 */
	public final String getPhoneStoragePath(final String className,
	  final HandsetStorageDetectionReason reason) {
	  final File file = getPhoneStorageDirectory(className, reason);
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * Same rule as the phone path: null when no external directory was detected.
	 */
	public final String getExternalStoragePath(final String className,
	  final HandsetStorageDetectionReason reason) {
	  final File file = getExternalStorageDirectory(className, reason);
		return file == null ? null : file.getAbsolutePath();
	}

	public final File getExternalStorageDirectory(final String className,
	  final HandsetStorageDetectionReason reason) {
	  final HandsetStorageDetails details = new HandsetStorageDetails();
		handler.detectStorage(className, reason, details);
		return details.getExternalStorageDirectory();
	}

	/**
	 * Null when the handler did not set an application directory.
	 */
	public final String getApplicationStoragePath(final String className,
	  final HandsetStorageDetectionReason reason) {
	  final File file = getApplicationStorageDirectory(className, reason);
		return file == null ? null : file.getAbsolutePath();
	}

	public final File getApplicationStorageDirectory(final String className,
	  final HandsetStorageDetectionReason reason) {
	  final HandsetStorageDetails details = new HandsetStorageDetails();
		handler.detectStorage(className, reason, details);
		return details.getApplicationStorageDirectory();
	}

	/**
	 * No detection runs here; the result depends only on whether the HTC handler reports support.
	 */
	public final Uri getPhoneContentUri(final Class<?> contactsContract) {
		return handler.getPhoneContentUri(contactsContract);
	}

	/** The built-in (phone) storage directory, null when none was detected. */
	public final File getInternalStorage(final String className, final HandsetStorageDetectionReason reason) {
		return getPhoneStorageDirectory(className, reason);
	}

	/** The external storage directory, null when none was detected. */
	public final File getExternalStorage(final String className, final HandsetStorageDetectionReason reason) {
		return getExternalStorageDirectory(className, reason);
	}

	/** The root of the primary storage, which is the external storage. */
	public final File getStorageRoot(final String className, final HandsetStorageDetectionReason reason) {
		return getExternalStorageDirectory(className, reason);
	}

	/** The root of the secondary storage, which is the phone storage. */
	public final File getSecondaryStorageRoot(final String className, final HandsetStorageDetectionReason reason) {
		return getPhoneStorageDirectory(className, reason);
	}

	/**
	 * Two levels of delegation that end in getExternalStorageState, so the result is the external
	 * state, or "" when it is not set.
	 */
	public final String getStorageState(final String className, final HandsetStorageDetectionReason reason) {
		return getPrimaryStorageState(className, reason);
	}

	/**
	 * The phone state, with "" when no state was detected.
	 */
	public final String getSecondaryStorageState(final String className, final HandsetStorageDetectionReason reason) {
		return getPhoneStorageState(className, reason);
	}
}

/*
 * Mutable holder that one storage detection fills in. Storage creates a new instance for each
 * query, HandsetStorageHandler passes it to exactly one vendor handler, and Storage then reads one
 * field back. Fields start as OTHER, false or null, so anything the chosen handler leaves unset
 * reads as that default.
 */
package com.minonia.storage;

import java.io.File;

public class HandsetStorageDetails {
  
	/**
	 * detectStorage resets the type to OTHER before delegating. The type has no getter and appears
	 * only in toString.
	 */
	public static enum HANDSET_TYPE {
	  OTHER, OFFICIAL, HTC, SAMSUNG, MOTOROLA, SONY_HAS_PHONE_STORAGE, SONY_NO_PHONE_STORAGE
  };

	private HANDSET_TYPE handsetType = HANDSET_TYPE.OTHER;
	
  /**
   * These fields keep their defaults (false, null, OTHER) unless a storage handler sets them, and
   * Storage reads those defaults as "not found".
   */
  private boolean supportsPhoneStorage = false;
  private boolean supportsExternalStorage = false;

  /**
   * Null until a handler sets them; Storage's state getters turn null into "".
   */
  private String phoneStorageState = null;
  private String externalStorageState = null;

  /**
   * Null when no directory was detected; Storage's path getters then return null as well.
   */
  private File phoneStorageDirectory = null;
  private File externalStorageDirectory = null;
  private File applicationStorageDirectory = null;

  public final void setHandsetType(final HANDSET_TYPE handsetType) {
  	this.handsetType = handsetType;
  }

  public final boolean getSupportsPhoneStorage() {
    return supportsPhoneStorage;
  }

  public final void setSupportsPhoneStorage(final boolean supportsPhoneStorage) {
    this.supportsPhoneStorage = supportsPhoneStorage;
  }

  public final boolean getSupportsExternalStorage() {
    return supportsExternalStorage;
  }

  public final void setSupportsExternalStorage(final boolean supportsExternalStorage) {
    this.supportsExternalStorage = supportsExternalStorage;
  }

  public final String getPhoneStorageState() {
    return phoneStorageState;
  }

  public final void setPhoneStorageState(final String phoneStorageState) {
  	this.phoneStorageState = phoneStorageState;
  }

  public final String getExternalStorageState() {
    return externalStorageState;
  }

  public final void setExternalStorageState(final String externalStorageState) {
  	this.externalStorageState = externalStorageState;
  }

  public final File getPhoneStorageDirectory() {
    return phoneStorageDirectory;
  }

  public final void setPhoneStorageDirectory(final File phoneStorageDirectory) {
  	this.phoneStorageDirectory = phoneStorageDirectory;
  }

  public final File getExternalStorageDirectory() {
    return externalStorageDirectory;
  }

  public final void setExternalStorageDirectory(final File externalStorageDirectory) {
  	this.externalStorageDirectory = externalStorageDirectory;
  }

  public final File getApplicationStorageDirectory() {
    return applicationStorageDirectory;
  }

  public final void setApplicationStorageDirectory(final File applicationStorageDirectory) {
    this.applicationStorageDirectory = applicationStorageDirectory;
  }

  /**
   * Used in detectStorage's "returning" log line. The labels are fixed text and differ from the
   * field names.
   */
  @Override
  public String toString() {
    return String.format("mApplicationStorageDirectory=%s, mExternalStorageDirectory=%s, mExternalStorageState=%s, mPhoneStorageDirectory=%s, mPhoneStorageState=%s, " +
          "mSupportsExternalStorage=%s, mSupportsPhoneStorage=%s, mHandsetType=%s", applicationStorageDirectory, externalStorageDirectory,
          externalStorageState, phoneStorageDirectory, phoneStorageState, supportsExternalStorage, supportsPhoneStorage, handsetType);
  }
}

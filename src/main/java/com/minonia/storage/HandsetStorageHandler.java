/*
 * Chooses one vendor-specific handler for each detection and lets it fill a HandsetStorageDetails.
 * Read-write requests with the KitKat flag go to the official handler. Otherwise the HTC, Samsung,
 * Motorola and Sony handlers are asked in that order whether they support the device, and the
 * generic handler is used last. All handlers are built once in the constructor: HTC receives the
 * official handler, and Samsung, Motorola and Sony receive the generic one. No result is kept, so
 * each call runs the selection again.
 */
package com.minonia.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.motorola.android.storage.MotoEnvironment;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.oems.HandsetStorageHtc;
import com.minonia.storage.oems.HandsetStorageMotorola;
import com.minonia.storage.oems.HandsetStorageOfficial;
import com.minonia.storage.oems.HandsetStorageOther;
import com.minonia.storage.oems.HandsetStorageSamsung;
import com.minonia.storage.oems.HandsetStorageSony;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

public class HandsetStorageHandler {

	private final HandsetStorageOfficial officialHandler;
	private final HandsetStorageHtc htcHandler;
	private final HandsetStorageSamsung samsungHandler;
	private final HandsetStorageSony sonyHandler;
  private final HandsetStorageMotorola motorolaHandler;
	private final HandsetStorageOther otherHandler;
	private final Log log;
  /**
   * True only when the caller asked for it and the device runs API level 19 (KitKat) or later.
   */
  private final boolean kitKatStorage;

	public HandsetStorageHandler(final Log log, final Context context, final boolean kitKatStorage,
	  final FileFactory fileFactory, final Environment envirinment) {
	  this.log = log;
	  // The official and generic handlers are built first because the vendor handlers below take
	  // them as constructor arguments.
	  officialHandler = new HandsetStorageOfficial(log, context, envirinment);
	  otherHandler = new HandsetStorageOther(log, context, envirinment);
    htcHandler = new HandsetStorageHtc(log, context, envirinment, fileFactory, officialHandler);
    samsungHandler = new HandsetStorageSamsung(log, context, envirinment, fileFactory, otherHandler);
    motorolaHandler = new HandsetStorageMotorola(log, context, envirinment, loadMotoEnvironment(), otherHandler);
    sonyHandler = new HandsetStorageSony(log, context, envirinment, fileFactory, otherHandler);

    this.kitKatStorage = kitKatStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

  /**
   * Creates the Motorola class by reflection. Any Exception, such as the class not being present,
   * yields null, and the Motorola handler is then given null.
   */
  private MotoEnvironment loadMotoEnvironment() {
    try {
      Class<?> clazz = Class.forName("com.motorola.android.storage.MotoEnvironment");
	  return (MotoEnvironment) clazz.newInstance();
    } catch (Exception e) {
      return null;
    }
  }

  public final void detectStorage(final String className, final HandsetStorageDetectionReason readWriteAccess, final HandsetStorageDetails details) {
		log.info(this, "detectStorage", className, readWriteAccess, kitKatStorage);

		// Resetting here means a reused details object does not keep an earlier type unless the
		// chosen handler sets one.
		details.setHandsetType(HandsetStorageDetails.HANDSET_TYPE.OTHER);

		// The first branch that applies wins. A device for which both the HTC and Samsung handlers
		// report support is handled as HTC, and a KitKat read-write request skips every vendor
		// check.
		if (readWriteAccess == HandsetStorageDetectionReason.READ_WRITE_ACCESS && kitKatStorage) {
		  officialHandler.populateDetails(details);
		} else if (htcHandler.isSupported()) {
			htcHandler.populateDetails(details);
		} else if (samsungHandler.isSupported()) {
			samsungHandler.populateDetails(details);
		} else if (motorolaHandler.isSupported()) {
      motorolaHandler.populateDetails(details);
		} else if (sonyHandler.isSupported()) {    
			sonyHandler.populateDetails(details);
		} else {
			otherHandler.populateDetails(details);
		}

		log.info(this, "detectStorage", "returning " + details);
	}

	/**
	 * Returns null unless the HTC handler reports support; in that case the HTC handler looks up
	 * "PHONE_CONTENT_URI" on the given class.
	 */
	public final Uri getPhoneContentUri(final Class<?> contactsContract) {
		Uri phoneContentUri = null;
		// Only HTC handsets provide a phone content URI; the other handsets are still checked in order
		if (htcHandler.isSupported()) {
			phoneContentUri = htcHandler.getContentUri(contactsContract, "PHONE_CONTENT_URI");
		} else if (samsungHandler.isSupported()) {
		} else if (motorolaHandler.isSupported()) {
		} else if (sonyHandler.isSupported()) {
		}
		return phoneContentUri;
	}
}

/*
 * Fills a HandsetStorageDetails from two static methods on android.os.Environment that are looked
 * up by reflection: one returns an SD card directory and the other returns its state. The handset
 * counts as supported only when both lookups return a method. populateDetails first records that
 * there is no phone storage. If the reflected directory is non-null, it compares that path with
 * the standard external storage path. When the paths match or either is empty, handsetStorageOther
 * does the work; when they differ, the standard directory becomes phone storage and the reflected
 * one becomes external storage. Reflection errors and a null reflected directory also fall back to
 * handsetStorageOther.fillDetails.
 */
package com.minonia.storage.oems;

import android.content.Context;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails.HANDSET_TYPE;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.util.Environment;
import com.minonia.storage.util.TextUtils;
import com.minonia.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HandsetStorageSony extends HandsetStorage {
    private final Context context;
    private final Environment environment;
    private final HandsetStorageOther handsetStorageOther;
    private final FileFactory fileFactory;

    /**
     * Set once in the constructor; null when the lookup found no such method.
     */
    private Method externalStorageDirectoryMethod = null;
    private Method externalStorageStateMethod = null;

    private boolean available = false;

    public HandsetStorageSony(Log log, Context context, Environment environment, FileFactory fileFactory, HandsetStorageOther handsetStorageOther) {
        super(log);
        this.environment = environment;
        this.context = context;
        this.fileFactory = fileFactory;
        this.handsetStorageOther = handsetStorageOther;
        // Optional SD card accessors on android.os.Environment, looked up by reflection
        this.externalStorageDirectoryMethod =
                findMethod(Environment.getEnvironmentClass(), "getExternalStorageDirectory_SD", new Class[0]);
        this.externalStorageStateMethod =
                findMethod(Environment.getEnvironmentClass(), "getExternalStorageState_SD", new Class[0]);

        // populateDetails invokes both methods without checking for null, so the handset is
        // reported supported only when both were found.
        this.available = (this.externalStorageDirectoryMethod != null && this.externalStorageStateMethod != null);
    }

    @Override
    public final boolean isSupported() {
        return this.available;
    }

    /**
     * Needs isSupported to be true first, because a NullPointerException from a missing method is
     * not among the caught exceptions.
     */
    public final void populateDetails(HandsetStorageDetails details) {
        // Written as defaults; the branch for a non-null reflected directory overwrites both
        // values.
        details.setHandsetType(HANDSET_TYPE.SONY_NO_PHONE_STORAGE);
        details.setSupportsPhoneStorage(false);
        boolean failed = true;
        try {
            // The looked-up methods are static, so they are invoked with a null receiver.
            File externalStorageDirectory = (File) this.externalStorageDirectoryMethod.invoke(null);
            String sdDirectory = externalStorageDirectory != null ? externalStorageDirectory.getAbsolutePath() : null;
            String sdState = (String) this.externalStorageStateMethod.invoke(null);
            if (externalStorageDirectory != null) {
                details.setHandsetType(HANDSET_TYPE.SONY_HAS_PHONE_STORAGE);
                details.setSupportsPhoneStorage(true);
                details.setExternalStorageDirectory(externalStorageDirectory);
                details.setExternalStorageState(sdState);
                File file = Environment.getExternalStorageDirectory();
                String directory = file != null ? file.getAbsolutePath() : null;
                // Example: if both paths are "/mnt/sdcard", the SD card is the standard external
                // storage, so there is no separate phone storage and the fallback fills the
                // details.
                if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(sdDirectory) || directory.equals(sdDirectory)) {
                    this.handsetStorageOther.fillDetails(details);
                    failed = false;
                } else {
                    // The paths differ, so the standard external storage is recorded as phone
                    // storage and the reflected directory stays as external storage.
                    details.setPhoneStorageDirectory(file);
                    details.setPhoneStorageState(Environment.getExternalStorageState());
                    details.setSupportsExternalStorage(true);
                    String packageName = this.context.getPackageName();
                    File filesDir = this.context.getExternalFilesDir(null);
                    // If the platform gives no app files directory, one is built under the SD
                    // directory (package "a.b" gives Android/data/a.b/files), and phone storage is
                    // cleared again.
                    if (filesDir == null || TextUtils.isEmpty(filesDir.getAbsolutePath())) {
                        filesDir = this.fileFactory.createFile(externalStorageDirectory, String.format("/Android/data/%s/files", new Object[]{packageName}));
                        details.setSupportsPhoneStorage(false);
                        details.setPhoneStorageDirectory((File) null);
                        details.setPhoneStorageState((String) null);
                    }
                    details.setApplicationStorageDirectory(filesDir);
                    failed = false;
                }
            } else {
                this.handsetStorageOther.fillDetails(details);
                failed = false;
            }
        } catch (IllegalArgumentException e) {
            failed = true;
        } catch (IllegalAccessException e2) {
            failed = true;
        } catch (InvocationTargetException e3) {
            failed = true;
        }
        // Set only by the catch blocks; every path through the try that finishes normally clears
        // the flag.
        if (failed) {
            this.handsetStorageOther.fillDetails(details);
        }
    }
}

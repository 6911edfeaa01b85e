/*
 * Fills storage details from the platform alone: type OTHER, no phone storage, the external
 * storage directory and its state, and an app folder. populateDetails and the public fillDetails
 * do the same, so the Samsung and Motorola probes can fall back to fillDetails.
 */
package com.minonia.storage.oems;

import android.content.Context;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails.HANDSET_TYPE;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;

/**
 * Generic probe: the platform's external storage only, no separate phone storage.
 */
public class HandsetStorageOther extends HandsetStorage {
    private final Context context;
    private final Environment environment;

    public HandsetStorageOther(Log log, Context context, Environment environment) {
        super(log);
        this.context = context;
        this.environment = environment;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void populateDetails(HandsetStorageDetails details) {
        fillDetails(details);
    }

    public final void fillDetails(HandsetStorageDetails details) {
        details.setHandsetType(HANDSET_TYPE.OTHER);
        details.setSupportsPhoneStorage(false);
        // Cleared rather than left alone, so no phone values already on the details object
        // survive.
        details.setPhoneStorageDirectory(null);
        details.setPhoneStorageState(null);
        File external = Environment.getExternalStorageDirectory();
        details.setSupportsExternalStorage(external != null);
        details.setExternalStorageDirectory(external);
        details.setExternalStorageState(Environment.getExternalStorageState());
        File filesDir = context.getExternalFilesDir(null);
        // Used when the platform gives no app folder. For example, root /sdcard and package p give
        // /sdcard/Android/data/p/files. With no external storage, the folder stays null.
        if (filesDir == null && external != null) {
            filesDir = appFilesDir(context, external);
        }
        details.setApplicationStorageDirectory(filesDir);
    }
}

package com.minonia.storage.oems;

import android.content.Context;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails.HANDSET_TYPE;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;

/**
 * Storage as the platform's public API reports it. Since KitKat an app may write only below its
 * own folder on a secondary card, so this probe keeps to the primary external storage.
 */
public class HandsetStorageOfficial extends HandsetStorage {
    private final Context context;
    private final Environment environment;

    public HandsetStorageOfficial(Log log, Context context, Environment environment) {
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
        details.setHandsetType(HANDSET_TYPE.OFFICIAL);
        details.setSupportsPhoneStorage(false);
        File external = Environment.getExternalStorageDirectory();
        details.setSupportsExternalStorage(external != null);
        details.setExternalStorageDirectory(external);
        details.setExternalStorageState(Environment.getExternalStorageState());
        File filesDir = context.getExternalFilesDir(null);
        details.setApplicationStorageDirectory(filesDir != null || external == null ? filesDir : appFilesDir(context, external));
    }
}

package com.minonia.storage.oems;

import android.content.Context;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.util.Log;

import java.io.File;
import java.lang.reflect.Method;

/**
 * One vendor's way of finding the phone storage and the external (SD card) storage.
 */
public abstract class HandsetStorage {
    protected final Log log;

    protected HandsetStorage(Log log) {
        this.log = log;
    }

    public abstract boolean isSupported();

    public abstract void populateDetails(HandsetStorageDetails details);

    /**
     * The public method of that name and parameters, or null when the class has none.
     */
    protected static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The app's own folder below the given storage root: <root>/Android/data/<package>/files.
     */
    protected static File appFilesDir(Context context, File root) {
        return new File(root, String.format("/Android/data/%s/files", context.getPackageName()));
    }

    /**
     * Fills details for a handset with built-in phone storage and a separate SD card.
     */
    protected static void fillPhoneAndCard(Context context, HandsetStorageDetails details,
            HandsetStorageDetails.HANDSET_TYPE type, File phoneDir, String phoneState, File cardDir, String cardState) {
        details.setHandsetType(type);
        details.setSupportsPhoneStorage(true);
        details.setPhoneStorageDirectory(phoneDir);
        details.setPhoneStorageState(phoneState);
        details.setSupportsExternalStorage(true);
        details.setExternalStorageDirectory(cardDir);
        details.setExternalStorageState(cardState);
        File filesDir = context.getExternalFilesDir(null);
        details.setApplicationStorageDirectory(filesDir != null ? filesDir : appFilesDir(context, phoneDir));
    }

    /**
     * "mounted" when the directory can be read, else "removed".
     */
    protected static String stateOf(File dir) {
        return dir != null && dir.isDirectory() && dir.canRead() ? "mounted" : "removed";
    }
}

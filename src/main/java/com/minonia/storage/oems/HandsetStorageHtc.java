/*
 * Finds HTC phone storage through two static accessors, which the constructor looks up by
 * reflection on the class that Environment.getEnvironmentClass returns. isSupported needs the
 * manufacturer to be htc and both accessors to be found. populateDetails invokes them and takes
 * the platform's external storage directory as the card. It hands over to the official probe when
 * a call fails or the two folders are not distinct.
 */
package com.minonia.storage.oems;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails.HANDSET_TYPE;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * HTC handsets name their built-in storage through extra static accessors on
 * android.os.Environment. Without them the official probe is used.
 */
public class HandsetStorageHtc extends HandsetStorage {
    private final Context context;
    private final Environment environment;
    private final FileFactory fileFactory;
    private final HandsetStorageOfficial official;
    /**
     * Null when the method is absent or the lookup is refused. Both lookups run once per instance.
     */
    private final Method phoneStorageDirectoryMethod;
    private final Method phoneStorageStateMethod;

    public HandsetStorageHtc(Log log, Context context, Environment environment, FileFactory fileFactory,
            HandsetStorageOfficial official) {
        super(log);
        this.context = context;
        this.environment = environment;
        this.fileFactory = fileFactory;
        this.official = official;
        this.phoneStorageDirectoryMethod = findMethod(Environment.getEnvironmentClass(), "getPhoneStorageDirectory", new Class[0]);
        this.phoneStorageStateMethod = findMethod(Environment.getEnvironmentClass(), "getPhoneStorageState", new Class[0]);
    }

    @Override
    public final boolean isSupported() {
        // Compared ignoring case, so HTC and htc both match.
        return "htc".equalsIgnoreCase(Build.MANUFACTURER) && phoneStorageDirectoryMethod != null
                && phoneStorageStateMethod != null;
    }

    @Override
    public final void populateDetails(HandsetStorageDetails details) {
        try {
            // The accessors are static, so the receiver is null. If an accessor is null, the
            // NullPointerException lands in the catch below.
            File phoneDir = (File) phoneStorageDirectoryMethod.invoke(null);
            String phoneState = (String) phoneStorageStateMethod.invoke(null);
            File cardDir = Environment.getExternalStorageDirectory();
            // Both folders must exist and differ. If the phone path equals the card path, there is
            // no separate phone storage and the official probe fills the details.
            if (phoneDir != null && cardDir != null && !phoneDir.equals(cardDir)) {
                fillPhoneAndCard(context, details, HANDSET_TYPE.HTC, fileFactory.createFile(phoneDir.getAbsolutePath()),
                        phoneState, cardDir, Environment.getExternalStorageState());
                return;
            }
        } catch (Exception e) {
            // Any reflective, cast or null failure is only logged, and then the official probe
            // below runs.
            log.warn(this, "populateDetails", e);
        }
        official.populateDetails(details);
    }

    /**
     * The Uri held in the named static field of the given contacts contract class, or null.
     */
    public final Uri getContentUri(Class<?> contactsContract, String fieldName) {
        // Any failure, such as no such field, a non-static field or refused access, gives null. A
        // value that is not a Uri also gives null.
        try {
            Field field = contactsContract.getField(fieldName);
            Object value = field.get(null);
            return value instanceof Uri ? (Uri) value : null;
        } catch (Exception e) {
            return null;
        }
    }
}

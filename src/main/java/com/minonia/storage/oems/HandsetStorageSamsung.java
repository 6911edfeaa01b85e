package com.minonia.storage.oems;

import android.content.Context;
import android.os.Build;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails.HANDSET_TYPE;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;

/**
 * Samsung handsets mount the SD card inside or beside the built-in storage, at one of a few known
 * paths. When none of them is a readable folder, the generic probe is used.
 */
public class HandsetStorageSamsung extends HandsetStorage {
    private static final String[] CARD_PATHS = {"external_sd", "/storage/extSdCard", "/mnt/extSdCard"};

    private final Context context;
    private final Environment environment;
    private final FileFactory fileFactory;
    private final HandsetStorageOther other;

    public HandsetStorageSamsung(Log log, Context context, Environment environment, FileFactory fileFactory,
            HandsetStorageOther other) {
        super(log);
        this.context = context;
        this.environment = environment;
        this.fileFactory = fileFactory;
        this.other = other;
    }

    @Override
    public final boolean isSupported() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) && findCard() != null;
    }

    @Override
    public final void populateDetails(HandsetStorageDetails details) {
        File cardDir = findCard();
        File phoneDir = Environment.getExternalStorageDirectory();
        if (cardDir == null || phoneDir == null) {
            other.fillDetails(details);
            return;
        }
        fillPhoneAndCard(context, details, HANDSET_TYPE.SAMSUNG, phoneDir, Environment.getExternalStorageState(),
                cardDir, stateOf(cardDir));
    }

    /**
     * The first known card path that is a readable folder; a relative path lies below the
     * built-in storage.
     */
    private File findCard() {
        File phoneDir = Environment.getExternalStorageDirectory();
        for (String path : CARD_PATHS) {
            File dir = path.startsWith("/") ? fileFactory.createFile(path)
                    : phoneDir == null ? null : fileFactory.createFile(phoneDir, path);
            if (dir != null && "mounted".equals(stateOf(dir))) {
                return dir;
            }
        }
        return null;
    }
}

/*
 * Fills storage details from a vendor library that reports an alternate SD card folder, taking the
 * platform's external storage as the phone storage. isSupported needs the library object and its
 * alternate folder. populateDetails falls back to the generic probe whenever either folder is
 * missing or both are the same.
 */
package com.minonia.storage.oems;

import android.content.Context;

import com.motorola.android.storage.MotoEnvironment;
import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails.HANDSET_TYPE;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;

/**
 * Handsets whose vendor library reports an alternate (SD card) storage beside the built-in one.
 * With no library, or no alternate storage, the generic probe is used.
 */
public class HandsetStorageMotorola extends HandsetStorage {
    private final Context context;
    private final Environment environment;
    private final MotoEnvironment motoEnvironment;
    private final HandsetStorageOther other;

    public HandsetStorageMotorola(Log log, Context context, Environment environment, MotoEnvironment motoEnvironment,
            HandsetStorageOther other) {
        super(log);
        this.context = context;
        this.environment = environment;
        this.motoEnvironment = motoEnvironment;
        this.other = other;
    }

    @Override
    public final boolean isSupported() {
        // A null library object is accepted and means unsupported.
        return motoEnvironment != null && motoEnvironment.getExternalAltStorageDirectory() != null;
    }

    @Override
    public final void populateDetails(HandsetStorageDetails details) {
        // Read again here rather than taken from isSupported, so a null library still reaches the
        // fallback.
        File cardDir = motoEnvironment == null ? null : motoEnvironment.getExternalAltStorageDirectory();
        File phoneDir = Environment.getExternalStorageDirectory();
        // Equal folders mean there is no separate card, so the details get type OTHER from the
        // generic probe.
        if (cardDir == null || phoneDir == null || cardDir.equals(phoneDir)) {
            other.fillDetails(details);
            return;
        }
        // The card state comes from the vendor library and the phone state from the platform.
        fillPhoneAndCard(context, details, HANDSET_TYPE.MOTOROLA, phoneDir, Environment.getExternalStorageState(),
                cardDir, motoEnvironment.getExternalAltStorageState());
    }
}

/*
 * Handles a storage broadcast by re-creating the temporary directory under the configured download
 * folder. It does this only when the broadcast flags read-only, the app is using external rather
 * than internal storage, and the phone storage really reports a read-only mount.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;

import javax.inject.Inject;

public class SdCardMountedReadOnlyReceiver extends InjectedBroadcastReceiver {

    @Inject Storage mStorage;
    @Inject DataStorage mDataStorage;
    @Inject ApiConfigManager mApiConfigManager;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // All three checks must pass, and a missing extra counts as false. "mounted_ro" is
        // Android's media-state string for storage mounted read-only, so a read-write state leaves
        // the temp directory alone.
        if (intent.getBooleanExtra("read-only", false)) {
            if (!mDataStorage.getUseInternal()) {
                boolean storageState = "mounted_ro".equals(mStorage.getPhoneStorageState("SdCardMountedReadOnlyReceiver", HandsetStorageDetectionReason.READ_WRITE_ACCESS));
                if (storageState) { 
                    mDataStorage.initializeTempDir("SdCardMountedReadOnlyReceiver", mApiConfigManager.getDownloadFolder());
                }
            }
        }
    }
}

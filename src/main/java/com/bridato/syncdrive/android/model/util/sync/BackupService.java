/*
 * Bound service that exposes the backup sync adapter's binder to the system sync framework.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.minonia.util.Log;

import javax.inject.Inject;

public class BackupService extends InjectedService {
    @Inject
    Log log;
    @Inject
    BackupAdapterFactory backupAdapterFactory;
    // Storage for an instance of the sync adapter
    BackupAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter is created once per service instance here, so onBind, which runs after
        // onCreate, finds it set.
        syncAdapter = backupAdapterFactory.create();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        (new Object[1])[0] = intent;
        return syncAdapter.getSyncAdapterBinder();
    }
}

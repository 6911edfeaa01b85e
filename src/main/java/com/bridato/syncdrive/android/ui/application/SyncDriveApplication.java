/*
 * Application subclass that stores itself in a static field when constructed and lazily creates a
 * SyncDrive object, which performs injection and holds the log. onCreate starts Crashlytics
 * through Fabric when the resource flag is set, then injects itself. onTerminate shuts SyncDrive
 * down. inject(Object) reads the field directly, so it relies on onCreate having created it first.
 */
package com.bridato.syncdrive.android.ui.application;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import io.fabric.sdk.android.Fabric;

/**
 * Android Application class. Used for accessing singletons.
 */
public class SyncDriveApplication extends MultiDexApplication implements InjectedApplication {
    private static SyncDriveApplication instance = null;
    private SyncDrive syncDrive = null;

    public SyncDriveApplication() {
        // Set in the constructor, so getInstance returns null until the framework constructs the
        // application.
        SyncDriveApplication.instance = this;
    }

    public static SyncDriveApplication getInstance() {
        return SyncDriveApplication.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (getResources().getBoolean(R.bool.crashlytics_enabled)) {
            Fabric.with(this, new Crashlytics());
        }
        getSyncDrive().inject(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        getSyncDrive().shutDown();
    }

    private SyncDrive getSyncDrive() {
        if (syncDrive == null) {
            syncDrive = new SyncDrive();
        }
        return syncDrive;
    }

    public final Log getLog() {
        return getSyncDrive().mLog;
    }

    @Override
    public final void inject(Object target) {
        syncDrive.inject(target);
    }

}

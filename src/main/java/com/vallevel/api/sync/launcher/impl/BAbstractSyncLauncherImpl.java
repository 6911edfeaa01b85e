/*
 * Fixes the instance key of every sync launcher to SYNC and shares the build-time debug flag with
 * this package's launcher classes.
 */
package com.vallevel.api.sync.launcher.impl;

import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.impl.BAbstractApiInstance;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.app.CoreConfig;

/**
 * Base of the sync launcher implementations.
 */
public abstract class BAbstractSyncLauncherImpl extends BAbstractApiInstance implements SyncLauncher {

    static final boolean DEBUG = CoreConfig.DEBUG;

    /**
     * The method is final, so a subclass cannot report another key.
     */
    @Override
    public final ApiInstanceKey getInstanceKey() {
        return ApiInstanceKey.SYNC;
    }
}

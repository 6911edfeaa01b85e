/*
 * Holds the auto-sync flag in memory and writes each new value to the inherited preferences under
 * "AUTO_SYNC".
 */
package com.minonia.cloudsdk.impl.pdsync;

import com.minonia.cloudsdk.api.pdsync.IPDSyncPreferences;
import com.minonia.cloudsdk.impl.api.PDPreferencesImpl;

/**
 * Sync Preference implementation.
 */
public class PDSyncPreferencesImpl extends PDPreferencesImpl implements IPDSyncPreferences {

    /**
     * Starts false and is not read back from preferences here, so isAutoSync reflects only the
     * last setAutoSync on this instance.
     */
    private boolean autoSync;

    protected PDSyncPreferencesImpl() {
        super(null, null, null);

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void setAutoSync(final boolean autoSync) {
        this.autoSync = autoSync;
        // Written after the field is updated, so the stored value matches isAutoSync.
        this.preferences.putBoolean("AUTO_SYNC", this.autoSync);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean isAutoSync() {
        return this.autoSync;
    }
}

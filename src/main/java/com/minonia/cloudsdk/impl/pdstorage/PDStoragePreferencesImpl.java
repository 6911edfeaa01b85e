/*
 * Holds the auto-upload setting in a field and writes it to the inherited preferences store under
 * the AUTO_UPLOAD key.
 */
package com.minonia.cloudsdk.impl.pdstorage;

import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.impl.api.PDPreferencesImpl;

public class PDStoragePreferencesImpl extends PDPreferencesImpl implements IPDStoragePreferences
{
    /**
     * The value used when no preferences store exists or it lacks an AUTO_UPLOAD entry.
     */
    private boolean autoUpload;

    @Override
    public void setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
        preferences.putBoolean("AUTO_UPLOAD", this.autoUpload);
    }

    @Override
    public boolean isAutoUpload() {
        // Reads AUTO_UPLOAD back from the stored preferences, if any, falling back to the in-memory
        // value.
        return preferences != null ? preferences.getBoolean("AUTO_UPLOAD", autoUpload) : autoUpload;
    }


    /**
     * Protected, and passes null for all three base constructor arguments.
     */
    protected PDStoragePreferencesImpl() {
        super(null, null, null);
    }
}

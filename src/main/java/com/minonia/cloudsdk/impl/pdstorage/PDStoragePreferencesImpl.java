package com.minonia.cloudsdk.impl.pdstorage;

import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.impl.api.PDPreferencesImpl;

public class PDStoragePreferencesImpl extends PDPreferencesImpl implements IPDStoragePreferences
{
    private boolean autoUpload;

    @Override
    public void setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
        preferences.putBoolean("AUTO_UPLOAD", this.autoUpload);
    }

    @Override
    public boolean isAutoUpload() {
        // Returns only the in-memory value. Nothing here reads AUTO_UPLOAD back, so a new instance
        // reports false until set.
        return autoUpload;
    }


    protected PDStoragePreferencesImpl() {
        super(null, null, null);
    }
}

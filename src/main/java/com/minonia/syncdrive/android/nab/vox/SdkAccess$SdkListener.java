package com.minonia.syncdrive.android.nab.vox;

public interface SdkAccess$SdkListener {
    /**
     * The SDK's service stopped: a pending operation ends with result code 3. The listener must
     * register again after a restart.
     */
    void cancel();
}

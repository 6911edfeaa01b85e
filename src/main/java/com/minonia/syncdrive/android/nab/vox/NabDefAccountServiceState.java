package com.minonia.syncdrive.android.nab.vox;

/**
 * An account file path that could not be applied yet (the contacts permissions were missing), kept
 * until SdkAccess can apply it when the SDK is next created.
 */
public class NabDefAccountServiceState {
    private String accountFilePath;
    private boolean pending;

    public final synchronized void setPending(String accountFilePath, boolean pending) {
        this.accountFilePath = accountFilePath;
        this.pending = pending;
    }

    public final synchronized String getAccountFilePath() {
        return accountFilePath;
    }

    public final synchronized boolean isPending() {
        return pending;
    }
}

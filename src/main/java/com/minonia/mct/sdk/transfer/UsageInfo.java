package com.minonia.mct.sdk.transfer;

/**
 * Space used and space allowed on a remote storage, in bytes.
 */
public class UsageInfo {

    private final long used;
    private final long quota;

    public UsageInfo(long used, long quota) {
        this.used = used;
        this.quota = quota;
    }

    public long getUsed() {
        return used;
    }

    public long getQuota() {
        return quota;
    }

    public long getFree() {
        return Math.max(0, quota - used);
    }
}

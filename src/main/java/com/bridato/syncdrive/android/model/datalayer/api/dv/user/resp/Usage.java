package com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp;

/**
 * The storage the user has and uses on the service.
 */
public class Usage {

    private final long totalBytes;

    private final long usedBytes;

    public Usage(long totalBytes, long usedBytes) {
        this.totalBytes = totalBytes;
        this.usedBytes = usedBytes;
    }

    public final long getTotalBytes() {
        return totalBytes;
    }

    public final long getUsedBytes() {
        return usedBytes;
    }
}

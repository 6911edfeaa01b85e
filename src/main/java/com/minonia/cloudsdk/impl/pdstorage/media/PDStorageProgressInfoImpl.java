/*
 * Carries transferred and total byte counts for a storage transfer, and toString adds the
 * percentage done.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;

import java.util.Map;

public class PDStorageProgressInfoImpl implements IPDStorageProgressInfo {

    private long transferred;
    private long total;
    private Map<String, Object> additionalInfo;
    public PDStorageProgressInfoImpl() {
        this(0, 0);
    }

    /**
     * Values are stored without checks; the no-argument constructor delegates here with both set
     * to 0.
     */
    public PDStorageProgressInfoImpl(long transferred, long total) {
        this.transferred = transferred;
        this.total = total;

    }

    @Override
    public long getTotal() {
        return this.total;
    }

    public final void setTotal(long value) {
        this.total = value;
    }

    @Override
    public long getTransferred() {
        return this.transferred;
    }

    public final void setTransferred(long value) {
        this.transferred = value;
    }

    @Override
    public String toString() {
        // Progress stays 0.0 when total is 0, avoiding division by zero. Otherwise 50 of 200 gives
        // 50 * 100 / 200 = 25.00, computed in double because transferred is cast before
        // multiplying.
        double progress = 0.0;
        if (this.total != 0) {
            progress = (double) this.transferred * 100 / this.total;
        }
        return String.format("transferred=%d total=%d progress=%.2f", this.transferred, this.total, progress);
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return this.additionalInfo;
    }

}

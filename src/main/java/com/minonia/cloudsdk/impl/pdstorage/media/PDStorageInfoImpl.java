/*
 * Holds storage usage figures: total and available space plus file and folder counts, set through
 * setters and read through IPDStorageInfo. A new instance reports available as -1 and reports
 * total and both counts as 0.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;

public class PDStorageInfoImpl implements IPDStorageInfo {

    private long total;
    private long available;
    private long filesCount;
    private long foldersCount;

    public PDStorageInfoImpl() {
        this.available = -1;
        this.filesCount = 0;
        this.foldersCount = 0;
    }

    @Override
    public long getTotal() {
        return this.total;
    }

    public final void setTotal(long value) {
        this.total = value;
    }

    @Override
    public long getAvailable() {
        return this.available;
    }

    public final void setAvailable(long value) {
        this.available = value;
    }

    @Override
    public long getFilesCount() {
        return this.filesCount;
    }

    /**
     * A negative count is clamped to 0, so setFilesCount(-5) stores 0. Total and available accept
     * any value, negatives included.
     */
    public final void setFilesCount(long filesCount) {
        if (filesCount < 0) {
            filesCount = 0;
        }
        this.filesCount = filesCount;
    }

    @Override
    public long getFoldersCount() {
        return this.foldersCount;
    }

    /**
     * Clamps negative counts to 0 in the same way as setFilesCount.
     */
    public final void setFoldersCount(long foldersCount) {
        if (foldersCount < 0) {
            foldersCount = 0;
        }
        this.foldersCount = foldersCount;
    }

    @Override
    public String toString() {
        return String.format("%s: Total=%d, Available=%d, filescount=%d folderscount=%d",
             super.toString(), this.total, this.available, this.filesCount, this.foldersCount);
    }
}

/*
 * Progress receiver with a start signal, a total size, absolute updates with a force flag, and
 * added byte counts.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

public interface IProgress {

    public abstract void notifyStart();

    public abstract void setTotalSize(long totalSize);

    public abstract void updateProgress(long progress, long total, boolean force);

    public abstract void addBytes(long newProgress);
}

package com.minonia.storage.file.manager;

import com.minonia.storage.DataStorage;
import com.minonia.storage.content.LocalFileContentInfo;
import com.minonia.storage.file.Status;
import com.minonia.storage.listeners.ProgressListener;

import java.io.File;

/**
 * Keeps state for one download at a time, with pause, resume and cancel signals. A cancel stays in
 * effect until reset is called.
 */
public interface LocalFileManager {

    public long getTotalLength();

    public Boolean checkStorageAvailable(long requiredSpace);

    public String downloadFile(boolean primary, Status status, LocalFileContentInfo longLocalFileContentInfo, DataStorage.FolderType folderType, ProgressListener progressListener,
                               File[] contentFile, String localRelPath);

    public void setRetryCount(int retryCount);

    /**
     * size is multiplied by 1024 before it is compared with freespace.
     */
    public boolean isBelowLimit(long freespace, long size);

    public boolean fileExists(String filePath);

    public boolean isFileComplete(String filePath, long contentLength);

    public int getRetryCount();

    public void setDownloadStart(long currentDownloadOffset);

    public long getOffset();
    public void waitForSignal();

    public void pause();

    public void resume();

    public void cancel();

    public boolean isPaused();

    public String getFilePath();

    public long getContentLengthValue();

    void reset();

    /** Clears a pause or cancel so that downloads run again. */
    void start();

    /** Whether a download is in progress and not paused. */
    boolean isRunning();

    /** Sets how many downloads may run at once; further calls wait for a free slot. */
    void setConcurrency(int concurrency);

    /** How many downloads hold a slot now. */
    int getActiveCount();

    default String download(boolean primary, Status status, LocalFileContentInfo info, DataStorage.FolderType folderType,
                            ProgressListener progressListener, File[] contentFile, String localRelPath) {
        return downloadFile(primary, status, info, folderType, progressListener, contentFile, localRelPath);
    }

    default boolean hasFreeSpace(long size) {
        return Boolean.TRUE.equals(checkStorageAvailable(size));
    }

    /** Stops the running download (as cancel does). */
    default void release() {
        cancel();
    }

    /** Whether size (bytes) is within maxSizeKb kilobytes. */
    default boolean checkSizeLimit(long size, long maxSizeKb) {
        return size <= 1024L * maxSizeKb;
    }
}

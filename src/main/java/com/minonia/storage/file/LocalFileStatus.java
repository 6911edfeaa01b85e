package com.minonia.storage.file;

/**
 * Used to contain information related to the current state of a given file
 * transfer.
 */
public class LocalFileStatus implements Status {
    /**
     * Both counters start at 0. LocalFileManagerImpl sets them from its download loop before
     * passing this object to progress listeners.
     */
    private long bytesTransferred;
    /**
     * Not derived from bytesTransferred; callers set both values.
     */
    private long totalBytes;

    /**
     * Sets the total number of bytes transferred so far for the current file.
     * @param bytesTransferred the total number of bytes transferred so far
     */
    @Override
    public void setBytesTransferred(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }

    /**
     * Returns the total number of bytes transferred so far for the current 
     * file.
     * @return the total number of bytes transferred so far
     */
    @Override
    public long getBytesTransferred() {
        return this.bytesTransferred;
    }

    /**
     * The total size of the current file to be downloaded.
     * @param totalBytes the total size of the current file to be downloaded
     */
    @Override
    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * The total size of the current file to be downloaded.
     * @return the total size of the current file to be downloaded
     */
    @Override
    public long getTotalBytes() {
        return this.totalBytes;
    }
}

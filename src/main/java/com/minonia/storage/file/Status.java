package com.minonia.storage.file;

/**
 * Progress of one file transfer: bytes transferred so far and the total size.
 */
public interface Status {
    void setBytesTransferred(long bytesTransferred);

    long getBytesTransferred();

    void setTotalBytes(long totalBytes);

    long getTotalBytes();
}

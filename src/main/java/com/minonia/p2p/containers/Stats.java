package com.minonia.p2p.containers;

import java.io.Serializable;

/**
 * Count and size of the files of one media category: transferred, pending or in progress.
 */
public class Stats implements Serializable {

    private int files;
    private long bytes;

    public Stats(int files, long bytes) {
        this.files = files;
        this.bytes = bytes;
    }

    public int getFiles() {
        return files;
    }

    public long getBytes() {
        return bytes;
    }
}

package com.minonia.p2p.containers;

import java.io.Serializable;

/**
 * 	Represents progress data for a category of items
* 	
* 	Consists of a name of a category, a number of transmitted files and bytes that has already been sent
 */
public class ItemCategory implements Serializable {

   
    private final String name;
    private final int totalFiles;
    private final int completedFiles;
    private final int errorFiles;
    private final long totalSize;
    private final long completedSize;
    private long errorSize;

    public ItemCategory(String name, int totalFiles, int completedFiles, int errorFiles, long totalSize, long completedSize) {
        this(name, totalFiles, completedFiles, errorFiles, totalSize, completedSize, 0);
    }
    
    /**
     * Same as the six-argument form plus errorSize, a byte count to go with errorFiles.
     */
    public ItemCategory(String name, int totalFiles, int completedFiles, int errorFiles, long totalSize, long completedSize, long errorSize) {
        this.name = name;
        this.totalFiles = totalFiles;
        this.completedFiles = completedFiles;
        this.errorFiles = errorFiles;
        this.totalSize = totalSize;
        this.completedSize = completedSize;
        this.errorSize = errorSize;
    }

    public String getName() {
        return name;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public int getCompletedFiles() {
        return completedFiles;
    }

    public int getErrorFiles() {
        return errorFiles;
    }

    public long getTotalBytes() {
        return totalSize;
    }

    public long getCompletedBytes() {
        return completedSize;
    }

    public long getErrorBytes() {
        return errorSize;
    }
    
    public void setErrorBytes(long errorBytes) {
        this.errorSize = errorBytes;
    }

    /** True once every file is either completed or failed. */
    public boolean isDone() {
        return completedFiles + errorFiles >= totalFiles;
    }

}

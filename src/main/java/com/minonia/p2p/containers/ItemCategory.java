package com.minonia.p2p.containers;

import java.io.Serializable;

/**
 * 	Represents progress data for a category of items
* 	
* 	Consists of a name of a category, a number of transmitted files and bytes that has already been sent
 */
public class ItemCategory implements Serializable {

   
    public ItemCategory(String name, int totalFiles, int completedFiles, int errorFiles, long totalSize, long completedSize) {

    }
    
    /**
     * Same as the six-argument form plus errorSize, a byte count to go with errorFiles.
     */
    public ItemCategory(String name, int totalFiles, int completedFiles, int errorFiles, long totalSize, long completedSize, long errorSize) {
        
    }

    public String getName() {
        return null;
    }

    public int getTotalFiles() {
        return -1;
    }

    public int getCompletedFiles() {
        return -1;
    }

    public int getErrorFiles() {
        return -1;
    }

    public long getTotalBytes() {
        return -1;
    }

    public long getCompletedBytes() {
        return -1;
    }

    public long getErrorBytes() {
        return -1;
    }
    
    public void setErrorBytes(long errorBytes) {
    	
    }

    public boolean isDone() {
        return false;
    }

}

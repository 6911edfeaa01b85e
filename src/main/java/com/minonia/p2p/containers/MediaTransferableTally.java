/*
 * Serializable per-type media tally. It has setters for transferred, pending and progress Stats,
 * and getters for the name, transferred, remaining and progress Stats, the total file count and
 * the total byte count.
 */
package com.minonia.p2p.containers;

import java.io.Serializable;

/**
 * 
 * @description: This class contains the media information of a media
 *               category belonging to a bundle.
 */
public class MediaTransferableTally implements Serializable {

    public MediaTransferableTally(String type) {
    }

    public void setTransferred(Stats transferred) {
    }
    
    public void setPending(Stats pending) {
    }
    
    public void setProgress(Stats progress) {
    }

    public String getName() {
        return null;
    }

    public Stats getTransferred() {
        return null;
    }

    public Stats getRemaining(){
        return null;
    }

    public Stats getProgress() {
        return null;
    }

    public int getTotalFiles() {
        return -1;
    }

    public long getTotalBytes(){
        return -1;
    }
}

/*
 * Serializable pairing of a source and a target DataCollectionProgress. Whichever constructor is
 * used, both getters return null, so callers must be ready for null from either one.
 */
package com.minonia.p2p.containers.datacollector;

import java.io.Serializable;

/**
 * Merged DataCollection Progress
 */
public class MergedDataCollectionProgress implements Serializable {



    public MergedDataCollectionProgress() {
    }

    public MergedDataCollectionProgress(DataCollectionProgress source,
                                            DataCollectionProgress target) {
    }


    public DataCollectionProgress getSource() {
        return null;
    }

    public DataCollectionProgress getTarget() {
        return null;
    }
}

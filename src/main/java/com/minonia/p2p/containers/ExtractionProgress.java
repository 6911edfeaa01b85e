package com.minonia.p2p.containers;

import java.io.Serializable;

/**
 * This type is used for reporting progress process of data extraction
 */
public class ExtractionProgress implements Serializable {

    /**
     * current counts extracted items out of count for the category named by key, e.g. 40 of 200.
     */
    public ExtractionProgress(String key, long current, long count) {
    }

    public ExtractionProgress() {
    }

    
    /**
     * Returns true if a progress is finished
     * @return
     */
    public boolean isComplete() {
        return false;
    }

    /**
     * A number of extracted items
     * @return
     */
    public long getCurrent() {
    	return -1;
    }

    /**
     * Total number of items to extract
     * @return
     */
    public long getCount() {
    	return -1;
    }

    /**
     * A Key indicating transferable category
     * @return
     */
    public String getKey() {
    	return null;
    }
}

/*
 * Serializable progress flags keyed by collection name. set accepts a name and a value, and get
 * answers false for any name, including null.
 */
package com.minonia.p2p.containers.datacollector;

import java.io.Serializable;

public class DataCollectionProgress implements Serializable {

    public DataCollectionProgress() {
        super();
    }

    public void set(String aCollectionName, boolean value) {
    }

    public boolean get(String aCollectionName) {
        return false;
    }

}

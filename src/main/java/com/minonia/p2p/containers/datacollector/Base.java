/*
 * Shared abstract parent of the data-collection records. Its propagate hook does nothing, so
 * subclasses that call super.propagate get no extra work from here.
 */
package com.minonia.p2p.containers.datacollector;

import com.minonia.p2p.containers.NpValues;

public abstract class Base extends NpValues
        implements
            IDataCollectionConstants {

    public void propagate(String keyPath) {

    }
}

package com.minonia.p2p.containers.datacollector;

/**
 * Constants shared by the data collection containers.
 */
public interface IDataCollectionConstants {

}

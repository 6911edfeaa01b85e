/*
 * Implements IDataCollectionConstants but, unlike the records, does not extend Base.
 */
package com.minonia.p2p.containers.datacollector;

public class MergedCollection implements IDataCollectionConstants {

}

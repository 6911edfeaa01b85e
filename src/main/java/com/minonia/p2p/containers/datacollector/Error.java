/*
 * Error record whose column table holds four nulls. Within this package the simple name Error
 * refers to this class rather than java.lang.Error.
 */
package com.minonia.p2p.containers.datacollector;

/**
 *
 * <b>Table</b>: Error
 *
 */
public class Error extends Base {

    public static DcColumnInfo[] errorColumns = new DcColumnInfo[] {
        null, null, null, null
    };

}

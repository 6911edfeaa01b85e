/*
 * Content record whose static column table holds eleven entries, each of them null.
 */
package com.minonia.p2p.containers.datacollector;

public class Content extends Base {
    public static DcColumnInfo[] contentColumns = new DcColumnInfo [] {
        null, null, null, null, null, null, null, null, null, null, null
      };
}

/*
 * Account record for data collection, built on Base, with a static seven-slot column table of
 * nulls. Its public constructor hands off to a private one that takes a byte.
 */
package com.minonia.p2p.containers.datacollector;

public class Account extends Base {

    public static DcColumnInfo[] accountColumns = new DcColumnInfo[] {
            null, null, null, null, null, null, null
    };

    public Account() {
        this((byte) 0);
    }

    private Account(byte b) {

    }

}

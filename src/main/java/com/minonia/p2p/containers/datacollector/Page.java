/*
 * Page record with a four-null column table. Its final propagate defers to Base, and Pages invokes
 * it on each Page it holds.
 */
package com.minonia.p2p.containers.datacollector;

public class Page extends Base {



    @Override
    public final void propagate(final String keyPath) {
        super.propagate(keyPath);
    }

    public static DcColumnInfo[] pageColumns = new DcColumnInfo[] {
        null, null, null, null
    };
}

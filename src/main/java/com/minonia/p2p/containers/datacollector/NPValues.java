package com.minonia.p2p.containers.datacollector;

/**
 *
 *         <b>NPValues</b> class This class can be used to hold NPValues
 *         elements.
 *         <br>
 *         <br>
 *         <br>
 *
 */
public class NPValues extends Base {

    public static final DcColumnInfo[] npValueColumns = new DcColumnInfo[] {
        null, null, null, null, null, null
    };

    /**
     * Final no-op: subclasses cannot override it, and Base's version is not called.
     */
    @Override
    public final void propagate(final String keyPath) {

    }

}

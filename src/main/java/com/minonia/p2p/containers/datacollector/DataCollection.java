/*
 * Data-collection root record with a two-entry column table and a static enabled switch. Its final
 * propagate simply defers to Base's empty hook.
 */
package com.minonia.p2p.containers.datacollector;

public class DataCollection extends Base {

    /**
     * Static and shared by every instance, so it starts false for the whole process until code
     * sets it.
     */
    public static boolean enabled = false;

    public static DcColumnInfo[] dataCollectionColumns = new DcColumnInfo[] {
            new DcColumnInfo(), new DcColumnInfo()
    };

    public DataCollection() {
        this((byte) 0);
    }

    private DataCollection(byte b) {

    }

    @Override
    public final void propagate(final String keyPath) {
        super.propagate(keyPath);
    }

}

/*
 * Device record with a seven-entry static column table of nulls. The public constructor delegates
 * to a private byte constructor.
 */
package com.minonia.p2p.containers.datacollector;

/**
 * <b>Table</b>: Device
 *
 */
public class Device extends Base {

    private Device(byte b) {

    }

    public Device() {
        this((byte) 0);

    }

     public static DcColumnInfo[] deviceColumns = new DcColumnInfo[] {
        null, null, null, null, null, null, null
    };

}

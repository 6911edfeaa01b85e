/*
 * Column descriptor for the data-collector tables. The three-argument form, taking name, type and
 * millisecond flag, only chains to the no-argument constructor.
 */
package com.minonia.p2p.containers.datacollector;

/**
 *  DataCollector Column Info
 *
 */
public class DcColumnInfo {

    public DcColumnInfo(String columnName,
            DcColumnTypes dcColumnType, boolean isTimestampInMillis) {

        this();

    }

    public DcColumnInfo() {

    }



}

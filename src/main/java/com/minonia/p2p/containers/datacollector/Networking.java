/*
 * Networking record with a seven-entry column table. The first two entries are integer columns,
 * channel_width and link_speed, neither flagged as milliseconds; the last five are unnamed
 * DcColumnInfo instances.
 */
package com.minonia.p2p.containers.datacollector;

public class Networking extends Base {

    public static DcColumnInfo[] networkingColumns = new DcColumnInfo[] {
            new DcColumnInfo("channel_width", DcColumnTypes.INTEGER,
                    false),
            new DcColumnInfo("link_speed", DcColumnTypes.INTEGER,
                    false), new DcColumnInfo(), new DcColumnInfo(),
            new DcColumnInfo(), new DcColumnInfo(), new DcColumnInfo() };

}

/*
 * Application record for data collection, built on Base, with a static ten-entry column table. Its
 * no-argument constructor delegates to a private byte constructor.
 */
package com.minonia.p2p.containers.datacollector;

public class Application extends Base {

    /**
     * The ten entries are six named columns (app_exit_reason, app_exit_time, launch_date,
     * time_line_days, transfer_end, transfer_start) mixed with four unnamed DcColumnInfo
     * instances. Only launch_date passes true for the millisecond flag. The arguments go to
     * DcColumnInfo's three-argument constructor, which just chains to the no-argument one.
     */
    public static DcColumnInfo[] applicationColumns = new DcColumnInfo[] {
            new DcColumnInfo("app_exit_reason", DcColumnTypes.INTEGER,
                    false),
            new DcColumnInfo("app_exit_time", DcColumnTypes.TIMESTAMP,
                    false),
            new DcColumnInfo("launch_date", DcColumnTypes.TIMESTAMP,
                    true), new DcColumnInfo(),
            new DcColumnInfo(), new DcColumnInfo(),
            new DcColumnInfo("time_line_days", DcColumnTypes.INTEGER,
                    false),
            new DcColumnInfo("transfer_end", DcColumnTypes.TIMESTAMP,
                    false),
            new DcColumnInfo("transfer_start", DcColumnTypes.TIMESTAMP,
                    false), new DcColumnInfo() };

    public Application() {
        this((byte) 0);
    }

    private Application(byte b) {

    }

}

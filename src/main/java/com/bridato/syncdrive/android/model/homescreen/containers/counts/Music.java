package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

/**
 * This Class implements Music Count.<br>
 * Count is an compound object, that identify a number of items under the type contained in the abstract class.<br>
 * Time based items, the interval is specified.
 */
public class Music extends Count {
    /** @param interval if the interval is valid the type should contain time based items */
    public Music(int i, TimeInterval interval) {
        // Music is time based; the interval is kept with the count and is replaced when a merge
        // updates the number.
        super(ContainerType.music, i, interval);
    }
}

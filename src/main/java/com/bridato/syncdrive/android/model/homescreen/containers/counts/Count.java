package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.Base;
import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

/**
 * This Class is the base class for all Counts.<br>
 * Count is an compound object, that identify a number of items under the type contained in the abstract class.<br>
 * For time based items, the interval is specified.
 */
public class Count extends Base {
    int count;
    TimeInterval interval;

    /**
     * A null interval marks a count whose type holds no time based items.
     */
    public Count(ContainerType containerType, int count) {
        this(containerType, count, null);
    }

    /** @param interval if the interval is valid the type should contain time based items */
    public Count(ContainerType containerType, int count, TimeInterval interval) {
        super(containerType);
        this.count = count;
        this.interval = interval;
    }

    public final TimeInterval getInterval() {
        return interval;
    }

    public final void setInterval(TimeInterval interval) {
        this.interval = interval;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    @Override
    public String getId() {
        // The id is only the container type, so the merge comparators treat two counts of the same
        // type as one entry.
        return getContainerType().toString();
    }

    @Override
    public String toString() {
        return getContainerType().toString() + " " + count;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Count) {
            // The interval is not compared: the same type and the same number are equal even when
            // the intervals differ.
            return ((Count) o).count == this.count && ((Count) o).getContainerType() == this.getContainerType();
        } else {
            return super.equals(o);
        }
    }

}

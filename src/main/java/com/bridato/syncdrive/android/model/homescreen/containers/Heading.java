/*
 * Heading row for one time interval. Its id and its text are both the interval's toString, so
 * headings for the same interval share an id.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

public class Heading extends Base {

    private final TimeInterval timeInterval;

    public Heading(TimeInterval timeInterval) {
        super(ContainerType.interval);
        this.timeInterval = timeInterval;
    }

    @Override
    public String getId() {
        return timeInterval.toString();
    }

    public final TimeInterval getTimeInterval() {
        return timeInterval;
    }

    @Override
    public String toString() {
        return timeInterval.toString();
    }

}

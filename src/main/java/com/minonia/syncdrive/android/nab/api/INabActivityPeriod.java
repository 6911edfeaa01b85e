package com.minonia.syncdrive.android.nab.api;

/**
 * Contact activity of one period.
 */
public interface INabActivityPeriod {

    int getCount();

    int getActivityType();
}

/*
 * An immutable pair of numbers: both are set once in the constructor and only read back through
 * the final getters, so an instance never changes after it is built.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.minonia.syncdrive.android.nab.api.INabActivityPeriod;

/**
 * Contact activity of one period, from the remote access refresh.
 */
public class NabActivityPeriodImpl implements INabActivityPeriod {
    private final int count;
    private final int activityType;

    /**
     * Neither value is checked: a negative count or an unknown activity type is kept as given.
     */
    public NabActivityPeriodImpl(int count, int activityType) {
        this.count = count;
        this.activityType = activityType;
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final int getActivityType() {
        return activityType;
    }
}

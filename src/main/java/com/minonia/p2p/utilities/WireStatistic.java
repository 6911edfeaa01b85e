/*
 * Serializable transfer statistic with session byte and time accessors, add, clear and
 * begin/commit calls; here each long getter returns -1, each String method returns null, and the
 * remaining methods have empty bodies.
 */
package com.minonia.p2p.utilities;

import java.io.Serializable;

public class WireStatistic implements Serializable {

    public WireStatistic(long sessionBytes, long sessionTime) {
    }

    public WireStatistic() {
        this(0, 0);
    }

    public long getSessionBytes() {
        return -1;
    }

    public synchronized void add(WireStatistic stat) {
    }

    public String getAverageTransferRate() {
        return null;
    }

    static public String readableFileSize(long size) {
        return null;
    }

    public long getSessionTime() {
        return -1;
    }

    public void clear() {
    }

    public void beginOperation() {
    }

    public void commitOperation(long bytes) {
    }

    /**
     * Package-visible, so BandWidthCalculator in the same package can read the 0.005 factor
     * directly.
     */
    static final double SMOOTHING_VALUE = 0.005;
    public long getBytesPerSecond() {
        return -1;
    }

    public long calculateMilliseconds(long bytes) {
        return -1;
    }
}

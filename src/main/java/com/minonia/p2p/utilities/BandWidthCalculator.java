/*
 * Extends WireStatistic with frame-count and frame-size constructors, each chaining down to
 * WireStatistic(sessionBytes, sessionTime), with zero bytes and time by default.
 */
package com.minonia.p2p.utilities;

public class BandWidthCalculator extends WireStatistic {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; the no-argument constructor uses it together with
     * FRAMES.
     */
    static final int FRAME_SIZE = 10 * 1024 * 1024; //10 M
    public static final int FRAMES = 5;

    public BandWidthCalculator(int frames, long frameSize, long sessionBytes, long sessionTime) {
        super(sessionBytes, sessionTime);
    }

    public BandWidthCalculator(int frames, long frameSize) {
        this(frames, frameSize, 0, 0);
    }

    public BandWidthCalculator() {
        this(FRAMES, FRAME_SIZE);
    }

    /**
     * Returns -1 whatever has been added.
     */
    public int getCurrentFrames() {
        return -1;
    }

    @Override
    public synchronized void add(WireStatistic stat) {
    }

    public synchronized void add(long bytes, long milliseconds) {
    }

    @Override
    public long calculateMilliseconds(long bytes) {
        return -1;
    }
}

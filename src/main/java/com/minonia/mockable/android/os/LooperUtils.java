package com.minonia.mockable.android.os;

import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class allows to mock Looper during testing
 */
@Singleton
public class LooperUtils {

    @Inject
    public LooperUtils() {
        //default empty constructor for dagger
    }

    /**
     * Returns null on a thread that has not called prepare.
     */
    public static Looper myLooper() {
        return Looper.myLooper();
    }

    /**
     * Blocks the calling thread and processes its queue until the looper quits. prepare must run
     * first on the same thread.
     */
    public static void loop() {
        Looper.loop();
    }

    /**
     * Throws RuntimeException if this thread already has a looper.
     */
    public static void prepare() {
        Looper.prepare();
    }
}

package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/** Thread helpers that tests can replace. */
public class ThreadUtils {

    @Inject
    public ThreadUtils() {
    }

    /** Sleeps for the given time; an interrupt ends the sleep early with InterruptedException. */
    public static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }
}

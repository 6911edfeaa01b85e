package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/** Thread helpers that tests can replace. */
public class ThreadUtils {

    @Inject
    public ThreadUtils() {
    }

    /** Sleeps for the given time; an interrupt ends the sleep early and is kept on the thread. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

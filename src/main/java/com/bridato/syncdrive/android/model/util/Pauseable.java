package com.bridato.syncdrive.android.model.util;

/**
 * A transfer that can be paused for several reasons at once: each reason is a bit flag, and the
 * transfer runs again once every reason is lifted.
 */
public interface Pauseable {

    /** Adds a pause reason; returns true where the transfer was running before. */
    boolean pause(int flag);

    /** Lifts a pause reason; returns true where no reason is left. */
    boolean resume(int flag);

    /** Gives the transfer up for the given reason; a transfer that can't drop its work stays paused. */
    default void cancel(int flag) {
        pause(flag);
    }

    /** Whether the transfer follows the network, call, battery and idle states. */
    boolean isListening();

    /** Told when the pause reasons of a transfer change. */
    interface Callback {
        void onStateChanged(int pauseFlags, boolean running);
    }
}

package com.minonia.android.transport.requestqueue;

public enum RequestsQueue$RequestState {
        /**
         * Queued and waiting, handed to the listener, running, and the two ends.
         */
        IDLE, READY, RUNNING, CANCELED, FINISHED
    }

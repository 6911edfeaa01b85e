package com.minonia.android.transport.requestqueue;

public enum RequestsQueue$RequestPriorityType {
        /**
         * TIMESTAMP runs the request as soon as a slot is free; QUEUE waits for the newest idle
         * request to be picked.
         */
        TIMESTAMP, QUEUE
    }

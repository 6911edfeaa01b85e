package com.minonia.p2p.containers;

public enum Call$Type {
        /**
         * One constant for each of the Call TYPE_ strings.
         */
        incoming, outgoing, missed
    }

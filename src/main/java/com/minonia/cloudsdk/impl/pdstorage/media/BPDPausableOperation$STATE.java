package com.minonia.cloudsdk.impl.pdstorage.media;

/**
 * Every operation starts at NOT_STARTED, and cancel moves it to CANCELED.
 */
public enum BPDPausableOperation$STATE {
        NOT_STARTED,
        RUNNING,
        CANCELED,
        PAUSED,
        TERMINATED
}

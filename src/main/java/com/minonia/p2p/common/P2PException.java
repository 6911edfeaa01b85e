package com.minonia.p2p.common;

/**
 * Thrown by the p2p containers when a value can't be parsed or written.
 */
public class P2PException extends Exception {

    public P2PException(String message) {
        super(message);
    }
}

package com.minonia.p2p.common;

/**
 * Logging interface
 */
public interface ILogging {

}

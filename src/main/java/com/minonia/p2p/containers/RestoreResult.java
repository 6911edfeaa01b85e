package com.minonia.p2p.containers;

/**
 * Represents result of a restore
 */
public class RestoreResult {

}

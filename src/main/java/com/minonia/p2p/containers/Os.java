/*
 * Enumerates device operating-system kinds; fromString returns unknown for any input.
 */
package com.minonia.p2p.containers;

/**
 * Represents Os types
 */
public enum Os {
    android,
    ios,
    blackberry,
    windows,
    unknown;

    public static Os fromString(String name) {
		return unknown;
    }
}

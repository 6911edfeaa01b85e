package com.minonia.p2p.containers;

/**
 * Additional information
 */
public class Additional {
}

package com.minonia.p2p.containers;

/**
 * Represents thumbnail
 */
public class Thumbnail extends NpValues {
}

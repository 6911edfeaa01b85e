package com.minonia.p2p;

/**
 * This class represents information about server peer
 */
public class Server {
    
    /**
     * Static and mutable: one port value shared by the whole process, 0 until assigned.
     */
    public static int port = 0;
    /** The device's SDK level, published by the transfer screens. */
    public static int androidSdkVersion;

}

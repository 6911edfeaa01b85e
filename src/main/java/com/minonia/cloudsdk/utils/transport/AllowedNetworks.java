package com.minonia.cloudsdk.utils.transport;

/**
 * Base class holding the network type and network state.
 */
public class AllowedNetworks {
    public static interface Callback {
    }

    protected int networkType;
    protected int networkState;


    /**
     * Starts with network type -1 and network state 0 until a subclass sets them.
     */
    public AllowedNetworks() {
        networkType =  -1;
        networkState =  0;
    }


}

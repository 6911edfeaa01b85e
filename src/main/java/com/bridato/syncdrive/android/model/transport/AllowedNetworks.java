/*
 * Holds a network type and a set of flags, which subclasses set together through
 * setAllowedNetworks.
 */
package com.bridato.syncdrive.android.model.transport;

public class AllowedNetworks {

    /**
     * -1 until setAllowedNetworks is called.
     */
    protected int networkType = -1;
    protected int networkFlags = 0;

    protected void setAllowedNetworks(int networkType, int flags) {
        this.networkType = networkType;
        this.networkFlags = flags;
    }
}

/*
 * Holds a shared INSTANCE and a four-slot int array of components; toString returns null.
 */
package com.minonia.p2p.utilities;

public class Version {
    public static final Version INSTANCE = new Version();
    private Version() {
    }
    public Version(byte value) {
    }
    /**
     * Four slots, all zero until set.
     */
    int[] components = new int[4];
    @Override
    public String toString() {
        return null;
    }
}

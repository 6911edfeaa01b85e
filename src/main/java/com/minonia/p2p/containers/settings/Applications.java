/*
 * Listable of settings Application entries whose toString override returns null.
 */
package com.minonia.p2p.containers.settings;

public class Applications implements Settings$Listable<Application> {

    @Override
    public String toString() {
        return null;
    }
}

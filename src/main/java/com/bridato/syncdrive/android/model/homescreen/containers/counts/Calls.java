/*
 * Count tagged with the calls container type; the two-argument Count constructor leaves its
 * interval null.
 */
package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;

/** This Class implements Calls Count */
public class Calls extends Count {
    public Calls(int i) {
        super(ContainerType.calls, i);
    }
}

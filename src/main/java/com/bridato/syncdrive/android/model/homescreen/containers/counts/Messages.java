/*
 * Count tagged with the messages container type; no interval is passed, so the inherited interval
 * stays null.
 */
package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;

/** This Class implements Messages Count */
public class Messages extends Count {
    public Messages(int i) {
        super(ContainerType.messages, i);
    }
}

/*
 * Count tagged with the contacts container type, built without an interval, so getInterval returns
 * null.
 */
package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;

/** This Class implements Contacts Count */
public class Contacts extends Count {

    public Contacts(int i) {
        super(ContainerType.contacts, i);
    }
}

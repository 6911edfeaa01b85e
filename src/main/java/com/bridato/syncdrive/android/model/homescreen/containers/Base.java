/*
 * Root of the home screen entries: every entry carries a fixed ContainerType and must supply a
 * string id.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

public abstract class Base {
    final ContainerType containerType;

    public Base(ContainerType containerType) {
        super();
        this.containerType = containerType;
    }

    public abstract String getId();

    public final ContainerType getContainerType() {
        return containerType;
    }
}

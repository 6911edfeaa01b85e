package com.vallevel.service;

/**
 * An object that a service manager shares with the other managers, under its name.
 */
public class ShareObject {

    private final String name;

    public ShareObject(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}

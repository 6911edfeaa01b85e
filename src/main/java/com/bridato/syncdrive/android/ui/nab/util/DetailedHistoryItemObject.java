package com.bridato.syncdrive.android.ui.nab.util;

/**
 * One line of a contacts snapshot's details: what is counted (name) and its value (data).
 */
public class DetailedHistoryItemObject {
    private final String name;
    private final String data;

    public DetailedHistoryItemObject(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public final String getName() {
        return name;
    }

    public final String getData() {
        return data;
    }
}

package com.att.eds.digitallocker.bsca.model;

/**
 * Sharing statistics of one kind of share, kept by the GetSharingStatistics response under its
 * name.
 */
public class ShareStatistics {

    String name;

    public String getName() {
        return name;
    }
}

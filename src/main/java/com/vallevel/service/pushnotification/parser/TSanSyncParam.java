package com.vallevel.service.pushnotification.parser;

/**
 * One sync that a server alert notification (SAN) asks for.
 */
public class TSanSyncParam {
    /** SyncML sync type, 200 to 205. */
    public int syncType;
    /** Content type code of the database to sync. */
    public String contentType;
    /** URI of the database on the server. */
    public String serverUri;
}

package com.vallevel.sync.client.engine.engineclient;

/**
 * What a data connector can do; the engine reads it before a sync.
 */
public class TConnectorCapabilities {

    public boolean UseHashCode;

    public boolean UseMapping;

    public boolean UseSoftDelete;

    public boolean IsHierarchical;

    public boolean OneItemPerPackage;

    public boolean SupportTruncatedItem;

    public boolean FieldLevel;

    public boolean SupportStreamHash;

    public boolean SupportSyncAccount;

    /** Content type of the folders, null without hierarchy. */
    public String FolderContentType;

    public String ContentType;
}

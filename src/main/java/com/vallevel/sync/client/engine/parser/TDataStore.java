package com.vallevel.sync.client.engine.parser;

/**
 * A data store as the device information describes it (DevInf DataStore).
 */
public class TDataStore {

    public String SourceRef;

    public TEncodingInf EncodingPref;

    public TEncodingInf DecodingPref;

    /** The DevInf sync types it supports (1 two-way ... 7 server alerted). */
    public int[] SyncModes;

    public TSyncCapabilities[] SyncCapabilities;

    public boolean SupportHierarchicalSync;

    public int MaxGuidSize;

    /** DSMem of the data store, null when not given. */
    public String Memory;
}

package com.vallevel.sync.client.engine.engineclient;

/**
 * One item exchanged with the server: its ids, the encoding of its data and the data.
 */
public class TSyncItem {

    public String ClientId;

    public String ServerId;

    public String EncodingType;

    public byte[] Data;

    /** True when Data holds only the changed fields, not the whole item. */
    public boolean FieldLevel;
}

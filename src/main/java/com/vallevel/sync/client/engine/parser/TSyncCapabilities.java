package com.vallevel.sync.client.engine.parser;

/**
 * The properties that a data store handles for one content type (DevInf CTCap).
 */
public class TSyncCapabilities {

    public String ContentType;

    public String Version;

    public TProperty[] Properties;
}

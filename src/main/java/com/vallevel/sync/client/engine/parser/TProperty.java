package com.vallevel.sync.client.engine.parser;

/**
 * A property of a content type (DevInf CTCap Property): its name and allowed values.
 */
public class TProperty {

    public String Name;

    /** The values it may take, null when any. */
    public String[] ValEnums;
}

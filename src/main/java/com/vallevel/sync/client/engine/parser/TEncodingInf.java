package com.vallevel.sync.client.engine.parser;

/**
 * Content type and version of an encoding (DevInf Rx-Pref/Tx-Pref).
 */
public class TEncodingInf {

    public String ContentType;

    public String Version;
}

/*
 * XML model of an error carried in a response, with optional fields; code stays 0 when absent.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import org.simpleframework.xml.Element;

public class Error {

    @Element(name = "code", required = false)
    public int code;

    @Element(name = "source", required = false)
    public String source;

    @Element(name = "message", required = false)
    public String message;
}

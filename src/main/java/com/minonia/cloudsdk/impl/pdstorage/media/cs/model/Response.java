package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import org.simpleframework.xml.Element;

/**
 * XML model of an operation status; statusCode is required, while error is optional.
 */
public class Response {

    @Element(name = "statusCode")
    public int statusCode;

    @Element(name = "error", required = false)
    public Error error;
}

/*
 * Serializable holder for an error code, message and source, with no setters. CsDtoBuilder creates
 * one only when the wire error has a code; the no-arg constructor leaves code 0.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto;

import java.io.Serializable;

public class Error implements Serializable {

    private static final long serialVersionUID = -5083287669619196359L;

    private String message;
    private int code;
    private String source;

    public Error() {
    }

    public Error(int code, String message, String source) {
        this.code = code;
        this.message = message;
        this.source = source;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public String getSource() {
        return source;
    }
}

package com.vallevel.sync.client.engine.parser;

import java.io.OutputStream;

/**
 * Where a reader's handler wants the opaque data of an element written, instead of receiving it
 * through onData.
 */
public class TOutputStream {

    public OutputStream Stream;

    /** Number of bytes written into Stream so far. */
    public long Size;

    public TOutputStream(OutputStream stream) {
        Stream = stream;
    }
}

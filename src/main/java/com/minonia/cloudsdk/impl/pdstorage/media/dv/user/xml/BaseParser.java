package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml;

import com.minonia.util.Log;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The Class BaseParser.
 * <p>
 * Super class providing basic parser objects utility methods. C is the type of the converter
 * that its subclasses read values with.
 */
public abstract class BaseParser<C> {

    /** The converter. */
    protected final C converter;

    /** The log. */
    protected final Log log;

    /** The stream. */
    protected InputStream stream;

    /**
     * Instantiates a new base parser.
     * 
     * @param converter The converter
     * @param log The log
     * @param stream The stream
     */
    public BaseParser(C converter, Log log, InputStream stream) {
        this.converter = converter;
        this.log = log;
        // The parser takes over this stream and closes it in closeStream.
        this.stream = stream;
    }

    /**
     * Close stream.
     */
    protected final void closeStream() {
        // Any exception while closing is swallowed by closeQuietly. Subclasses call this when
        // parsing ends so the stream is not left open.
        IOUtils.closeQuietly(stream);
    }
}

package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml;

import com.minonia.cloudsdk.utils.Converter;
import com.minonia.util.Log;

/**
 * A factory for creating Xml objects.
 */
abstract class XmlParserFactory {

    /** The converter. */
    protected final Converter converter;

    /** The log. */
    protected final Log log;

    /**
     * Instantiates a new xml parser factory.
     * 
     * @param converter The converter
     * @param log The log
     */
    protected XmlParserFactory(Converter converter, Log log) {
        // Subclasses hand these to every parser they create, so all parsers from one factory share
        // one converter and log.
        this.converter = converter;
        this.log = log;
    }

}

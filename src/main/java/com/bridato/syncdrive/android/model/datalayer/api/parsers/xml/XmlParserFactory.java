package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.util.Log;

/**
 * A factory for creating Xml objects.
 */
public abstract class XmlParserFactory {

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
